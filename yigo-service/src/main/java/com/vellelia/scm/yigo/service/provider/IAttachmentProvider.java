package com.vellelia.scm.yigo.service.provider;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Extends the platform attachment provider with file info lookup and ranged download; both take
 * the same serviceKey and fullPath that an upload returns.
 */
public interface IAttachmentProvider extends com.vellelia.yigo.mid.file.provider.IAttachmentProvider {

    /**
     * 获取文件信息信息
     * 
     * @param context
     *            上下文
     * @param serviceKey
     *            服务标示,用于区分不同的子系统。例如：mme、pp
     * @param fullPath
     *            文件全路径(上传的返回文件路径)
     * @return 文件信息
     * @throws Throwable
     */
    FileInfo getInfo(DefaultContext context, String serviceKey, String fullPath) throws Throwable;

    /**
     * 断点下载文件
     * 
     * @param context
     *            上下文
     * @param serviceKey
     *            服务标示,用于区分不同的子系统。例如：mme、pp
     * @param fullPath
     *            文件全路径(上传的返回文件路径)
     * @param range
     *            区段
     * @return 文件内容
     * @throws Throwable
     */
    RangeFileData downloadRange(DefaultContext context, String serviceKey, String fullPath, String range) throws Throwable;
}
