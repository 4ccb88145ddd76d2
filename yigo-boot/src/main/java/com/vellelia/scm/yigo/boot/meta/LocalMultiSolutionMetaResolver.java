/*
 * Resolves metadata resources by joining a base directory, a prefix and the requested path with
 * '/'. The joined path is loaded through the resource loader from ClassUtils. Reads, URIs and
 * paths go through getResource. Listings query two wildcard patterns and return bare names with a
 * directory flag. Debug lines carry the instance hash code in hex, matching the line the factory
 * logs when it creates the resolver.
 */
package com.vellelia.scm.yigo.boot.meta;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.eapp.utils.reflect.Resource;
import com.vellelia.yigo.meta.base.IMetaResolver;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 多应用资源管理器。
 */
public class LocalMultiSolutionMetaResolver implements IMetaResolver {
	
	private static final Logger logger = LoggerFactory.getLogger(LocalMultiSolutionMetaResolver.class);

	/**
	 * Fixed at construction as baseDir/prefix; every lookup is resolved under it.
	 */
	private String fullBasePath;
	
	/**
	 * 构造方法
	 * @param baseDir
	 * @param prefix
	 */
	public LocalMultiSolutionMetaResolver(String baseDir, String prefix) {
		this.fullBasePath = buildFullPath(baseDir, prefix);
	}

	@Override
	public boolean isListAbsolutePath() {
		return false;
	}

	@Override
	public InputStream read(String resource, int type) throws Exception {
		logger.debug("[{}] read, resource='{}', type={}", Integer.toHexString(this.hashCode()), resource, type);
		Resource springResource = this.getResource(resource);
		if (null == springResource) {
			return null;
		}
		// A resource that exists but is not a file, such as a directory, gives null just like a
		// missing one.
		if (springResource.isFile()) {
			return springResource.getInputStream();
		}
		return null;
	}

	@Override
	public URI getURI(String resource, int type) throws Exception {
		logger.debug("[{}] getURI, resource='{}', type={}", Integer.toHexString(this.hashCode()), resource, type);
		Resource springResource = this.getResource(resource);
		if (null == springResource) {
			return null;
		}
		return springResource.getURI();
	}

	@Override
	public boolean write(String resource, byte[] data) throws Exception {
		logger.debug("[{}] write, resource='{}'", Integer.toHexString(this.hashCode()), resource);
		Resource springResource = this.getResource(resource);
		if (null == springResource) {
			return false;
		}
		// Commons IO replaces the file content and creates missing parent directories; false is
		// returned only when the loader finds nothing.
		FileUtils.writeByteArrayToFile(springResource.getFile(), data);
		return true;
	}

	@Override
	public String getPath(String resource) {
		logger.debug("[{}] getPath, resource='{}'", Integer.toHexString(this.hashCode()), resource);
		try {
			Resource springResource = this.getResource(resource);
			if (null == springResource) {
				return null;
			}
			// Returns only the URL's path part; a CommonException from the lookup yields null
			// instead of propagating.
			return springResource.getURL().getPath();
		} catch (CommonException e) {
			return null;
		}
	}

	@Override
	public int listResource(String resource, String flag, List<String> resources, List<String> names,
			List<Boolean> flags) throws Exception {
		logger.debug("[{}] listResource: '{}', flag={}", Integer.toHexString(this.hashCode()), resource, flag);
		String fullPath = buildFullPath(this.fullBasePath, resource);
		// Both patterns append to the same three lists, which stay aligned index by index.
		this.listResources(resource, fullPath + "/*", resources, names, flags);
		this.listResources(resource, fullPath + "/*/", resources, names, flags);
		// The count includes any entries the caller's list held before this call.
		return resources.size();
	}
	
	private void listResources(String resource, String fullPath, List<String> resources, List<String> names, List<Boolean> flags) throws CommonException {
		Set<Resource> springResources = ClassUtils.getClassResourceLoader().getResources(fullPath);
		if (null != springResources) {
			for (Resource springResource : springResources) {
				String fileName;
				// Non-file entries are directories; their name is the last path segment minus the
				// trailing slash, e.g. ".../form/Sub/" with resource "form" gives "Sub".
				if (!springResource.isFile()) {
					String path = springResource.getPath();
					// Searching from length-2 skips the trailing slash; with no earlier slash,
					// index is -1 and the name starts at 0.
					int index = path.lastIndexOf('/', path.length() - 2);
					fileName = path.substring(index + 1, path.length() - 1);
					flags.add(true);
				} else {
					fileName = springResource.getFileName();
					flags.add(false);
				}
				// resources and names receive the same bare name, and flags the matching directory
				// marker at the same index.
				resources.add(fileName);
				names.add(fileName);
			}
		}
	}

	@Override
	public char getSeparator() {
		return '/';
	}
	
	/**
	 * 根据资源标识符获取资源
	 * @param resource
	 * @return resource
	 * @throws CommonException 
	 */
	private Resource getResource(String resource) throws CommonException {
		String fullPath = buildFullPath(this.fullBasePath, resource);
		return ClassUtils.getClassResourceLoader().getResource(fullPath);
	}
	
	/**
	 * 构建全路径
	 * @param base
	 * @param path
	 * @return 生成并返回路径
	 */
	private static String buildFullPath(String base, String path) {
		// Example: base "cfg" with path "/form" gives "cfg/form", as do "cfg/" with "form"; a null
		// argument throws NullPointerException.
		if (!base.endsWith("/")) {
			base = base + '/';
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return base + path;
	}

	@Override
	public JSONObject readProfile(String resource, int type) throws Exception {
		logger.debug("[{}] readProfile, resource='{}', type={}", Integer.toHexString(this.hashCode()), resource, type);
		return IMetaResolver.super.readProfile(resource, type);
	}

}
