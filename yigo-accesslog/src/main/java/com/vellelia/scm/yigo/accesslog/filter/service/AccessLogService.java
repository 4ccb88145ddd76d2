/*
 * Writes access-log files to disk and one row per entry to the YBS_AccessLog table, and reads the
 * form keys chosen for logging. Files go under the solution data directory in
 * YBS_AccessLog/<sign>/<yyyyMMdd>/, where the sign is the data key for document JSON and Error for
 * traces. saveDocumentFile fills the VO's JSON path, so it must run before saveAccessLog for that
 * path to reach the row. The form-key set lives in the YBS_AccessLog_Deploy cache, which
 * DeployCache also clears and refills.
 */
package com.vellelia.scm.yigo.accesslog.filter.service;

import com.vellelia.scm.yigo.accesslog.filter.inf.IAccessLogService;
import com.vellelia.scm.yigo.accesslog.filter.vo.AccessLogVO;
import com.vellelia.scm.yigo.extend.utils.SessionUtils;
import com.vellelia.scm.yigo.extend.utils.YigoRunnable;
import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.gitlab.summercattle.commons.exception.CommonException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 
 * 日志服务与日志文件保存的实现。<br>
 * 
 *
 */
public class AccessLogService implements IAccessLogService {
	
	/**
	 * 取得服务器的上传文件物理路径。
	 */
	public static String getFileUploadDirPath() throws CommonException {
		// The data path is read from the solution metadata inside a context supplied by
		// SessionUtils.
		String dirPath = SessionUtils.processWithContext(null, new YigoRunnable<String>() {
			@Override
			public String run(DefaultContext ctx) throws Throwable {
				return ctx.getVE().getMetaFactory().getSolution().getDataPath();
			}
		});
		// A blank data path falls back to <solution path>/Data; the trailing separator added below
		// lets callers append a relative path directly.
		if(StringUtils.isBlank(dirPath)) {
			dirPath = CoreSetting.getInstance().getSolutionPath()+ File.separator + "Data";
		}
		return dirPath + File.separator;
	}
	
	/**
	 * 取得上传分组的绝对路径, 包含操作时间部分路径。
	 */
	private static String getFileUploadAbsolutePath(String sign) throws CommonException {
		String dirPath = getFileUploadDirPath();
		String relativePath = _getReleatPathByDate(sign);
		// The folder name comes from the clock, so each call may point at a new day's folder,
		// created here on first use.
		File fileUpload = new File(dirPath + relativePath);
		if(!fileUpload.exists()) {
			fileUpload.mkdirs();
		}
		return dirPath + relativePath;
	}
	
	private static String _getReleatPathByDate(String sign){
		Date date = new Date(); //当前日期
		// Example: sign Error gives YBS_AccessLog/Error/<yyyyMMdd>/, each part ending in the
		// platform separator.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return "YBS_AccessLog"+ File.separator 
				+ sign + File.separator 
				+ sdf.format(date) + File.separator; //按标记和日期分目录存放
	}

	/**
	 * 保存JSON数据文件。
	 */
	@Override
	public void saveDocumentFile(DefaultContext ctx, AccessLogVO vo) throws Throwable {
		// All four checks must pass; otherwise nothing is written and the VO's JSON path keeps its
		// value, empty by default.
		if(vo.getDocOId() > -1 // 要求单据有OID
				&& !vo.getDataKey().isEmpty()  // 数据对象标识不为空
				&& null != ctx.getDocument()  // 单据内容存在
				&& !"Delete".equals(vo.getOptKey())  // 不是删除操作
				) { 
			// Example: OID 1001 at version 3 gives 1001-3.json; saving the same version again that
			// day overwrites the file.
			String fileName = vo.getDocOId() + "-" + vo.getDocVerId() + ".json";
			String fileSavePath = getFileUploadAbsolutePath(vo.getDataKey()) + fileName;
			//写入文件文件保存
			File file = new File(fileSavePath);
			String json = ctx.getDocument().toJSON().toString(2);
			FileUtils.write(file, json, "UTF-8");
			// Stores the relative path, not the absolute one, so the log row stays valid if the
			// data directory moves. It is cut from the path written (from its YBS_AccessLog/sign/
			// folder on), so both name the same day.
			vo.setDocJsonFilePath(fileSavePath.substring(
					fileSavePath.lastIndexOf("YBS_AccessLog" + File.separator + vo.getDataKey() + File.separator)));
		}
	}

