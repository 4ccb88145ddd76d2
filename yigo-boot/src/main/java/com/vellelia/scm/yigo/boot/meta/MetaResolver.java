/*
 * Resolves meta resources under one base location through the class resource loader, for reading,
 * URI and path lookup, writing and listing. The base is the solution path joined with a prefix; a
 * second base, the solution's resolved URL joined with the same prefix, turns URLs found while
 * listing back into paths relative to the listed folder. All joins go through buildFullPath with
 * '/' separators.
 */
package com.vellelia.scm.yigo.boot.meta;

import com.vellelia.yigo.meta.base.IMetaResolver;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.reflect.ClassUtils;
import com.gitlab.summercattle.commons.utils.reflect.Resource;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaResolver implements IMetaResolver {
    private static final Logger logger = LoggerFactory.getLogger(MetaResolver.class);

    private String basePath;

    private String baseUrlPath;

    public MetaResolver(String solutionPath, String solutionUrlPath, String prefix) {
        this.basePath = buildFullPath(solutionPath, prefix);
        this.baseUrlPath = buildFullPath(solutionUrlPath, prefix);
    }

    @Override
    public boolean isListAbsolutePath() {
        return false;
    }

    @Override
    public InputStream read(String resource, int type) throws Exception {
        logger.debug("read, resource='{}', type={}", resource, type);
        Resource springResource = getResource(resource);
        // Only file resources are readable; a missing resource or a non-file yields null rather
        // than an exception.
        if (springResource == null || !springResource.isFile()) {
            return null;
        }
        return springResource.getInputStream();
    }

    @Override
    public URI getURI(String resource, int type) throws Exception {
        logger.debug("getURI, resource='{}', type={}", resource, type);
        Resource springResource = getResource(resource);
        if (springResource == null) {
            return null;
        }
        return springResource.getURI();
    }

    @Override
    public boolean write(String resource, byte[] data) throws Exception {
        logger.debug("write, resource='{}'", resource);
        Resource springResource = getResource(resource);
        if (springResource == null) {
            return false;
        }
        // Commons IO creates any missing parent directories and replaces existing content; false
        // is returned only when no resource is found.
        FileUtils.writeByteArrayToFile(springResource.getFile(), data);
        return true;
    }

    @Override
    public String getPath(String resource) {
        logger.debug("getPath, resource='{}'", resource);
        try {
            Resource springResource = getResource(resource);
            if (springResource == null) {
                return null;
            }
            // Returns the path part of the resource URL, or null when it is missing or the lookup
            // throws CommonException.
            return springResource.getURL().getPath();
        } catch (CommonException e) {
            return null;
        }
    }

    @Override
    public int listResource(String resource, String flag, List<String> resources, List<String> names, List<Boolean> flags) throws Exception {
        logger.debug("listResource: '{}', flag={}", resource, flag);
        String fullPath = buildFullPath(this.basePath, resource);
        String fullUrlPath = buildFullPath(this.baseUrlPath, resource);
        // The trailing '/' keeps the '**' pattern inside the folder and makes the URL prefix end
        // at a separator, so stripped paths do not start with '/'.
        listResources(resource, fullPath + "/", fullUrlPath + "/", resources, names, flags);
        // The count is the list size after appending, so entries the caller already put in
        // resources are included.
        return resources.size();
    }

    private void listResources(String resource, String fullPath, String fullUrlPath, List<String> resources, List<String> names, List<Boolean> flags) throws CommonException {
        Set<Resource> springResources = ClassUtils.getClassResourceLoader().getResources(fullPath + "**");
        if (springResources != null) {
            for (Resource springResource : springResources) {
                if (springResource.isFile()) {
                    String fileName;
                    String resourcePath;
                    String path = springResource.getURL().toString();
                    // Example: with fullUrlPath 'file:/sol/Form/' and URL
                    // 'file:/sol/Form/sub/a.xml', resourcePath is 'sub/a.xml'; a URL outside that
                    // prefix falls back to the bare file name.
                    if (path.startsWith(fullUrlPath)) {
                        fileName = springResource.getFileName();
                        resourcePath = path.substring(fullUrlPath.length());
                    } else {
                        fileName = springResource.getFileName();
                        resourcePath = fileName;
                    }
                    // Every listed entry gets flag false; resources for which isFile is false are
                    // skipped.
                    flags.add(false);
                    resources.add(resourcePath);
                    names.add(fileName);
                }
            }
        }
    }

    @Override
    public char getSeparator() {
        return '/';
    }

    private Resource getResource(String resource) throws CommonException {
        String fullPath = buildFullPath(basePath, resource);
        return ClassUtils.getClassResourceLoader().getResource(fullPath);
    }

    /**
     * Adds a '/' to a non-empty base lacking one and drops one leading '/' from path; e.g.
     * 'classpath:sol' and '/Form/a.xml' give 'classpath:sol/Form/a.xml', while an empty or null
     * base gives 'Form/a.xml'.
     */
    private static String buildFullPath(String base, String path) {
        if (StringUtils.isNotEmpty(base) && !base.endsWith("/")) {
            base = base + "/";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String fullPath = "";
        if (StringUtils.isNotEmpty(base)) {
            fullPath += base;
        }
        fullPath += path;
        return fullPath;
    }

    @Override
    public JSONObject readProfile(String resource, int type) throws Exception {
        logger.debug("readProfile, resource='{}', type={}", resource, type);
        return IMetaResolver.super.readProfile(resource, type);
    }

}
