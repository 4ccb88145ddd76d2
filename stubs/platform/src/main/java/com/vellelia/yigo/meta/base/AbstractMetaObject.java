// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.base;

/**
 * A piece of the solution's description.
 */
public abstract class AbstractMetaObject {
}
