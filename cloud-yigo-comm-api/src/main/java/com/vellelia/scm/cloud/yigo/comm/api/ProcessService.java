package com.vellelia.scm.cloud.yigo.comm.api;

import com.vellelia.scm.eapp.Response;

/**
 * ProcessService
 */
public interface ProcessService {

    /**
     * Every method takes one condition string and reports its result inside a Response.
     */
    Response<String> process(String condition);

    Response<String> reply(String condition);

    Response<Boolean> hasDataObject(String condition);

    Response<Boolean> hasForm(String condition);

    Response<Boolean> reloadForms(String condition);

    Response<Boolean> reloadDataObjects(String condition);
}
