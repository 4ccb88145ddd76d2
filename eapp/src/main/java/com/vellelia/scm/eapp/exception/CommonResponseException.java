/*
 * Checked exception that passes an error code and description to CommonException and also holds a
 * response string for callers to read back.
 */
package com.vellelia.scm.eapp.exception;

/**
 * 异常信息中返回附加信息的异常。
 * 
 */
public class CommonResponseException extends CommonException {

	private static final long serialVersionUID = 1L;
	/**
	 * Assigned only in the constructor.
	 */
	private String response;
    
	
    /**
     * 构造函数
     * @param errcode
     * @param errDesc
     * @param response
     */
    public CommonResponseException(Integer errcode, String errDesc, String response) {
        super(errcode, errDesc);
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
