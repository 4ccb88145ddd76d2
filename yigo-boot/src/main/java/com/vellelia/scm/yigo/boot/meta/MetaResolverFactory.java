/*
 * Works out the solution location once in initParas and hands it to every MetaResolver it creates,
 * so initParas must run before newMetaResolver or getSolutionPath. A solution path with no
 * classpath prefix that exists on disk is made canonical and turned into a 'file:' location; other
 * paths are used as given. Absolute-directory resolvers are not supported.
 */
package com.vellelia.scm.yigo.boot.meta;

import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yigo.meta.base.IMetaResolver;
import com.vellelia.yigo.meta.factory.IMetaResolverFactory;
import com.gitlab.summercattle.commons.exception.CommonRuntimeException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.utils.reflect.ClassUtils;
import com.gitlab.summercattle.commons.utils.reflect.Resource;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MetaResolverFactory implements IMetaResolverFactory {

    private boolean isFilePath = false;

    private String solutionPath;

    private String metaSolutionPath;

    private String solutionUrlPath;

    @Override
    public void initParas(Map<String, Object> paras) {
        String solutionPath = CoreSetting.getInstance().getSolutionPath();
        if (!solutionPath.startsWith("classpath*:") && !solutionPath.startsWith("classpath:")) {
            File solutionPathFile = new File(solutionPath);
            if (solutionPathFile.exists()) {
                try {
                    // The canonical path is written back to CoreSetting with native separators;
                    // only the local copy is switched to '/' separators.
                    solutionPath = solutionPathFile.getCanonicalPath();
                    CoreSetting.getInstance().setSolutionPath(solutionPath);
                    solutionPath = solutionPath.replace('\\', '/');
                    this.isFilePath = true;
                } catch (IOException e) {
                    throw ExceptionWrapUtils.wrapRuntime(e);
                }
            }
        }
        this.solutionPath = solutionPath;
        metaSolutionPath = this.solutionPath;
        if (isFilePath) {
            // A slash is inserted for paths like 'C:/sol', giving 'file:/C:/sol', while '/opt/sol'
            // becomes 'file:/opt/sol'.
            metaSolutionPath = "file:" + (!solutionPath.startsWith("/") ? "/" : "") + metaSolutionPath;
        }
        Resource solutionPathResource = ClassUtils.getClassResourceLoader().getResource(metaSolutionPath);
        // An unresolvable location fails initialisation with a runtime exception.
        if (solutionPathResource == null) {
            throw new CommonRuntimeException("无法加载配置路径'" + solutionPath + "'");
        }
        // The resolved URL string is the prefix MetaResolver strips from listed resource URLs.
        solutionUrlPath = solutionPathResource.getURL().toString();
    }

    @Override
    public String getSolutionPath() {
        return this.solutionPath;
    }

    @Override
    public IMetaResolver newMetaResolver(String prefix) {
        return new MetaResolver(metaSolutionPath, solutionUrlPath, prefix);
    }

    @Override
    public IMetaResolver newFileMetaResolver(String prefix) {
        throw new UnsupportedOperationException("不支持通过绝对目录的引用(baseDir='" + this.solutionPath + "')");
    }

    @Override
    public char getSeparator() {
        return '/';
    }

}
