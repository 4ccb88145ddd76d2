package com.vellelia.scm.yigo.comm.handler;

import com.vellelia.scm.eapp.exception.CommonException;

import java.util.List;

/**
 * 节点数据处理接口
 */
public interface CommDataProcessHandler {
    /**
     * 处理通信格式字符串
     *
     * @param appKey 应用名
     * @param json   数据
     * @return 字符串数据
     * @throws CommonException 私有节点异常
     */
    String process(String appKey, String json) throws CommonException;

    /**
     * 回复数据通用字符串处理模块
     *
     * @param appKey 应用名
     * @param json   元数据信息
     * @return 字符串数据
     * @throws CommonException 私有节点异常
     */
    String reply(String appKey, String json) throws CommonException;

    /**
     * 判断指定数据实体是否存在
     *
     * @param appKey        应用名
     * @param dataObjectKey 数据实体名称
     * @return true/false
     * @throws CommonException 私有节点异常
     */
    boolean hasDataObject(String appKey, String dataObjectKey) throws CommonException;

    /**
     * 判断指定表单是否存在
     *
     * @param appKey 应用名
     * @param formKey 表单名称
     * @return true/false
     * @throws CommonException 私有节点异常
     */
    boolean hasForm(String appKey, String formKey) throws CommonException;

    /**
     * 重新加载指定表单
     *
     * @param forms 待重新加载的表单信息
     * @return true/false
     * @throws CommonException 私有节点异常
     */
    boolean reloadForms(List<String> forms) throws CommonException;

    /**
     * 重新加载指定实体
     *
     * @param dataObjectKeys 待重新加载的实体信息
     * @return true/false
     * @throws CommonException 私有节点异常
     */
    boolean reloadDataObjects(List<String> dataObjectKeys) throws CommonException;
}
