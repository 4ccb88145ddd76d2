/*
 * Runs a named mobile service command for an existing session: it checks the client session, looks
 * up the command wrapper by name, decodes the attached files and the JSON arguments, and calls the
 * wrapper inside the session's context. Empty file lists and argument maps reach the wrapper as
 * null, and the command's result is wrapped as a success response by MobileResponseUtils.
 */
package com.vellelia.scm.yigo.service.impl;

import com.vellelia.scm.yigo.api.constants.YigoConstants;
import com.vellelia.scm.yigo.api.mobile.FileData;
import com.vellelia.scm.yigo.api.mobile.IMobileServiceWrapper;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.service.MobileServiceProcess;
import com.vellelia.scm.yigo.extend.mobile.MobileServiceMetaFactory;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.service.utils.MobileResponseUtils;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class MobileServiceProcessImpl implements MobileServiceProcess {

    public ServiceProcessResponse process(String clientID, String entry, String action, String name,
            String fileDatasJsonStr, String argumentsJsonStr) throws CommonException {
        // The session is checked before any lookup or parsing, so an expired client fails with the
        // NOT_SESSION_EXCEPTION code even when the name or payload is also invalid.
        if (!SessionUtils.vaildSession(clientID)) {
            throw new CommonException(YigoConstants.NOT_SESSION_EXCEPTION, "会话已经无效");
        }

        IMobileServiceWrapper wrapper = MobileServiceMetaFactory.match(name);
        if (wrapper == null) {
            throw new CommonException("没有发现移动服务处理'" + name + "'");
        }
        List<FileData> fileDatas = new ArrayList<FileData>(0);
        if (StringUtils.isNotBlank(fileDatasJsonStr)) {
            // Each element must be an object with string fields fileName and data; data is Base64
            // text of gzip-compressed bytes, so it is Base64-decoded first and then decompressed.
            // A missing field makes getString throw.
            JSONArray fileDataArray = new JSONArray(fileDatasJsonStr);
            if (fileDataArray.length() > 0) {
                for (int i = 0; i < fileDataArray.length(); i++) {
                    JSONObject fileDataJson = fileDataArray.getJSONObject(i);
                    fileDatas.add(
                            new FileData(fileDataJson.getString("fileName"), CompressUtils.decompress("gz", Base64.decodeBase64(fileDataJson.getString("data")))));
                }
            }
        }
        Map<String, Object> arguments = new HashMap<String, Object>(0);
        if (StringUtils.isNotBlank(argumentsJsonStr)) {
            JSONObject argumentsJson = new JSONObject(argumentsJsonStr);
            if (argumentsJson.length() > 0) {
                for (Iterator<String> keysIterator = argumentsJson.keys(); keysIterator.hasNext();) {
                    String key = keysIterator.next();
                    // Values keep their org.json types: a nested object or array stays a
                    // JSONObject or JSONArray rather than being converted to a Map or List.
                    arguments.put(key, argumentsJson.get(key));
                }
            }
        }

        Object data = SessionUtils.processWithContext(clientID,
                ctx -> wrapper.doCmd(ctx, CollectionUtils.isNotEmpty(fileDatas) ? fileDatas : null,
                        MapUtils.isNotEmpty(arguments) ? arguments : null));

        return MobileResponseUtils.buildSuccess(data);
    }

}
