/*
 * Resolves attachment storage: newProvider picks a driver from the attachment settings in the
 * metadata, falling back to newDefaultProvider. getAttachDataPath finds the data directory for a
 * form by trying the project, then the solution, then a fixed folder under the solution path.
 */
package com.vellelia.scm.yigo.service.utils;

import com.vellelia.scm.yigo.service.provider.IAttachmentProvider;
import com.vellelia.yes.common.util.ReflectUtil;
import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yes.tools.util.ReflectHelper;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.intf.IMetaProject;
import com.vellelia.yigo.meta.setting.MetaAttachmentProvider;
import com.vellelia.yigo.meta.setting.MetaAttachmentService;
import com.vellelia.yigo.meta.setting.MetaSetting;
import com.vellelia.yigo.mid.base.MidCoreException;
import com.vellelia.yigo.tools.ve.VE;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 附件工具
 */
public class AttachmentUtils {

    /**
     * 新建文件上传驱动
     * 
     * @param provider
     *            文件提供者标识
     * @param ve
     *            ve
     * @return 文件上传驱动
     * @throws Throwable
     *             异常
     */
    public static IAttachmentProvider newProvider(String provider, VE ve) throws Throwable {
        MetaSetting metaSetting = ve.getMetaFactory().getSetting();
        if (metaSetting != null) {
            MetaAttachmentService metaAttachmentService = metaSetting.getAttachmentService();
            if (metaAttachmentService != null) {
                // A blank name means "use the configured default provider".
                if (StringUtils.isBlank(provider)) {
                    provider = metaAttachmentService.getDefaultProvider();
                }
                // If neither the argument nor the default names a provider, control falls through
                // to the built-in default driver.
                if (StringUtils.isNotBlank(provider)) {
                    MetaAttachmentProvider metaProvider = metaAttachmentService.get(provider);
                    if (metaProvider != null) {
                        // The driver named in the provider metadata is instantiated reflectively
                        // through the VE and must implement this package's IAttachmentProvider, or
                        // the cast fails.
                        return (IAttachmentProvider) ReflectHelper.newInstance(ve, metaProvider.getDriver());
                    } else {
                        // A name that is not configured is an error, not a fallback to the
                        // default.
                        throw new MidCoreException(42, MidCoreException.formatMessage(null, 42, new Object[] { provider }));
                    }
                }
            }
        }
        // Reached when there is no setting, no attachment service, or no provider name at all.
        return newDefaultProvider();
    }

    /**
     * 获取表单数据存储路径
     * 
     * @param formKey
     *            表单标识
     * @param metaFactory
     *            元数据工厂
     * @return 数据存储路径
     * @throws Throwable
     *             异常
     */
    public static String getAttachDataPath(String formKey, IMetaFactory metaFactory) throws Throwable {
        MetaForm metaForm = metaFactory.getMetaForm(formKey);
        IMetaProject metaProject = metaForm.getProject();
        String dirPath = metaProject.getDataPath();
        // The project path takes priority, and the solution path is only consulted when it is
        // blank.
        if (StringUtils.isBlank(dirPath)) {
            // 取解决方案级下的存储路径
            dirPath = metaFactory.getSolution().getDataPath();
            if (StringUtils.isBlank(dirPath)) {
                // 解决方案级存储路径为空,则取默认路径
                dirPath = CoreSetting.getInstance().getSolutionPath() + File.separator + "Data";
            }
        }
        return dirPath;
    }

    /**
     * 新建默认文件上传驱动
     * 
     * @return 文件上传驱动
     * @throws Throwable
     *             异常
     */
    public static IAttachmentProvider newDefaultProvider() throws Throwable {
        // The default driver is loaded by fully qualified class name, so renaming or moving that
        // class breaks this lookup at runtime, not at compile time.
        String driver = "com.vellelia.scm.yigo.service.provider.DefaultAttachmentProvider";
        return (IAttachmentProvider) ReflectUtil.newInstance(driver);
    }
}
