// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.tools.cache;

public interface ICacheDelegate {
}
