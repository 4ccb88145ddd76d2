/*
 * Turns incoming request JSON into calls on Yigo middleware services through a local dispatcher,
 * and serializes what those services return. `process` builds a `ServiceRequest` from flat
 * top-level JSON, including Base64, gzip-compressed files, and runs the result through data
 * interceptors. `reply` rebuilds the request with `formJSON` and wraps the result with its class
 * name. Both follow the same steps: look up the provider prototype, create the context, fill the
 * environment, check the session, resolve the service id, attach the filter and custom command,
 * then dispatch. `hasForm` and `hasDataObject` test whether metadata belongs to one of this node's
 * deployed projects, using a project-key list filled lazily from the deploy settings.
 */
package com.vellelia.scm.yigo.process.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.auxiliary.CompressUtils;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.extend.utils.YigoRunnable;
import com.vellelia.scm.yigo.process.data.DataInterceptorFactory;
import com.vellelia.scm.yigo.transfer.FileInfo;
import com.vellelia.yes.mid.base.DefaultMidVEFactory;
import com.vellelia.yes.mid.base.ServerSetting;
import com.vellelia.yes.mid.server.ServiceRequest;
import com.vellelia.yes.mid.server.dispatcher.LocalDispatcher;
import com.vellelia.yes.mid.service.cmd.CustomCmdFactory;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.common.json.JSONSerializable;
import com.vellelia.yigo.common.struct.StringHashMap;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.deploy.MetaDeploy;
import com.vellelia.yigo.meta.deploy.MetaDeployProject;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigo.mid.service.IServiceProvider;
import com.vellelia.yigo.mid.service.provider.ServiceProviderFactory;
import com.vellelia.yigo.struct.env.Env;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * yigo服务转发Service
 *
 */
@Service
public class ReqProcessService {
    private static final Logger logger = LoggerFactory.getLogger(ReqProcessService.class);

    /**
     * Cache of project keys from the deploy settings, shared by every caller of this Spring
     * singleton and filled on the first `getNodeProjects` call that finds it empty.
     */
    private List<String> nodeProjects = new Vector<String>();

    /**
     * Fills the list only while it is empty, so later calls return the same cached instance. If
     * the deploy settings list no projects, the list stays empty and is rebuilt on every call. A
     * missing deploy setting throws instead of returning an empty list.
     */
    public List<String> getNodeProjects() throws CommonException {
        if (nodeProjects.size() == 0) {
            synchronized (nodeProjects) {
                MetaDeploy deploy = ServerSetting.getInstance().getDeploy();
                if (null == deploy) {
                    throw new CommonException("应用节点'" + SpringContext.getApplicationName() + "'没有设置'deploy.xml'文件");
                }
                List<MetaDeployProject> metaDeployProjects = deploy.getProjects().getList();

                for (MetaDeployProject metaDeployProject : metaDeployProjects) {
                    // Keeps each project key once, even if the deploy settings list the same key
                    // twice.
                    if (!nodeProjects.contains(metaDeployProject.getKey())) {
                        nodeProjects.add(metaDeployProject.getKey());
                    }
                }
            }
        }

        return nodeProjects;
    }

