/*
 * Holds the fields of one access-log entry, filled by the caller and read by AccessLogService when
 * it writes files and the YBS_AccessLog row. Every string defaults to empty and every number to 0
 * or -1, so an unset field is stored as that value rather than null; optTime is the one field with
 * no default.
 */
package com.vellelia.scm.yigo.accesslog.filter.vo;

import java.util.Date;

/**
 * VO: 用户访问运行单据信息记录。<br>
 * 
 *
 */
public class AccessLogVO {
	
	/**
	 * Stays null until set, and goes into the OptTime column as given.
	 */
	Date optTime; // 操作时间
	/**
	 * -1 is the value stored when no operator is set.
	 */
	long operatorId = -1; // 操作用户id
	String formKey = "";
	String formCaption = "";
	String formType = "";
	/**
	 * The value Delete skips the JSON snapshot and raises the stored version by one.
	 */
	String optKey = "";
	String optType = "";
	String optName = "";
	String optDesc = "";
	String service = "";
	String serviceCmd = "";
	String serviceArgs = "";
	int serviceResult = 0;
	/**
	 * Becomes a folder name for JSON snapshots; an empty value skips the snapshot.
	 */
	String dataKey = "";
	String dataName = "";
	/**
	 * Must be 0 or more for a JSON snapshot to be written; the default -1 skips it.
	 */
	long docOId = -1; // 单据OID
	/**
	 * Forms the second part of the snapshot file name, OID-VERID.json.
	 */
	int docVerId = 0; // 单据VERID
	String docNo = "";
	int docStatus = 0;
	int docIsNew = 0;
	/**
	 * Set by saveDocumentFile to a path starting at YBS_AccessLog; left empty when no snapshot is
	 * written.
	 */
	String docJsonFilePath = "";
	/**
	 * Base name of the error file; saveErrorFile adds .log.
	 */
	String errorFile = "";
	String sysIdentity = "";
	String optIp = "";
	
	/**
	 * The accessors below only read and assign; none checks its argument.
	 */
	public Date getOptTime() {
		return optTime;
	}
	public void setOptTime(Date optTime) {
		this.optTime = optTime;
	}
	public long getOperatorId() {
		return operatorId;
	}
	public void setOperatorId(long operatorId) {
		this.operatorId = operatorId;
	}
	public String getFormKey() {
		return formKey;
	}
	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}
	public String getFormCaption() {
		return formCaption;
	}
	public void setFormCaption(String formCaption) {
		this.formCaption = formCaption;
	}
	public String getFormType() {
		return formType;
	}
	public void setFormType(String formType) {
		this.formType = formType;
	}
	public String getOptKey() {
		return optKey;
	}
	public void setOptKey(String optKey) {
		this.optKey = optKey;
	}
	public String getOptType() {
		return optType;
	}
	public void setOptType(String optType) {
		this.optType = optType;
	}
	public String getOptName() {
		return optName;
	}
	public void setOptName(String optName) {
		this.optName = optName;
	}
	public String getOptDesc() {
		return optDesc;
	}
	public void setOptDesc(String optDesc) {
		this.optDesc = optDesc;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getServiceCmd() {
		return serviceCmd;
	}
	public void setServiceCmd(String serviceCmd) {
		this.serviceCmd = serviceCmd;
	}
	public String getServiceArgs() {
		return serviceArgs;
	}
	public void setServiceArgs(String serviceArgs) {
		this.serviceArgs = serviceArgs;
	}
	public int getServiceResult() {
		return serviceResult;
	}
	public void setServiceResult(int serviceResult) {
		this.serviceResult = serviceResult;
	}
	public String getDataKey() {
		return dataKey;
	}
	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}
	public String getDataName() {
		return dataName;
	}
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}
	public long getDocOId() {
		return docOId;
	}
	public void setDocOId(long docOId) {
		this.docOId = docOId;
	}
	public int getDocVerId() {
		return docVerId;
	}
	public void setDocVerId(int docVerId) {
		this.docVerId = docVerId;
	}
	public String getDocNo() {
		return docNo;
	}
	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}
	public int getDocStatus() {
		return docStatus;
	}
	public void setDocStatus(int docStatus) {
		this.docStatus = docStatus;
	}
	public int getDocIsNew() {
		return docIsNew;
	}
	public void setDocIsNew(int docIsNew) {
		this.docIsNew = docIsNew;
	}
	public String getDocJsonFilePath() {
		return docJsonFilePath;
	}
	public void setDocJsonFilePath(String docJsonFilePath) {
		this.docJsonFilePath = docJsonFilePath;
	}
	public String getErrorFile() {
		return errorFile;
	}
	public void setErrorFile(String errorFile) {
		this.errorFile = errorFile;
	}
	public String getSysIdentity() {
		return sysIdentity;
	}
	public void setSysIdentity(String sysIdentity) {
		this.sysIdentity = sysIdentity;
	}
	public String getOptIp() {
		return optIp;
	}
	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}
	
}
