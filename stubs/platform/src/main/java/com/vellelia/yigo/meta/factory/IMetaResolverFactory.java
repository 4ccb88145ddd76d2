// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.meta.factory;

import com.vellelia.yigo.meta.base.IMetaResolver;

import java.util.Map;

public interface IMetaResolverFactory {

	void initParas(Map<String, Object> paras);

	String getSolutionPath();

	IMetaResolver newMetaResolver(String prefix);

	IMetaResolver newFileMetaResolver(String prefix);

	char getSeparator();
}