    /**
     * 处理请求
     *
     * @param reqData 请求数据
     */
    public String process(String reqData) throws Throwable {
        ServiceRequest request = new ServiceRequest();

        if (StringUtils.isEmpty(reqData)) {
            throw new CommonException("请求数据为空");
        }

        // Every top-level key except `transferFiles` (matched ignoring case) is copied as a string
        // parameter. This includes `service`, `cmd` and `clientID`, so filters and commands can
        // see them too; nested objects arrive as their JSON text.
        JSONObject jsonObj = JSON.parseObject(reqData);
        Iterator<String> iterator = jsonObj.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!key.equalsIgnoreCase("transferFiles")) {
                request.putParameter(key, jsonObj.getString(key));
            }
        }

        String filesJson = jsonObj.getString("transferFiles");

        // Each array entry carries `fileName` and `data`, where `data` is Base64 text of gzip
        // bytes. It is decoded, then decompressed, then marked as not an image, and the whole list
        // is passed under the `fileDatas` parameter.
        if (StringUtils.isNotEmpty(filesJson)) {
            List<FileData> fileDatas = new Vector<FileData>();
            JSONArray fileArray = JSON.parseArray(filesJson);
            for (int i = 0; i < fileArray.size(); i++) {
                JSONObject fileJson = fileArray.getJSONObject(i);
                String fileName = fileJson.getString("fileName");
                byte[] bytes = CompressUtils.decompressGZip(Base64.decodeBase64(fileJson.getString("data")));
                FileData fileData = new FileData();
                fileData.setFileName(fileName);
                fileData.setData(bytes);
                fileData.setIsImage(false);
                fileDatas.add(fileData);
            }

            request.putParameter("fileDatas", fileDatas);
        }

        request.setClientID(jsonObj.getString("clientID"));
        request.setLanguage(jsonObj.getString("language"));
        request.setLocale(jsonObj.getString("locale"));
        request.setHost(jsonObj.getString("host"));
        request.setPort(jsonObj.getString("port"));
        request.setIP(jsonObj.getString("reqIP"));
        request.setContextName("web");

        // `NumberUtils.toInt` yields 0 for a missing or non-numeric mode, and 0 is then mapped to
        // 1. For example, "abc" becomes 0 and then 1, while "2" stays 2.
        int loginMode = NumberUtils.toInt(jsonObj.getString("mode"));
        if (loginMode == 0) {
            loginMode = 1;
        }

        request.setMode(loginMode);

        String serviceName = jsonObj.getString("service");
        String cmd = jsonObj.getString("cmd");
        logger.debug("接收路由,service:" + serviceName + (cmd != null ? ",cmd:" + cmd : ""));

        StringHashMap<Object> arguments = request.getParameterMap();
        // The VE factory is built from the host and port the caller supplied, and the same factory
        // is handed to the provider, the context and the dispatcher.
        DefaultMidVEFactory veFactory = new DefaultMidVEFactory(request.getHost(), request.getPort());

        IServiceProvider<IServiceContext> prototype = ServiceProviderFactory.getPrototype(serviceName, veFactory);
        IServiceContext context = prototype.newServiceContext(veFactory);

        // Must run before the client ID is read below, because it copies the request's client ID
        // into the environment when the context has none.
        setEnv(context, request);

        // 数据有效性校验
        String clientId = context.getVE().getEnv().getClientID();
        // 不需要校验的Service
        if (!"GetLoginDef".equals(serviceName) && !"SystemInfo".equals(serviceName)
                && !"GetSupportLang".equals(serviceName) && !"GetPublicKey".equals(serviceName)
                && !"Authenticate".equals(serviceName) && !"DEE".equals(serviceName)) {
            // The six services named above skip this check. For all others, a non-blank client ID
            // whose session is not valid aborts the call before any dispatch.
            if (null != clientId && clientId.length() > 0) {
                boolean validSession = SessionUtils.vaildSession(clientId);
                if (!validSession) {
                    throw new CommonException("会话信息无效！");
                }
            }
        }

        // The service id resolved here keys both the filter lookup and the custom-command lookup.
        String serviceId = prototype.getServiceId(context, cmd, arguments);

        LocalDispatcher dispatcher = new LocalDispatcher();
        dispatcher.setVEFactory(veFactory);
        dispatcher.setServiceContext(context);

        // 过滤器,在自定义命令执行前触发
        IServiceFilter serviceFilter = ServiceFilterFactory.getInstance().create(serviceId, arguments);
        dispatcher.setFilter(serviceFilter);

        // 自定义命令
        ICustomCmd customCmd = CustomCmdFactory.getInstance().create(serviceId, arguments);
        dispatcher.setCustomCmd(customCmd);

        // 执行处理
        Object data = dispatcher.process(request);

        // File results skip interception. Other results go to interceptors keyed by "service/cmd",
        // or by the service name alone when `cmd` is blank; for example, service "A" with cmd "B"
        // gives "A/B". A null from an interceptor keeps the original data.
        if (data != null && !(data instanceof FileData)) {
            serviceName = StringUtils.isNotBlank(cmd) ? serviceName + "/" + cmd : serviceName;
            Object interceptedData = DataInterceptorFactory.process(serviceName, arguments, data);
            if (interceptedData != null) {
                data = interceptedData;
            }
        }

        return buildSuccess(data);
    }

    /**
     * Handles requests already serialized as a `ServiceRequest`. Service and cmd come from the
     * parameter map rather than from top-level fields, and there is no file decoding, mode
     * defaulting or interception in this method.
     */
    public String reply(String reqData) throws Throwable {
        if (StringUtils.isEmpty(reqData)) {
            throw new CommonException("转发请求数据为空");
        }

        ServiceRequest request = new ServiceRequest();
        org.json.JSONObject json = new org.json.JSONObject(reqData);
        request.formJSON(json);

        StringHashMap<Object> arguments = request.getParameterMap();

        String serviceName = TypeConvertor.toString(arguments.get("service"));
        String cmd = TypeConvertor.toString(arguments.get("cmd"));
        logger.debug("接收内部路由,service:" + serviceName + ",cmd:" + cmd);

        DefaultMidVEFactory veFactory = new DefaultMidVEFactory(request.getHost(), request.getPort());

        IServiceProvider<IServiceContext> prototype = ServiceProviderFactory.getPrototype(serviceName, veFactory);
        IServiceContext context = prototype.newServiceContext(veFactory);

        setEnv(context, request);

        // 数据有效性校验
        String clientId = context.getVE().getEnv().getClientID();
        // 不需要校验的Service
        if (!"GetLoginDef".equals(serviceName) && !"SystemInfo".equals(serviceName)
                && !"GetSupportLang".equals(serviceName) && !"GetPublicKey".equals(serviceName)
                && !"Authenticate".equals(serviceName) && !"DEE".equals(serviceName)) {
            if (null != clientId && clientId.length() > 0) {
                boolean validSession = SessionUtils.vaildSession(clientId);
                if (!validSession) {
                    throw new CommonException("会话信息无效！");
                }
            }
        }

        String serviceId = prototype.getServiceId(context, cmd, arguments);

        LocalDispatcher dispatcher = new LocalDispatcher();
        dispatcher.setVEFactory(veFactory);
        dispatcher.setServiceContext(context);

        // 过滤器,在自定义命令执行前触发
        IServiceFilter serviceFilter = ServiceFilterFactory.getInstance().create(serviceId, arguments);
        dispatcher.setFilter(serviceFilter);

        // 自定义命令
        ICustomCmd customCmd = CustomCmdFactory.getInstance().create(serviceId, arguments);
        dispatcher.setCustomCmd(customCmd);

        // The reply envelope keeps the result's class name so the caller can tell what type the
        // data string holds.
        return buildReplySuccess(dispatcher.process(request));
    }

    /**
     * 上下文环境设置
     */
    private void setEnv(IServiceContext context, ServiceRequest request) {
        // Only fills blanks, so a client ID or IP already present in the context's environment
        // takes precedence over the request's values.
        Env env = context.getVE().getEnv();
        // 客户端ID
        if (StringUtils.isBlank(env.getClientID())) {
            env.setClientID(request.getClientID());
        }

        if (StringUtils.isBlank(env.getClientIP())) {
            env.setClientIP(request.getIP());
        }
    }

    /**
     * Looks up the data object inside a session context and returns true only when it exists and
     * its project key is among this node's deployed projects.
     */
    public boolean hasDataObject(final String key) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
        if (StringUtils.isEmpty(key)) {
            throw new CommonException("数据对象键值为空");
        }

        return SessionUtils.processWithContext(new YigoRunnable<Boolean>() {
            @Override
            public Boolean run(DefaultContext ctx) throws Throwable {
                IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
                MetaDataObject metaDataObject = metaFactory.getDataObject(key);
                if (metaDataObject != null) {
                    // May throw from inside the context when no deploy setting exists, rather than
                    // answering false.
                    List<String> nodeProjects = getNodeProjects();
                    return nodeProjects.contains(metaDataObject.getProject().getKey());
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Same check as `hasDataObject`, applied to form metadata.
     */
    public boolean hasForm(final String key) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
        if (StringUtils.isEmpty(key)) {
            throw new CommonException("Form键值为空");
        }

        return SessionUtils.processWithContext(new YigoRunnable<Boolean>() {
            @Override
            public Boolean run(DefaultContext ctx) throws Throwable {
                IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
                MetaForm metaForm = metaFactory.getMetaForm(key);
                if (metaForm != null) {
                    List<String> nodeProjects = getNodeProjects();
                    return nodeProjects.contains(metaForm.getProject().getKey());
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 成功结果
     *
     * @param data 数据
     */
    private String buildSuccess(Object data) throws Throwable {
        // Returns null for null data. `org.json` values use their own text, and `JSONSerializable`
        // values use their `toJSON` output. Files become `FileInfo`, and other objects go through
        // fastjson with `WriteClassName`, which embeds an `@type` class name in the output.
        if (null != data) {
            String json;

            if (data instanceof org.json.JSONArray || data instanceof org.json.JSONObject) {
                json = data.toString();
            } else if (data instanceof JSONSerializable) {
                json = ((JSONSerializable) data).toJSON().toString();
            } else if (data instanceof FileData) {
                FileData fileData = (FileData) data;
                FileInfo fileInfo = new FileInfo(fileData.getFileName(), fileData.getData(),
                        fileData.isImage(), fileData.getCheckCode(), fileData.getSize());

                logger.info("附件大小:" + fileData.getSize());

                json = JSON.toJSONString(fileInfo, SerializerFeature.WriteClassName);
            } else {
                json = JSON.toJSONString(data, SerializerFeature.WriteClassName);
            }

            return json;
        } else {
            return null;
        }
    }

    /**
     * Wraps the serialized data as a nested JSON string under "data", alongside "dataClassName".
     * For null data both values are null, and `org.json` `put` with a null value stores no key, so
     * the envelope is "{}".
     */
    private String buildReplySuccess(Object data) throws Throwable {
        String dataType = null;

        if (null != data) {
            dataType = data.getClass().getName();
        }

        String dataJson = buildSuccess(data);

        org.json.JSONObject jsonObj = new org.json.JSONObject();
        jsonObj.put("dataClassName", dataType);
        jsonObj.put("data", dataJson);

        return jsonObj.toString();
    }

    /**
     * Expects a JSON array of form keys. Each key is reloaded in its own session-context call, in
     * list order, and an exception stops the keys after it. Blank input or an empty array does
     * nothing, and the method always returns true when it completes.
     */
    public boolean reloadForms(String reqData) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
        if (StringUtils.isNotBlank(reqData)) {
            List<String> formKeys = JSON.parseArray(reqData, String.class);

            if (null != formKeys && formKeys.size() > 0) {
                for (final String formKey : formKeys) {
                    logger.debug("重新加载表单配置:" + formKey);
                    SessionUtils.processWithContext(new YigoRunnable<Object>() {
                        @Override
                        public Object run(DefaultContext ctx) throws Throwable {
                            ctx.getVE().getMetaFactory().reloadMetaForm(formKey);
                            return null;
                        }
                    });
                }
            }
        }

        return true;
    }

    /**
     * Same flow as `reloadForms`, reloading data-object metadata for each key in the array.
     */
    public boolean reloadDataObjects(String reqData) throws CommonException, com.gitlab.summercattle.commons.exception.CommonException {
        if (StringUtils.isNotBlank(reqData)) {
            List<String> dataObjectKeys = JSON.parseArray(reqData, String.class);

            if (null != dataObjectKeys && dataObjectKeys.size() > 0) {
                for (final String dataObjectKey : dataObjectKeys) {
                    logger.debug("重新加载数据对象配置:" + dataObjectKey);
                    SessionUtils.processWithContext(new YigoRunnable<Object>() {
                        @Override
                        public Object run(DefaultContext ctx) throws Throwable {
                            ctx.getVE().getMetaFactory().reloadDataObject(dataObjectKey);
                            return null;
                        }
                    });
                }
            }
        }

        return true;
    }
}
