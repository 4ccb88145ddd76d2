/*
 * Contract for writing a document's JSON snapshot and an error trace to disk, and for recording
 * one access-log entry from an AccessLogVO.
 */
package com.vellelia.scm.yigo.accesslog.filter.inf;

import com.vellelia.scm.yigo.accesslog.filter.vo.AccessLogVO;
import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * 
 * 接口：日志服务与日志文件保存。<br>
 * 
 *
 */
public interface IAccessLogService {
	
	public void saveDocumentFile(DefaultContext ctx, AccessLogVO vo) throws Throwable;
	
	public void saveErrorFile(AccessLogVO vo, Throwable ex) throws Throwable;
	
	public void saveAccessLog(final AccessLogVO vo) throws Throwable;

}
