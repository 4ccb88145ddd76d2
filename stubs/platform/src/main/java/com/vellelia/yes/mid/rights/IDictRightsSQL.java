// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.rights;

import com.vellelia.yigo.tools.ve.VE;

import java.util.List;

/**
 * The filter (placeholders) and parameters that limit a dictionary to the items the user may see.
 */
public interface IDictRightsSQL {

	String getSQL() throws Throwable;

	List<Object> getParas();

	IDictRightsSQL newInstance();

	void setVE(VE ve);

	void setItemKey(String itemKey);
}
