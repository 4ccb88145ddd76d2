/*
 * Extends the base service servlet with attachment handling in both directions. On the way in,
 * preparedRequest copies a Range header and the fields of a multipart body into the request JSON.
 * Each uploaded file becomes a fileName plus gzip-compressed, URL-safe Base64 data entry. For the
 * UploadAttachment service, file names are checked against the suffix allow-list and, when one is
 * set, against the AttachmentCheckHandler. On the way out, processResponse hands non-file
 * responses to the base class; otherwise it decodes the same gzip-Base64 payload and writes raw
 * bytes with image, download and range headers.
 */
package com.vellelia.scm.yigo.frontend.servlet;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.vellelia.scm.yigo.api.attachment.AttachmentCheckHandler;
import com.vellelia.scm.yigo.api.response.ServiceProcessResponse;
import com.vellelia.scm.yigo.exchange.service.ServiceProcess;
import com.vellelia.scm.yigo.frontend.interceptor.ServiceInterceptorProvider;
import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang3.StringUtils;

public class AttachmentServlet extends ServiceServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Suffixes without the leading dot, split from a semicolon-separated list and compared
	 * case-insensitively by allowSuffix.
	 */
	private String[] allowFileSuffixs;
	
	/**
	 * May be null, in which case uploads are checked by suffix only.
	 */
	private AttachmentCheckHandler attachmentCheckHandler;
	
	public AttachmentServlet(String allowFileSuffix, ServiceProcess serviceProcess,
			ServiceInterceptorProvider serviceInterceptorProvider, AttachmentCheckHandler attachmentCheckHandler) {
		super(serviceProcess, serviceInterceptorProvider);
		this.attachmentCheckHandler = attachmentCheckHandler;
		String tAllowFileSuffix = allowFileSuffix;
		// A null, empty or blank setting falls back to the built-in list below rather than
		// allowing nothing.
		if (StringUtils.isBlank(tAllowFileSuffix)) {
			tAllowFileSuffix = "7z;doc;docx;pdf;bmp;jpg;jpeg;gif;psd;png;xlsx;xls;ppt;pptx;rar;zip;dot;dotx;wps;wpt;txt;xps;xlsm;et;tif;docm";
		}
		// Adjacent separators count as one, so "pdf;;png" gives two suffixes.
		this.allowFileSuffixs = StringUtils.splitByWholeSeparator(tAllowFileSuffix, ";");
	}

	@Override
	protected void preparedRequest(JSONObject requestJson, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		super.preparedRequest(requestJson, request, response);
		// The raw Range header is forwarded under the key range; processResponse reads the header
		// again to pick the status.
		String range = request.getHeader("Range");
		if (StringUtils.isNotBlank(range)) {
			requestJson.put("range", range);
		}
		if (ServletFileUpload.isMultipartContent(request)) {
			DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
			ServletFileUpload servletFileUpload = new ServletFileUpload(diskFileItemFactory);
			// Parts are parsed through a DiskFileItemFactory with default settings, so large parts
			// may be buffered to temporary files.
			List<FileItem> fileItems = servletFileUpload.parseRequest(request);
			JSONArray attachmentFiles = new JSONArray();
			for (FileItem fileItem : fileItems) {
				if (fileItem.isFormField()) {
					String key = fileItem.getFieldName();
					String value = fileItem.getString("UTF-8");
					// Only the path field is URL-decoded a second time; other values are kept as
					// sent, and a field whose key already exists replaces that entry.
					if (key.equalsIgnoreCase("path")) {
						value = URLDecoder.decode(value, "UTF-8");
					}
					requestJson.put(key, value);
				} else {
					String fileName = this.getFileName(fileItem.getName());
					byte[] bytes = fileItem.get();
					JSONObject attachmentFile = new JSONObject();
					attachmentFile.put("fileName", fileName);
					// Files are gzip-compressed and URL-safe Base64 encoded to fit into a JSON
					// string; the upload check reverses both steps to see the original bytes.
					attachmentFile.put("data", Base64.encodeBase64URLSafeString(CompressUtils.compress("gz", bytes)));
					attachmentFiles.add(attachmentFile);
				}
				// Deleting each item removes any temporary file the factory wrote; its content is
				// already copied into the JSON.
				fileItem.delete();
			}
			// Without file parts no attachmentFiles key is added and no suffix check runs.
			if (attachmentFiles.size() > 0) {
				String service = requestJson.getString("service");
				String cmd = requestJson.getString("cmd");
				// service must be present in the request JSON here, since equals is called on it.
				// Files for other services are forwarded without checks.
				if (service.equals("UploadAttachment")) {
					// For ordinary uploads each file is checked by its own name and decoded
					// content; one failing file aborts the whole request.
					if (!"UploadLargeAttachmentChunk".equals(cmd)) {
						for (int i = 0; i < attachmentFiles.size(); i++) {
							JSONObject attachmentFile = attachmentFiles.getJSONObject(i);
							String fileName = attachmentFile.getString("fileName");
							if (!this.allowSuffix(fileName)) {
								throw new CommonException("不支持该类型的文件上传，请重新上传！");
							}
							byte[] bytes = CompressUtils.decompress("gz", Base64.decodeBase64(attachmentFile.getString("data")));
							if (this.attachmentCheckHandler != null) {
								this.attachmentCheckHandler.check(fileName, bytes);
							}
						}
					} else {
						// Chunks of a large upload are only checked by the declared file name
						String fileName = requestJson.getString("fileName");
						// Neither the part names nor the AttachmentCheckHandler are consulted for
						// a chunk.
						if (!this.allowSuffix(fileName)) {
							throw new CommonException("不支持该类型的文件上传，请重新上传！");
						}
					}
				}
				requestJson.put("attachmentFiles", attachmentFiles);
			}
		}
	}
	
	@Override
	protected void processResponse(HttpServletRequest request, HttpServletResponse response, String serviceCmd, JSONObject requestJson, ServiceProcessResponse serviceProcessResponse) throws Throwable {
		// Only file responses are decoded and streamed here.
		if (!serviceProcessResponse.isFile()) {
			super.processResponse(request, response, serviceCmd, requestJson, serviceProcessResponse);
		} else {
			// decodeBase64 also accepts the URL-safe alphabet used on upload.
			JSONObject resultJson = JSON.parseObject(serviceProcessResponse.getResponse());
			byte[] bytes = CompressUtils.decompress("gz", Base64.decodeBase64(resultJson.getString("data")));
			// Images get image/<format> and no download headers; for example, format png gives
			// image/png.
			if (resultJson.getBooleanValue("isImage")) {
				String format = resultJson.getString("format");
				if (StringUtils.isBlank(format)) {
					throw new CommonException("图片格式为空");
				}
				response.setContentType("image/" + format);
			} else {
				boolean useRange = resultJson.getBooleanValue("range", false);
				String fileName = resultJson.getString("fileName");
				// URLEncoder turns spaces into +, which is replaced by %20, so "a b.pdf" becomes
				// a%20b.pdf in both headers.
				String headerFileName = URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20");
				response.setContentType("application/octet-stream");
				response.setHeader("filename", headerFileName);
				if (resultJson.containsKey("checkCode")) {
					response.setHeader("checkCode", resultJson.getString("checkCode"));
				}
				response.setHeader("Content-Disposition", "attachment;filename=" + headerFileName);
				if (useRange) {
					Long contentLength = resultJson.getLong("contentLength");
					String contentRange = resultJson.getString("contentRange");
					String range = request.getHeader("Range");
					response.setHeader("Accept-Ranges", "bytes");
					// With a Range header the status is 206 for a positive contentLength and 416
					// otherwise; without one the default status stays.
					if (StringUtils.isNotBlank(range)) {
						if (contentLength != null && contentLength > 0) {
							response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
						} else {
							response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
						}
					}
					// Content-Length is set only for a positive value, while Content-Range is set
					// whenever range mode is on.
					if (contentLength != null && contentLength > 0) {
						response.setHeader("Content-Length", contentLength.toString());
					}
					response.setHeader("Content-Range", contentRange);
				}
			}
			// try-with-resources closes the output stream after writing, for images and downloads
			// alike.
			try (ServletOutputStream sos = response.getOutputStream()) {
				sos.write(bytes);
				sos.flush();
			}
		}
	}
	
	@Override
	protected String getResponseContentType() {
		return "text/html;charset=UTF-8";
	}
	
	private String getFileName(String path) {
		// A part without a name yields an empty file name, which then fails every suffix check.
		if (path == null || path.isEmpty()) {
			return "";
		}
		// Backslash is searched first, so C:\docs\a.pdf gives a.pdf, and dir/b.txt gives b.txt.
		int index = path.lastIndexOf("\\");
		if (index == -1) {
			index = path.lastIndexOf("/");
		}
		if (index != -1) {
			return path.substring(index + 1);
		}
		return path;
	}
	
	private boolean allowSuffix(String fileName) {
		boolean can = false;
		for (String suffix : this.allowFileSuffixs) {
			// Matching needs the dot, so with suffix pdf the name report.PDF passes but reportpdf
			// does not; an empty suffix array lets no file through.
			if (fileName.toLowerCase().endsWith("." + suffix.toLowerCase())) {
				can = true;
				break;
			}
		}
		return can;
	}

}
