/*
 * Creates one LocalMultiSolutionMetaResolver per prefix, all sharing the base directory read from
 * the "DIR" parameter. initParas must run first: until then baseDir is null, and path building in
 * a new resolver throws. Resolvers over absolute directories are not supported.
 */
package com.vellelia.scm.yigo.boot.meta;

import com.vellelia.yigo.meta.base.IMetaResolver;
import com.vellelia.yigo.meta.factory.IMetaResolverFactory;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalMultiSolutionMetaResolverFactory implements IMetaResolverFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(LocalMultiSolutionMetaResolverFactory.class);
	
	private static final String KEY_SOLUTION_DIR = "DIR";
	
	private String baseDir = null;

	@Override
	public void initParas(Map<String, Object> paras) {
		logger.debug("initParas with '{}'", paras);
		// The value must be a String or null; any other type throws ClassCastException.
		this.baseDir = (String)paras.get(KEY_SOLUTION_DIR);
	}

	@Override
	public String getSolutionPath() {
		logger.debug("getSolutionPath return '{}'", this.baseDir);
		return this.baseDir;
	}

	@Override
	public IMetaResolver newMetaResolver(String prefix) {
		LocalMultiSolutionMetaResolver resolver = new LocalMultiSolutionMetaResolver(this.baseDir, prefix);
		logger.debug("create newMetaResolver [{}]: '{}' over '{}' .", Integer.toHexString(resolver.hashCode()), prefix, this.baseDir);
		return resolver;
	}

	@Override
	public IMetaResolver newFileMetaResolver(String prefix) {
		throw new UnsupportedOperationException("不支持通过绝对目录的引用(baseDir='" + this.baseDir + "')");
	}

	@Override
	public char getSeparator() {
		return '/';
	}

}