	/**
	 * 保存错误日志文件。
	 */
	@Override
	public void saveErrorFile(AccessLogVO vo, Throwable ex) throws Throwable {
		// The file is named from the VO's errorFile value plus .log, and the same value without
		// .log goes into the ErrorFile column.
		String fileName = vo.getErrorFile() + ".log";
		File errFile = new File(getFileUploadAbsolutePath("Error")+ fileName);
		String err = ExceptionUtils.getRootCauseMessage(ex) + "\n\n" + ExceptionUtils.getStackTrace(ex);
		FileUtils.write(errFile, err, "UTF-8");
	}

	/**
	 * 记录日志到数据表。
	 */
	@Override
	public void saveAccessLog(final AccessLogVO vo) throws Throwable {
		SessionUtils.processWithContext(null, new YigoRunnable<String>() {
			@Override
			public String run(DefaultContext ctx) throws Throwable {
				// For Delete the stored version is one above the VO's, so 5 becomes 6; other
				// operations store it unchanged.
				int realDocVerId = vo.getDocVerId();
				if("Delete".equals(vo.getOptKey())) {
					realDocVerId = vo.getDocVerId() + 1; // 如果是删除操作那么在原基础上加一
				}
				// The 24 columns and 24 values are matched by position, so a column added or moved
				// must change both lists at the same place.
				ctx.getDBManager().execPrepareUpdate(
						"INSERT INTO YBS_AccessLog( "
						+ " OperatorID, OptTime, FormKey, FormCaption, "
						+ " OptType, OptKey, OptName, OptDesc, "
						+ " DataKey, DataName, DocOID, DocVERID, " 
						+ " DocNo, DocStatus, DocIsNew, "
						+ " Service, ServiceCmd, ServiceArgs, ServiceResult, "
						+ " DocJsonFile, ErrorFile, FormType, SysIdentity, OptIp"
						+ ") VALUES ( "
						+ " ?,?,?,?, "
						+ " ?,?,?,?, "
						+ " ?,?,?,?, "
						+ " ?,?,?, "
						+ " ?,?,?,?, "
						+ " ?,?,?,?,?"
						+ ")", 
					new Object[] { vo.getOperatorId(), vo.getOptTime(), vo.getFormKey(), vo.getFormCaption(),  
							vo.getOptType(), vo.getOptKey(), vo.getOptName(), vo.getOptDesc(), 
							vo.getDataKey(), vo.getDataName(), vo.getDocOId(), realDocVerId, 
							vo.getDocNo(), vo.getDocStatus(), vo.getDocIsNew(), 
							vo.getService(), vo.getServiceCmd(), vo.getServiceArgs(), vo.getServiceResult(), 
							vo.getDocJsonFilePath(), vo.getErrorFile(), vo.getFormType(), vo.getSysIdentity(), vo.getOptIp() 
				});
				return null;
			}
		});
	}

	public static Set<String> getDeployForm() throws CommonException {
		return SessionUtils.processWithContext(null, new YigoRunnable<Set<String>>() {
			@Override
			public Set<String> run(DefaultContext ctx) throws Throwable {
				ICache<String> cache = CacheFactory.getInstance().createCache("YBS_AccessLog_Deploy");
				// The table is read only while the cache is empty; if it has no rows the cache
				// stays empty and the query runs on every call.
				if(cache.getKeys().size() == 0) { // 没初始化，执行一次查询
					DataTable formData = ctx.getDBManager().execPrepareQuery("select OID,FormKey from YBS_AccessLog_Deploy", new Object[] {});
					formData.beforeFirst();
					while(formData.next()) {
						// Values hold the OID as text, while DeployCache stores empty strings;
						// only keys are returned, so callers see form keys either way.
						cache.put(formData.getString("FormKey"), TypeConvertor.toString(formData.getLong("OID")));
					}
				}
				return cache.getKeys();
			}}
		);
	}

}
