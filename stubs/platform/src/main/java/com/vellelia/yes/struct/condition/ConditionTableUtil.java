// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.condition;

import com.vellelia.yigo.struct.condition.ConditionParas;
import com.vellelia.yigo.meta.form.MetaForm;
public class ConditionTableUtil {

	public static ConditionPairTable createPairTable(MetaForm arg0, ConditionParas arg1) {
		return null;
	}
}
