/*
 * Serves an Android app download area under /app: a QR code pointing to /app/page, that page,
 * package downloads and an update query. Package data comes from APP_INFO.xml in the configured
 * directory. Each download or query first calls init, which rereads the file only when its
 * modification time has changed and rebuilds the shared appInfos list under that list's lock.
 * Entries point to older ones through previousId, and getLatestAppInfo follows those links forward
 * to the newest build.
 */
package com.vellelia.scm.yigo.frontend.controller;

import com.vellelia.scm.yigo.frontend.configure.FrontendSimpleAppProperties;
import com.gitlab.summercattle.commons.exception.CommonRuntimeException;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;
import com.gitlab.summercattle.commons.resp.Response;
import com.gitlab.summercattle.commons.utils.auxiliary.BarcodeUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.Dom4jUtils;
import com.gitlab.summercattle.commons.utils.auxiliary.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkMeta;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ConditionalOnProperty(prefix = FrontendSimpleAppProperties.PREFIX, name = "enabled", havingValue = "true", matchIfMissing = false)
@RequestMapping("/app")
public class AppController {
	/**
	 * Used both for the image writer and for the image/png content type.
	 */
	private static final String QR_IMAGE_FORMAT = "png";
	
	private static final String PACKAGE_NAME = "packageName";
	
	private static final String VERSION = "version";
	
	private static final String PATCH = "patch";
		
	private static final Logger logger = LoggerFactory.getLogger(AppController.class);
	
	@Autowired
	private FrontendSimpleAppProperties frontendAppProperties;
	
	/**
	 * Synchronized list, cleared and refilled on reload; requests read it under its lock.
	 */
	private List<AppInfo> appInfos = new Vector<>();
	
	/**
	 * Modification time of APP_INFO.xml at the last load; 0 before the first load and after a
	 * failed one, so the next call reads.
	 */
	private long lastModified;
	
	/**
	 * Reloads only when filePath is an existing directory holding APP_INFO.xml whose time differs
	 * from the last load; otherwise the current list stays as it is.
	 */
	public void init() {
		String filePath = frontendAppProperties.getFilePath();
		File fileDirectory = new File(filePath);
		if (fileDirectory.exists() && fileDirectory.isDirectory()) {
			File infoFile = new File(fileDirectory, "APP_INFO.xml");
			// reload only when the info file has changed since the last read
			if (infoFile.exists() && (infoFile.lastModified() != lastModified)) {
				// Readers in getAppInfos take the same lock, so they never see a list that is
				// still being rebuilt.
				synchronized (appInfos) {
					lastModified = infoFile.lastModified();
					appInfos.clear();
					try (FileInputStream fis = new FileInputStream(infoFile);) {
						Document document = Dom4jUtils.getDocument(fis);
						Element rootElement = document.getRootElement();
						// A root element other than AppData leaves the list empty.
						if (rootElement.getName().equals("AppData")) {
							readAppinfo(filePath, rootElement.elements("App"));
						}
					} catch (Throwable e) {
						logger.error(e.getMessage(), e);
						// Entries added before the failure stay in the list until the retry clears
						// it.
						lastModified = 0;
					}
				}
			}
		}
	}
	
