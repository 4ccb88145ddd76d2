/*
 * Serves the Base64Image service. The requested path is converted to forward slashes and joined
 * onto the client's solution Resource folder, and the request is rejected unless the canonical
 * file lies inside the real Resource folder. The request is then forwarded to the node mapped from
 * formKey, or to the default node when formKey is blank. Any failure from that node is returned as
 * an error JSON instead of being thrown.
 */
package com.vellelia.scm.cloud.yigo.frontend.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.vellelia.scm.yigo.frontend.utils.ProcessXSSUtil;
import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.spring.SpringContext;
import com.vellelia.scm.yigo.comm.CommUtils;
import com.vellelia.scm.yigo.comm.NodeMatchUtils;
import com.vellelia.scm.yigo.frontend.auth.SolutionProcess;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

@ServiceInterceptorInfo(serviceIds = { "Base64Image" })
public class Base64ImageInterceptor implements ServiceInterceptor {

	@Override
	public String process(String nodeName, JSONObject requestJson) throws CommonException {

		String path = null;
		String formKey = null;
		if (requestJson.containsKey("formKey")) {
			formKey = requestJson.getString("formKey");
		}

		if (requestJson.containsKey("path")) {
			path = requestJson.getString("path");
		}

		String lPath = path.replace("\\", "/");

		SolutionProcess solutionProcess = SpringContext.getBean(SolutionProcess.class);
		// Both the real and the relative solution paths are looked up by the request's clientID.
		String realSolutionPath = solutionProcess.getSolutionsPath(requestJson.getString("clientID"));
		String resourcePath = solutionProcess.getRelativeSoluthPath(requestJson.getString("clientID"))
				+ File.separator + "Resource";
		// The file is resolved under the relative resource path but checked against the real
		// solution's Resource folder; only that check gates the request.
		File file = new File(resourcePath + File.separator + lPath);
		try {
			// 判断path路径是否在solution的Resource路径下
			String filePath = file.getCanonicalPath().replaceAll("\\\\", "/");
			String resourcePathL = new File(realSolutionPath, "Resource").getCanonicalPath().replaceAll("\\\\", "/");
			// The trailing slash stops a sibling such as "ResourceX" from matching "Resource".
			String basePrefix = resourcePathL.endsWith("/") ? resourcePathL : resourcePathL + "/";
			// Accepts the folder itself or anything under it. With base "/s/Resource",
			// "/s/Resource/img/a.png" passes and "/s/Other/a.png" is rejected.
			if (!filePath.equals(resourcePathL) && !filePath.startsWith(basePrefix)) {
				throw new CommonException("文件读取路径非solution路径！");
			}
		} catch (IOException e) {
			// An I/O error during canonicalisation is reported with the same message as a path
			// outside the folder.
			throw new CommonException("文件读取路径非solution路径！", e);
		}

		String targetNodeName = null;
		if (StringUtils.isBlank(formKey)) {
			targetNodeName = CommUtils.getDefaultNodeName();
		} else {
			targetNodeName = NodeMatchUtils.getFormNode(formKey);
		}

		String result;
		try {
			result = CommUtils.getDataProcessHandler().process(targetNodeName, requestJson.toString());
		} catch (Exception e) {
			JSONObject errorJsonObj = new JSONObject();
			errorJsonObj.put("error_code", -1);
			errorJsonObj.put("error_info", ProcessXSSUtil.stripXss(e.getMessage()));
			result = errorJsonObj.toString();
		}
		return result;
	}
}
