/*
 * Wraps a service result as a ServiceProcessResponse. JSON arrays and objects are sent as their
 * string form. FileData becomes a JSON object holding the file name and the content, which is
 * gzip-compressed and then URL-safe Base64 encoded. Any other non-null type raises
 * CommonException, and null yields null.
 */
package com.vellelia.scm.yigo.service.utils;

import com.vellelia.scm.yigo.api.mobile.FileData;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class MobileResponseUtils {

    public static ServiceProcessResponse buildSuccess(Object data) throws CommonException {
        if (null != data) {
            if (data instanceof JSONArray || data instanceof JSONObject) {
                return new ServiceProcessResponse(data.toString());
            } else if (data instanceof FileData) {
                FileData fileData = (FileData) data;
                JSONObject fileDataJson = new JSONObject();
                fileDataJson.put("fileName", fileData.getFileName());
                // Base64.encodeBase64URLSafeString emits the URL-safe alphabet without padding, so
                // a client must decode it that way and then gunzip it.
                fileDataJson.put("data", Base64.encodeBase64URLSafeString(CompressUtils.compress("gz", fileData.getData())));
                return new ServiceProcessResponse(true, fileDataJson.toString());
            } else {
                throw new CommonException("结果类'" + data.getClass().getName() + "'处理方式未知");
            }
        }
        return null;
    }
}
