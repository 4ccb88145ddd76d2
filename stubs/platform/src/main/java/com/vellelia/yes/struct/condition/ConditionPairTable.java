// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.struct.condition;

import com.vellelia.yigo.struct.condition.CompConditionItem;
import java.util.HashMap;
import java.util.ArrayList;
public class ConditionPairTable {

	public ArrayList<ConditionPair> getPairList(String arg0) {
		return null;
	}

	public void extractCustomValue(HashMap<String,Object> arg0) {
	}

	public Object getValue(String arg0) {
		return null;
	}

	public int getHighMapSize() {
		return 0;
	}

	public java.util.Map<String,java.util.ArrayList<CompConditionItem>> getHighMap() {
		return null;
	}
}
