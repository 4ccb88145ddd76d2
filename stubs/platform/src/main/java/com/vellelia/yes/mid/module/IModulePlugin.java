// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.module;

/**
 * A module plugin does its work when it is created.
 */
public interface IModulePlugin {
}
