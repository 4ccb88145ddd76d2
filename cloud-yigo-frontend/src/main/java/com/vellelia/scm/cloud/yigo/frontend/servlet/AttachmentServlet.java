/*
 * Extends the generic service servlet to handle file upload and download. For multipart requests,
 * preparedRequest copies form fields into the request JSON. It also turns each uploaded file into
 * an entry of a "transferFiles" array, GZip-compressed and URL-safe Base64 encoded, which the
 * inherited process then forwards. For other requests, process either hands download, delete and
 * export services to the parent or reads a file through a TransferHandle implementation found by
 * class lookup, deletes it and streams it back. processResponse turns DownloadAttachment and
 * ExportFile results, parsed as FileInfo JSON, into a binary attachment and passes everything else
 * to the parent.
 */
package com.vellelia.scm.cloud.yigo.frontend.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.yigo.frontend.utils.ProcessXSSUtil;
import com.vellelia.scm.cloud.yigo.frontend.utils.ProtectUtils;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.auxiliary.CompressUtils;
import com.vellelia.scm.eapp.utils.reflect.ClassUtils;
import com.vellelia.scm.yigo.transfer.FileInfo;
import com.vellelia.scm.yigo.transfer.TransferHandle;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 附件上传及下载相关操作处理Servlet
 */
public class AttachmentServlet extends ServiceServlet {
	private static final long serialVersionUID = 1L;
	private final static Logger logger = LoggerFactory.getLogger(AttachmentServlet.class);

	@SuppressWarnings("unchecked")
	@Override
	protected void preparedRequest(JSONObject requestJson, HttpServletRequest request, HttpServletResponse response)
			throws Throwable {
		// The parent fills plain parameters and yigoData first, so any multipart field with the
		// same name put below overwrites those values.
		super.preparedRequest(requestJson, request, response);

		if (ServletFileUpload.isMultipartContent(request)) {
			DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
			ServletFileUpload servletFileUpload = new ServletFileUpload(diskFileItemFactory);
			List<FileItem> fileItems = servletFileUpload.parseRequest(request);
			List<FileInfo> fileInfos = new Vector<>();

			for (FileItem fileItem : fileItems) {
				// Field values are read as UTF-8; only a field named "path", in any letter case,
				// is URL-decoded once more, e.g. "a%2Fb" becomes "a/b".
				if (fileItem.isFormField()) {// 普通文本
					String key = fileItem.getFieldName();
					String value = fileItem.getString("UTF-8");

					if (key.equalsIgnoreCase("path")) {
						value = URLDecoder.decode(value, "UTF-8");
					}

					requestJson.put(key, value);
				} else { // 文件输入流
					// The client-side directory part is removed before XSS stripping, so the
					// suffix and leading-dot checks see only the bare name.
					String fileName = ProcessXSSUtil.stripXss(getFileName(fileItem.getName()));

					// 校验文件上传后缀是否合规
					if (!ProtectUtils.allowSuffix(fileName)) {
						throw new CommonException("不支持该类型的文件上传，请重新上传！");
					}

					// 拒绝以.符号开头的文件名
					if (fileName.trim().startsWith(".")) {
						throw new CommonException("文件名不合规，请重新上传！");
					}
					FileInfo fileInfo = new FileInfo(fileName, fileItem.get());
					fileInfos.add(fileInfo);
				}
				// Releases the item's temporary storage once its bytes or value have been copied
				// out.
				fileItem.delete();
			}

			// "transferFiles" is added only when at least one file arrived; each entry holds the
			// name and the GZip bytes as unpadded URL-safe Base64.
			if (fileInfos.size() > 0) {
				JSONArray fileArray = new JSONArray();
				for (FileInfo fileInfo : fileInfos) {
					JSONObject fileJson = new JSONObject();
					fileJson.put("fileName", fileInfo.getFileName());
					fileJson.put("data",
							Base64.encodeBase64URLSafeString(CompressUtils.compressGZip(fileInfo.getFileBytes())));
					fileArray.add(fileJson);
				}

				requestJson.put("transferFiles", fileArray);
			}
		}
	}

