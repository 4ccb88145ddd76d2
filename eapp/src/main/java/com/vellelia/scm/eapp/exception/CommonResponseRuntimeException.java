/*
 * Unchecked counterpart that passes the error code and description to CommonRuntimeException and
 * keeps a response string, so it can propagate without a throws clause.
 */
package com.vellelia.scm.eapp.exception;

/**
 * 异常信息中返回附加信息的异常。
 * 
 */
public class CommonResponseRuntimeException extends CommonRuntimeException {

	private static final long serialVersionUID = 1L;
	private String response;
    
	
    /**
     * 构造函数
     * @param errcode
     * @param errDesc
     * @param response
     */
    public CommonResponseRuntimeException(Integer errcode, String errDesc, String response) {
        super(errcode, errDesc);
        // Kept as given, null included.
        this.response = response;
    }
    
	
    /**
     * 获取返回的内容
     * @return
     */
    public String getResponse() {
        return response;
    }
}
