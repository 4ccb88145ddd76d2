package com.vellelia.scm.cloud.yigo.comm.api;

import com.vellelia.scm.eapp.Response;

/**
 * ProcessService
 */
public interface ProcessService {

    /**
     * Every method takes one string, the request data or a key, and reports its result inside a
     * Response.
     */
    Response<String> process(String reqData);

    Response<String> reply(String reqData);

    Response<Boolean> hasDataObject(String key);

    Response<Boolean> hasForm(String key);

    Response<Boolean> reloadForms(String reqData);

    Response<Boolean> reloadDataObjects(String reqData);
}
