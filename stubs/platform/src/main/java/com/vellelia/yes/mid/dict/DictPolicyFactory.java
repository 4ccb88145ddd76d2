// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.dict;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Tree dictionaries are not kept here.
 */
public class DictPolicyFactory {

	public static final DictPolicyFactory INSTANCE = new DictPolicyFactory();

	public IDictPolicy createDictPolicy(DefaultContext context, String itemKey) {
		throw new UnsupportedOperationException("Dictionary policy of " + itemKey + " is not available in this stand-in");
	}
}
