/*
 * Runs one middleware service call from a JSON request and turns its result into a response.
 * process builds a ServiceRequest either by parsing native request JSON or by copying plain fields
 * and attachments into parameters, then resolves the service provider, creates and fills a service
 * context, and lets a LocalDispatcher run the call with the filter and custom command chosen for
 * the resolved service ID. Non-file results then pass through the after-process interceptors, and
 * buildSuccess serializes the result by its type. getFormEntryInfo separately builds an empty
 * form's JSON inside a session context.
 */
package com.vellelia.scm.yigo.service.impl;

import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.vellelia.scm.yigo.api.exception.YigoCommonException;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.service.ServiceProcess;
import com.vellelia.scm.yigo.extend.utils.DataUtils;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.service.interceptor.ProcessAfterInterceptorProvider;
import com.vellelia.scm.yigo.service.provider.FileInfo;
import com.vellelia.scm.yigo.service.provider.RangeFileData;
import com.vellelia.yes.common.util.BaseTypeUtil;
import com.vellelia.yes.mid.base.DefaultMidVEFactory;
import com.vellelia.yes.mid.base.MidVEHost;
import com.vellelia.yes.mid.server.ServiceRequest;
import com.vellelia.yes.mid.server.dispatcher.LocalDispatcher;
import com.vellelia.yes.mid.service.cmd.CustomCmdFactory;
import com.vellelia.yes.mid.service.filter.ServiceFilterFactory;
import com.vellelia.yes.mid.web.ui.WebJSONUIBuilder;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.common.exception.CoreException;
import com.vellelia.yigo.common.json.JSONSerializable;
import com.vellelia.yigo.common.struct.StringHashMap;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.base.SessionException;
import com.vellelia.yigo.mid.service.ICustomCmd;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigo.mid.service.IServiceProvider;
import com.vellelia.yigo.mid.service.provider.ServiceProviderFactory;
import com.vellelia.yigo.struct.env.Env;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceProcessImpl implements ServiceProcess {

    private static final Logger logger = LoggerFactory.getLogger(ServiceProcessImpl.class);

    /**
     * Receives the command path, parameter map and result after each dispatch that returns a
     * non-null, non-FileData result.
     */
    @Autowired
    private ProcessAfterInterceptorProvider processAfterInterceptorProvider;

    /**
     * A blank request string is rejected before the try. Any failure inside the try, including the
     * CommonException raised there for a missing provider, is logged and converted: session errors
     * get the NOT_SESSION_EXCEPTION code, core errors keep their code in a YigoCommonException,
     * and everything else is passed to ExceptionWrapUtils.wrap.
     */
    public ServiceProcessResponse process(String clientID, boolean nativeYigoData, String requestJsonStr)
            throws CommonException {
        if (StringUtils.isBlank(requestJsonStr)) {
            throw new CommonException("请求数据为空");
        }

        // Parsing happens outside the try, so malformed JSON escapes as the org.json JSONException
        // without the conversion done in the catch below.
        JSONObject requestJson = new JSONObject(requestJsonStr);

        try {
            ServiceRequest request = new ServiceRequest();
            String service;
            String cmd;
            // In native mode the whole JSON is read by ServiceRequest.formJSON, and service and
            // cmd come from its parameter map rather than from top-level keys.
            if (nativeYigoData) {
                request.formJSON(requestJson);

                StringHashMap<Object> arguments = request.getParameterMap();
                service = TypeConvertor.toString(arguments.get("service"));
                cmd = TypeConvertor.toString(arguments.get("cmd"));
            } else {
                // Every top-level key except attachmentFiles, compared case-insensitively, becomes
                // a request parameter with its raw JSON value; the attachments are decoded
                // separately below.
                for (Iterator<String> iterator = requestJson.keySet().iterator(); iterator.hasNext();) {
                    String key = iterator.next();
                    if (!key.equalsIgnoreCase("attachmentFiles")) {
                        request.putParameter(key, requestJson.get(key));
                    }
                }

                String filesJson = requestJson.optString("attachmentFiles");
                if (StringUtils.isNotEmpty(filesJson)) {
                    // Each attachment is Base64 text of gzip data; it is decoded and decompressed
                    // into a FileData marked as non-image, and the whole list is handed to the
                    // service as the fileDatas parameter.
                    List<FileData> fileDatas = new Vector<FileData>();
                    JSONArray fileArray = new JSONArray(filesJson);
                    for (int i = 0; i < fileArray.length(); i++) {
                        JSONObject fileJson = fileArray.getJSONObject(i);
                        String fileName = fileJson.getString("fileName");
                        byte[] bytes = CompressUtils.decompress("gz", Base64.decodeBase64(fileJson.getString("data")));
                        FileData fileData = new FileData();
                        fileData.setFileName(fileName);
                        fileData.setData(bytes);
                        fileData.setIsImage(false);
                        fileDatas.add(fileData);
                    }
                    request.putParameter("fileDatas", fileDatas);
                }
                request.setClientID(clientID);
                request.setLanguage(requestJson.optString("language"));
                request.setLocale(requestJson.optString("locale"));
                // host, port and reqIP are required: getString or get throws if one is missing,
                // and the catch below converts that exception. port may be a number or a string,
                // since it is converted to text.
                request.setHost(requestJson.getString("host"));
                request.setPort(TypeConvertor.toString(requestJson.get("port")));
                request.setIP(requestJson.getString("reqIP"));
                request.setContextName("web");
                // Only modes 1 and 2 are accepted; anything else falls back to 1
                int loginMode = NumberUtils.toInt(requestJson.optString("mode"));
                if ((loginMode != 1) && (loginMode != 2)) {
                    loginMode = 1;
                }
                request.setMode(loginMode);

                service = requestJson.optString("service");
                cmd = requestJson.optString("cmd");
            }

            logger.debug("处理服务,service:" + service + (cmd != null ? ",cmd:" + cmd : ""));

            StringHashMap<Object> arguments = request.getParameterMap();

            DefaultMidVEFactory veFactory = new DefaultMidVEFactory(request.getHost(), request.getPort());
            // The provider is found by service name; a null result is reported as the application
            // still initializing.
            IServiceProvider<IServiceContext> prototype = ServiceProviderFactory.getPrototype(service, veFactory);
            if (prototype == null) {
                throw new CommonException(YigoConstants.SYSTEM_EXCEPTION, "应用正在初始化中");
            }
            IServiceContext context = prototype.newServiceContext(veFactory);
            setEnv(context, request);
            String serviceId = prototype.getServiceId(context, cmd, arguments);

            LocalDispatcher dispatcher = new LocalDispatcher();
            dispatcher.setVEFactory(veFactory);
            dispatcher.setServiceContext(context);

            // The filter and the custom command are both looked up by the resolved service ID and
            // the same parameter map, then attached to the dispatcher that runs the request.
            IServiceFilter serviceFilter = ServiceFilterFactory.getInstance().create(serviceId, arguments);
            dispatcher.setFilter(serviceFilter);

            ICustomCmd customCmd = CustomCmdFactory.getInstance().create(serviceId, arguments);
            dispatcher.setCustomCmd(customCmd);

            Object data = dispatcher.process(request);

            // Interceptors see the command path as service or service/cmd: service "X" with cmd
            // "Y" gives "X/Y", while a blank cmd gives just "X". Null and FileData results skip
            // them.
            if ((data != null) && !(data instanceof FileData)) {
                String serviceCmd = service;
                if (StringUtils.isNotBlank(cmd)) {
                    serviceCmd = serviceCmd + "/" + cmd;
                }
                processAfterInterceptorProvider.process(serviceCmd, arguments, data);
            }

            return buildSuccess(data);
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);

            if (e instanceof SessionException) {
                throw new CommonException(YigoConstants.NOT_SESSION_EXCEPTION, e.getMessage());
            }
            if (e instanceof CoreException) {
                CoreException coreException = (CoreException) e;
                throw new YigoCommonException(coreException.getCode(), coreException.getMessage());
            }

            throw ExceptionWrapUtils.wrap(e);
        }
    }

    /**
     * Maps the result type to a response: org.json values are sent as their text, JSONSerializable
     * values via toJSON, and FileInfo as size and md5. FileData and RangeFileData are
     * gzip-compressed, sent as URL-safe Base64 with range false or true, and built with the
     * two-argument constructor flagged true. A null result gives a null response, and any other
     * type fails with a CommonException naming its class.
     */
    private ServiceProcessResponse buildSuccess(Object data) throws Throwable {
        if (data != null) {
            if ((data instanceof JSONArray) || (data instanceof JSONObject)) {
                return new ServiceProcessResponse(data.toString());
            } else if (data instanceof JSONSerializable) {
                return new ServiceProcessResponse(((JSONSerializable) data).toJSON().toString());
            } else if (data instanceof FileData) {
                FileData fileData = (FileData) data;
                JSONObject fileDataJson = new JSONObject();
                fileDataJson.put("range", false);
                fileDataJson.put("fileName", fileData.getFileName());
                fileDataJson.put("isImage", fileData.isImage());
                fileDataJson.put("checkCode", fileData.getCheckCode());
                fileDataJson.put("data", Base64.encodeBase64URLSafeString(CompressUtils.compress("gz", fileData.getData())));
                return new ServiceProcessResponse(true, fileDataJson.toString());
            } else if (data instanceof FileInfo) {
                FileInfo fileInfo = (FileInfo) data;
                JSONObject fileInfoJson = new JSONObject();
                fileInfoJson.put("size", fileInfo.getSize());
                fileInfoJson.put("md5", fileInfo.getMd5());
                return new ServiceProcessResponse(fileInfoJson.toString());
            } else if (data instanceof RangeFileData) {
                RangeFileData rangeFileData = (RangeFileData) data;
                JSONObject fileDataJson = new JSONObject();
                fileDataJson.put("range", true);
                fileDataJson.put("fileName", rangeFileData.getFileName());
                fileDataJson.put("contentLength", rangeFileData.getContentLength());
                fileDataJson.put("contentRange", rangeFileData.getContentRange());
                fileDataJson.put("data", Base64.encodeBase64URLSafeString(CompressUtils.compress("gz", rangeFileData.getData())));
                return new ServiceProcessResponse(true, fileDataJson.toString());
            } else {
                throw new CommonException("结果类'" + data.getClass().getName() + "'处理方式未知");
            }
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    private void setEnv(IServiceContext context, ServiceRequest request) {
        Env env = context.getVE().getEnv();
        if (StringUtils.isBlank(env.getClientID())) {
            env.setClientID(request.getClientID());
        }
        if (StringUtils.isBlank(env.getClientIP())) {
            env.setClientIP(request.getIP());
        }
        if (StringUtils.isNotBlank(request.getLocale())) {
            env.setLocale(request.getLocale());
            if (StringUtils.isNotBlank(request.getLanguage())) {
                env.setLanguage(request.getLanguage());
            }
        }
    }

    /**
     * Runs inside the session of clientID and applies locale and language by the same rule as
     * setEnv. The entry JSON must have formKey, entryKey and entryCaption, while parameters is
     * optional. The result is the JSON that WebJSONUIBuilder.newEmpty builds for the form, with
     * the parsed parameters appended to parameters.items, followed by EntryKey and EntryCaption.
     */
    public ServiceProcessResponse getFormEntryInfo(String locale, String language, String clientID, String entryInfoJsonStr)
            throws CommonException {
        return SessionUtils.processWithContext(clientID, ctx -> {
            if (StringUtils.isNotBlank(locale)) {
                ctx.getEnv().setLocale(locale);
                if (StringUtils.isNotBlank(language)) {
                    ctx.getEnv().setLanguage(language);
                }
            }
            JSONObject jsonObj = new JSONObject(entryInfoJsonStr);
            String formKey = jsonObj.getString("formKey");
            String parameters = jsonObj.optString("parameters", null);
            String entryKey = jsonObj.getString("entryKey");
            String entryCaption = jsonObj.getString("entryCaption");
            IMetaFactory metaFactory = ctx.getVE().getMetaFactory();
            MetaForm metaForm = metaFactory.getMetaForm(formKey);
            MidVEHost veHost = new MidVEHost(ctx);
            veHost.setVE(ctx.getVE());
            WebJSONUIBuilder builder = new WebJSONUIBuilder();
            builder.setVEHost(veHost);
            builder.setMetaForm(metaForm);
            JSONObject empty = builder.newEmpty();
            JSONObject parasJSON = empty.getJSONObject("parameters");
            JSONArray items = parasJSON.getJSONArray("items");

            JSONObject item = null;
            if ((parameters != null) && !parameters.isEmpty()) {
                // parameters are "key=value" pairs separated by ';'
                String[] entries = parameters.split(";");
                for (String s : entries) {
                    // Each pair is split at its first '=', so "k=a=b" gives key k and value "a=b";
                    // a pair with no '=' makes indexOf return -1 and substring throw. Values
                    // parsed here are always strings.
                    int index = s.indexOf('=');
                    item = getParameter(s.substring(0, index), s.substring(index + 1));
                    items.put(item);
                }
            }
            items.put(getParameter("EntryKey", entryKey));
            items.put(getParameter("EntryCaption", entryCaption));
            return new ServiceProcessResponse(DataUtils.toJsonString(empty));
        });
    }

    /**
     * Builds one {key, value, type} item where type is BaseTypeUtil's code for the value; for code
     * 3 the value is cast to Date and stored as epoch milliseconds, and every other value is
     * stored as it is.
     */
    private JSONObject getParameter(String key, Object value) {
        JSONObject item = new JSONObject();
        item.put("key", key);
        int type = BaseTypeUtil.getType(value);
        switch (type) {
            case 3:
                item.put("value", ((Date) value).getTime());
                break;
            default:
                item.put("value", value);
                break;
        }
        item.put("type", type);
        return item;
    }

}
