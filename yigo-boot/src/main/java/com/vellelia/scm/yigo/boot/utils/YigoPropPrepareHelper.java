/*
 * Turns a list of resource locations into a fresh temp directory of files in which the ${...}
 * placeholders are filled in. prepare reads each existing resource as UTF-8 text keyed by its file
 * name. It then writes each one into a new directory from Files.createTempDirectory after
 * processFile substitutes its placeholders, and returns the directory's canonical path. Values
 * come from the static PropValueProcess, and names in the static variablePath get path
 * normalization; both fields are static, so all callers share whatever was set last.
 */
package com.vellelia.scm.yigo.boot.utils;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.utils.auxiliary.StringTemplate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.unbescape.properties.PropertiesEscape;
import org.unbescape.xml.XmlEscape;

/**
 * 亿格属性文件准备方案
 */
public class YigoPropPrepareHelper {
	
	/**
	 * 属性文件
	 */
	private static final String FILE_EXT_PROPERTIES = ".properties";
	
	/**
	 * xml文件
	 */
	private static final String FILE_EXT_XML = ".xml";
	
	
	/**
	 * 属性值获取途径
	 */
	private static PropValueProcess process;
	
	/**
	 * 设置提供属性方处理器
	 */
	public static void setPropValueProcess(PropValueProcess process) {
		YigoPropPrepareHelper.process = process;
	}
	
	/**
	 * 变量中的路径，在读取后需要把转义符号处理一下
	 */
	private static List<String> variablePath;
	
	/**
	 * 设置变量中的路径，在读取后需要把转义符号处理一下
	 */
	public static void setVariablePath(List<String> variablePath) {
		YigoPropPrepareHelper.variablePath = variablePath;
	}


	/**
	 * 准备yigo所需的属性文件
	 * @param resources yigo所需的属性文件集合，资源的地址 (如："classpath:META-INF/yigo/core/core.properties")
	 * @return 文件目录地址
	 */
	public static String prepare(ResourceLoader loader, List<String> resources) throws CommonException {
		Map<String, String> props = readResources(loader, resources);
		File filePath = buildYigoProperties(props);
		try {
			return filePath.getCanonicalPath();
		} catch (IOException e) {
			throw CommonException.wrap(e);
		}
	}
	
	/**
	 * 读取资源
	 * @param resources 资源的地址 (如："classpath:META-INF/yigo/core/core.properties")
	 * @return Map<String, String> <文件名字， 文件内容> （key：文件名字， 如 core.properties）
	 */
	private static Map<String, String> readResources(ResourceLoader loader, List<String> resources)throws CommonException {
		Map<String, String> props = new HashMap<>();
		for(String resource : resources){
			Resource res = loader.getResource(resource);
			// Missing resources are skipped without error, so the directory holds only files that
			// exist.
			if(null != res && res.exists()){
				String fileName = res.getFilename();
				// A location with no file part cannot be named on disk, so it fails the whole
				// call.
				if(StringUtils.isBlank(fileName)){
					throw new CommonException("资源'" + resource + "'无法得到文件名");
				}
				try (InputStream is = res.getInputStream()){
					// Keyed by file name only, so two locations ending in the same name, such as
					// two core.properties, leave only the later one in the list.
					props.put(fileName, IOUtils.toString(is, "UTF-8"));
				} catch (IOException e) {
					throw CommonException.wrap(e);
				}
			}
		}
		return props;
	}
	
	
	/**
	 * 构建yigo的properties文件
	 * @return 文件目录地址
	 */
	private static File buildYigoProperties(Map<String, String> props)throws CommonException {
		File tmpPath;
		try {
			// A new directory on each call; uniqueness comes from createTempDirectory, and the
			// timestamp only labels the prefix.
			tmpPath = Files.createTempDirectory("yigo-"+Long.toString(System.currentTimeMillis())).toFile();
		} catch (IOException e) {
			throw CommonException.wrap(e);
		}
		Iterator<String> iterator = props.keySet().iterator();
		while(iterator.hasNext()){
			String fileName = iterator.next();
			String content = processFile(fileName, props.get(fileName));
			File tmpFile = new File(tmpPath, fileName);
			try {
				FileUtils.writeStringToFile(tmpFile, content, "UTF-8");
			} catch (IOException e) {
				throw CommonException.wrap(e);
			}
		}
		return tmpPath;
	}
	
	/**
	 * 处理文件中变量的内容
	 */
	private static String processFile(String fileName, String content)throws CommonException{
		// Empty or null content becomes an empty file; with no process set, content is copied
		// unchanged and its placeholders remain.
		if(StringUtils.isEmpty(content)){
			return "";
		}else if(null == process){
			return content;
		}
		// The regex captures the text between "${" and the first "}", e.g. "${db.url}" gives
		// db.url.
		StringTemplate st = new StringTemplate(content, "\\$\\{([^\\}]*)\\}"); 
		String[] variables = st.getVariables();
		for (int i = 0; i < variables.length; i++) {
			String variable = variables[i];
			String value = process.getValue(variable);
			//文件路径中可能有\\或\放在字符串模板/文件路径等特殊情况下,替换为/即可
			if(variablePath.contains(variable) && StringUtils.isNotBlank(value)){
				try{
					File f = new File(value);
					// toURI makes the path absolute, so relative "a/../b" with working directory
					// /app becomes "/app/b" after normalize.
					Path p = Paths.get(f.toURI());
					value = p.normalize().toString();
				}catch (Exception e){
					//不处理
				}
				// A failure above leaves the raw value, which still gets this step: each single
				// backslash becomes "/", e.g. "C:\tmp\x" becomes "C:/tmp/x".
				value = value.replaceAll("\\\\", "/");
			}
            // Escaping runs after path handling and only for non-blank values; files with other
            // extensions get the raw value.
            if(fileName.endsWith(FILE_EXT_PROPERTIES)){
            	if(StringUtils.isNotBlank(value)){
                	value = PropertiesEscape.escapePropertiesValue(value);
            	}
            }else if(fileName.endsWith(FILE_EXT_XML)){
        		if(StringUtils.isNotBlank(value)){
        			// XML 1.1 escaping, e.g. "&" becomes "&amp;", so the value cannot break the
        			// markup around it.
        			value = XmlEscape.escapeXml11(value);
        		}
            }
            st.setVariable(variable, value);
		}
        return st.getParseResult();
	}

	

}