	/**
	 * Converts App elements into entries. It silently skips any element with a blank Id or File.
	 * It skips with a warning any element whose File is missing, whose Id was already loaded (the
	 * first one wins), or whose PreviousId names no earlier entry. The predecessor lookup sees
	 * only earlier entries, so a predecessor must come before its successor in the file, and the
	 * version links can never form a cycle.
	 */
	private void readAppinfo(String filePath, List<Element> elements) throws IOException {
		for (Element element : elements) {
			String id = element.elementText("Id");
			String previousId = element.elementText("PreviousId");
			String fileStr = element.elementText("File");
			String patchFileStr = element.elementText("PatchFile");
			if (StringUtils.isNotBlank(id) && StringUtils.isNotBlank(fileStr)) {
				File file = new File(filePath, fileStr);
				if (!file.exists()) {
					logger.warn("版本id值'" + id + "'的文件'" + fileStr + "'不存在");
					continue;
				}
				// A missing patch file is dropped and the entry is kept without a patch.
				if (StringUtils.isNotBlank(patchFileStr)) {
					File patchFile = new File(filePath, patchFileStr);
					if (!patchFile.exists()) {
						patchFileStr = null;
					}
				}
				boolean idExist = this.appInfos.stream().anyMatch(p -> p.getId().equals(id));
				if (idExist) {
					logger.warn("版本id值'" + id + "'有重复");
					continue;
				}
				if (StringUtils.isNotBlank(previousId)) {
					boolean match = this.appInfos.stream().anyMatch(p -> p.getId().equals(previousId));
					if (!match) {
						logger.warn("版本id值'" + id + "'的父版本id值'" + previousId + "'不存在");
						continue;
					}
				}
				AppInfo appInfo = new AppInfo();
				appInfo.setId(id);
				appInfo.setPreviousId(previousId);
				appInfo.setFile(fileStr);
				appInfo.setPatchFile(patchFileStr);
				// Package name and version come from the APK itself; version is the version code
				// as text. A parse error aborts the rest of the load in init.
				try (ApkFile apkFile = new ApkFile(file);) {
					ApkMeta apkMeta = apkFile.getApkMeta();
					appInfo.setPackageName(apkMeta.getPackageName());
					appInfo.setVersion(String.valueOf(apkMeta.getVersionCode()));
				}
				this.appInfos.add(appInfo);
			}
		}
	}
	
	@GetMapping("/qr")
	public void qr(HttpServletRequest request, HttpServletResponse response) {
		String url = request.getHeader("Origin");
		if (StringUtils.isBlank(url)) {
			url = request.getHeader("Referer");
		}
		if (StringUtils.isBlank(url)) {
			url = request.getRequestURL().toString();
		}
		int pos = url.indexOf("/app/qr");
		if (pos >= 0) {
			url = url.substring(0, pos);
		}
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		url += "/app/page";
		try (OutputStream os = response.getOutputStream()) {
			response.setContentType("image/" + QR_IMAGE_FORMAT);
			BarcodeUtils.createQR(os, url, 200, 200, 1, null, null, null, null, QR_IMAGE_FORMAT);
			os.flush();
		} catch (IOException e) {
			throw ExceptionWrapUtils.wrapRuntime(e);
		}
	}
	
	@GetMapping("/page")
	public String page() throws IOException {
		return frontendAppProperties.getPageHtml();
	}
	
	/**
	 * Without a version, it starts from the package's first entry in file order and sends its
	 * newest successor, or that entry itself if there is none. With a version, it picks an entry
	 * whose version code matches and sends its newest successor; if that entry has none, the
	 * result is 404. patch=true sends the patch file instead.
	 */
	@GetMapping("/download")
	public void download(@RequestParam(PACKAGE_NAME) String packageName, @RequestParam(name = VERSION, required = false) String version, @RequestParam(name = PATCH, required = false, defaultValue = "false") Boolean patch, HttpServletRequest request, HttpServletResponse response) {
		List<AppInfo> appInfos = getAppInfos(packageName);
		if (appInfos.size() > 0) {
			AppInfo appInfo;
			if (StringUtils.isBlank(version)) {
				appInfo = getLatestAppInfo(appInfos, appInfos.get(0));
				if (appInfo == null) {
					appInfo = appInfos.get(0);
				}
			} else {
				appInfo = appInfos.stream().filter(p -> p.getVersion().equals(version)).findAny().orElse(null);
				if (appInfo != null) {
					appInfo = this.getLatestAppInfo(appInfos, appInfo);
				}
			}
			if (appInfo != null) {
				String file = (patch ? appInfo.getPatchFile() : appInfo.getFile());
				// For example, a patch request on an entry whose patch file was dropped ends here
				// rather than in 404.
				if (StringUtils.isBlank(file)) {
					throw new CommonRuntimeException("没有可下载的文件");
				}
				File appFile = new File(frontendAppProperties.getFilePath(), file);
				byte[] bytes;
				try (FileInputStream fis = new FileInputStream(appFile);) {
					// The whole file is buffered so that Content-Length can be set from its size.
					bytes = StreamUtils.inputStream2Bytes(fis);
				} catch (Throwable e) {
					throw ExceptionWrapUtils.wrapRuntime(e);
				}
				String userAgent = StringUtils.defaultString(request.getHeader("user-agent")).toLowerCase();
				String fileName;
				try {
					// For these agents, a name such as my app.apk becomes my%20app.apk. Other
					// agents get the UTF-8 bytes reread as ISO-8859-1, so the header carries the
					// raw UTF-8 bytes.
					if (userAgent.contains("msie") || userAgent.contains("like gecko")) {
						fileName = URLEncoder.encode(file, "UTF-8");
						fileName = fileName.replaceAll("\\+", "%20");
					} else {
						fileName = new String(file.getBytes("UTF-8"), "iso-8859-1");
					}
				} catch (UnsupportedEncodingException e) {
					throw ExceptionWrapUtils.wrapRuntime(e);
				}
				if (fileName.endsWith(".apk")) {
					response.setContentType("application/vnd.android.package-archive");
				}
				response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
				response.setHeader("Content-Length", String.valueOf(bytes.length));
				try (ServletOutputStream sos = response.getOutputStream()) {
					sos.write(bytes);
					sos.flush();
				} catch (IOException e) {
					throw ExceptionWrapUtils.wrapRuntime(e);
				}
				return;
			}
		}
		// Reached when the package has no entries or no entry was chosen.
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}
	
