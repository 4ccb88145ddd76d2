package com.gitlab.summercattle.commons.utils.reflect;

import com.gitlab.summercattle.commons.exception.CommonException;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 类路径资源加载（stand-in：外部库 summercattle commons 的替代实现）
 */
public class ClassUtils {

	public static ClassResourceLoader getClassResourceLoader() {
		return new ClassResourceLoader(new PathMatchingResourcePatternResolver(Thread.currentThread().getContextClassLoader()));
	}

	public static class ClassResourceLoader {

		private final PathMatchingResourcePatternResolver resolver;

		ClassResourceLoader(PathMatchingResourcePatternResolver resolver) {
			this.resolver = resolver;
		}

		/**
		 * 取得资源，不存在时返回 null
		 */
		public Resource getResource(String location) {
			org.springframework.core.io.Resource resource = resolver.getResource(location);
			return resource.exists() ? new Resource(resource) : null;
		}

		/**
		 * 按 Ant 风格的路径模式取得资源
		 */
		public Set<Resource> getResources(String locationPattern) throws CommonException {
			Set<Resource> result = new LinkedHashSet<>();
			try {
				for (org.springframework.core.io.Resource resource : resolver.getResources(locationPattern)) {
					result.add(new Resource(resource));
				}
			} catch (IOException e) {
				throw new CommonException(e.getMessage(), e);
			}
			return result;
		}
	}
}