	@Override
	protected void process(String nodeName, JSONObject requestJson, HttpServletRequest request,
			HttpServletResponse response) throws Throwable {
		// Multipart requests already carry their files in the JSON, so they take the normal
		// forwarding path.
		if (ServletFileUpload.isMultipartContent(request)) {
			super.process(nodeName, requestJson, request, response);
		} else {
			logger.info("请求json数据：" + requestJson);

			String service = requestJson.getString("service");
			// These three services go through the parent pipeline; processResponse recognises
			// ExportFile only when a cmd was given, since it matches the prefix "ExportFile/".
			if ("DownloadAttachment".equals(service)
					|| "DeleteAttachment".equals(service)
					|| "ExportFile".equals(service)) {
				super.process(nodeName, requestJson, request, response);
			} else {
				// Any other non-multipart service reads the file directly from the TransferHandle
				// subtype; if none is found, a CommonException is thrown.
				Class<TransferHandle> transferHandleClass = ClassUtils.getSubTypesOfByLoadLevel(TransferHandle.class);
				if (null == transferHandleClass) {
					throw new CommonException("交换数据处理类为空");
				}

				TransferHandle transferHandle = ClassUtils.instance(transferHandleClass);
				String filePath = requestJson.getString("filePath");
				String fileName = requestJson.getString("fileName");

				// The whole file is held in memory and deleted on the handle side before any byte
				// is written to the response.
				byte[] bytes = transferHandle.downloadFile(filePath, fileName);

				// 删除文件
				transferHandle.deleteFile(filePath, fileName);

				// 下载文件
				response.setContentType("application/octet-stream");
				response.setHeader("filename", URLEncoder.encode(fileName, "UTF-8"));
				// A missing user-agent becomes an empty string, so toLowerCase never sees null.
				String userAgent = StringUtils.defaultString(request.getHeader("user-agent")).toLowerCase();
				String file;
				// Matching agents get a percent-encoded name with "+" turned into "%20", e.g. "my
				// file.txt" becomes "my%20file.txt"; others get the UTF-8 bytes reinterpreted as
				// ISO-8859-1, so the header carries the raw UTF-8 bytes.
				if (userAgent.contains("msie") || userAgent.contains("like gecko")) {
					file = URLEncoder.encode(fileName, "UTF-8");
					file = file.replaceAll("\\+", "%20");// 处理空格变"+"的问题
				} else {
					file = new String(fileName.getBytes("UTF-8"), "iso-8859-1");
				}
				response.setHeader("Content-Disposition", "attachment;filename=" + file);

				try (ServletOutputStream sos = response.getOutputStream()) {
					sos.write(bytes);
					sos.flush();
				}
			}
		}
	}

	@Override
	protected void processResponse(HttpServletRequest request, HttpServletResponse response, String serviceCmd,
			JSONObject requestJson, String result) throws IOException {
		// The result must be FileInfo JSON carrying the file name and bytes; the bytes are written
		// as the body instead of the text result.
		if ("DownloadAttachment".equals(serviceCmd)
				|| serviceCmd.startsWith("ExportFile/")) {
			FileInfo fileInfo = JSON.parseObject(result, FileInfo.class);
			String fileName = fileInfo.getFileName();

			response.setContentType("application/octet-stream");
			response.setHeader("filename", URLEncoder.encode(fileName, "UTF-8"));
			String userAgent = StringUtils.defaultString(request.getHeader("user-agent")).toLowerCase();
			String file;
			if (userAgent.contains("msie") || userAgent.contains("like gecko")) {
				file = URLEncoder.encode(fileName, "UTF-8");
				file = file.replaceAll("\\+", "%20");// 处理空格变"+"的问题
			} else {
				file = new String(fileName.getBytes("UTF-8"), "iso-8859-1");
			}
			response.setHeader("Content-Disposition", "attachment;filename=" + file);

			try (ServletOutputStream sos = response.getOutputStream()) {
				sos.write(fileInfo.getFileBytes());
				sos.flush();
			}
		} else {
			// Other services get the text result with this servlet's content type.
			super.processResponse(request, response, serviceCmd, requestJson, result);
		}
	}

	/**
	 * A backslash takes priority over a slash, e.g. "C:\dir\a.txt" gives "a.txt", "dir/b.png"
	 * gives "b.png", "a\b/c" gives "b/c"; null or empty gives "".
	 */
	private String getFileName(String path) {
		if (null == path || path.isEmpty()) {
			return "";
		}

		int index = path.lastIndexOf("\\");
		if (index == -1) {
			index = path.lastIndexOf("/");
		}

		return (index != -1) ? path.substring(index + 1) : path;
	}

	/**
	 * Used both for normal text results and for the JSON error body written by doGet.
	 */
	@Override
	protected String getResponseContentType() {
		return "text/html;charset=UTF-8";
	}
}
