// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.rights;

import com.vellelia.yes.mid.right.FormRightsProxyFactory;

public class DefaultFormRightsProxyFactory extends FormRightsProxyFactory {
}
