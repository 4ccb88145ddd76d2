// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.condition;

import java.util.List;
import com.vellelia.yigo.struct.condition.ConditionItem;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yes.struct.condition.ConditionPairTable;
public abstract class AbstractConditionBuilder {

	public void fill(IDBManager arg0, ConditionPairTable arg1, ConditionItem arg2) {
	}

	public String getFilter() {
		return null;
	}

	public List<Object> getParas() {
		return null;
	}
}
