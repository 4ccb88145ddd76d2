/*
 * Reads the Spring environment to drive YigoPropPrepareHelper. It first stores in the helper's
 * static state the names of path-valued variables and a value source backed by env.getProperty,
 * then passes the resource location list, with the context acting as ResourceLoader, to
 * YigoPropPrepareHelper.prepare and returns the directory path that call produces. Both setters
 * must run before prepare, because processFile reads both fields.
 */
package com.vellelia.scm.yigo.boot.utils;

import com.vellelia.scm.eapp.exception.CommonException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 创建yigo的属性文件
 */
public class YigoPropPrepare {
	
	/**
	 * 属性文件（包括：*.properties, *.xml）
	 */
	private static final String PROPS_RESOURCES = "yigo.props-prepare.resources";
	
	/**
	 * 变量中的路径，在读取后需要把转义符号处理一下
	 */
	private static final String PROPS_VARIABLE_PATH = "yigo.props-prepare.variable.path";
	public static String prepare(ConfigurableApplicationContext ctx)throws CommonException {
		ConfigurableEnvironment env = ctx.getEnvironment();
		List<String> variablePath = readList(env, PROPS_VARIABLE_PATH);
		YigoPropPrepareHelper.setVariablePath(variablePath);
		YigoPropPrepareHelper.setPropValueProcess(new PropValueProcess() {
			@Override
			public String getValue(String key) {
				return env.getProperty(key);
			}
		});
		List<String> resources = readList(env, PROPS_RESOURCES);
		return YigoPropPrepareHelper.prepare(ctx, resources);
	}
	
	
	/**
	 * 获得列表的值
	 */
	private static List<String> readList(ConfigurableEnvironment env, String key){
		// Reads key[0], key[1], and so on, stopping at the first missing or blank value. With
		// [0]=a, [1]=b and [2] unset, it returns [a, b]; a gap at [1] hides [2] onward, and a
		// missing [0] gives an empty list.
		List<String> lst = new ArrayList<>();
		int i = 0;
		while(true){
			String propKey = key + "[" + i + "]";
			String propValue = env.getProperty(propKey);
			if(StringUtils.isBlank(propValue)){
				break;
			}else{
				lst.add(propValue);
				i++;
			}
		}
		return lst;
	}
	
}