	// follows the chain of successor versions and returns the last one, or null if there is none
	private AppInfo getLatestAppInfo(List<AppInfo> appInfos, AppInfo appInfo) {
		// If several entries name this one as their predecessor, findAny picks one of them. The
		// recursion goes as deep as the chain is long. For example, with a, b (previous a) and c
		// (previous b), a and b both give c, and c gives null.
		AppInfo matchAppInfo = appInfos.stream().filter(p -> p.getPackageName().equals(appInfo.getPackageName()) && appInfo.getId().equals(p.getPreviousId())).findAny().orElse(null);
		if (matchAppInfo != null) {
			AppInfo latestAppInfo = this.getLatestAppInfo(appInfos, matchAppInfo);
			if (latestAppInfo == null) {
				return matchAppInfo;
			}
			return latestAppInfo;
		}
		return null;
	}
	
	/**
	 * No entry with the given version code, or no successor of it, yields null data with a
	 * message.
	 */
	@GetMapping("/query")
	@ResponseBody
	public Response<Map<String, Object>> query(@RequestParam(PACKAGE_NAME) String packageName, @RequestParam(VERSION) String version) {
		List<AppInfo> appInfos = getAppInfos(packageName);
		if (appInfos.size() > 0) {
			AppInfo appInfo = null;
			AppInfo cAppInfo = appInfos.stream().filter(p -> p.getVersion().equals(version)).findAny().orElse(null);
			if (cAppInfo != null) {
				appInfo = this.getLatestAppInfo(appInfos, cAppInfo);
			}
			if (appInfo != null) {
				Map<String, Object> dataMap = new HashMap<>();
				// Example: with a, b (previous a) and c (previous b), querying b finds c, and
				// patch depends on c having a patch file; querying a also finds c, but patch is
				// false because c's predecessor is b. previousId is non-null here because the
				// newest build was found through it.
				boolean patch = (appInfo.getPreviousId().equals(cAppInfo.getId()) && StringUtils.isNotBlank(appInfo.getPatchFile()));
				dataMap.put("patch", patch);
				if (patch) {
					// The MD5 is taken over the newest build's full file, not over its patch file.
					File file = new File(frontendAppProperties.getFilePath(), appInfo.getFile());
					try (FileInputStream fis = new FileInputStream(file);) {
						dataMap.put("md5", DigestUtils.md5Hex(fis));
					} catch (Throwable e) {
						throw ExceptionWrapUtils.wrapRuntime(e);
					}
				}
				return new Response<>(dataMap);
			}
		}
		return new Response<>(null, "没有可更新的版本");
	}
	
	/**
	 * Copies the matches into a new list, so callers can use it without holding the lock.
	 */
	private List<AppInfo> getAppInfos(String packageName) {
		this.init();
		
		synchronized (appInfos) {
			return this.appInfos.stream().filter(p -> p.getPackageName().equals(packageName)).collect(Collectors.toList());
		}
	}
}
