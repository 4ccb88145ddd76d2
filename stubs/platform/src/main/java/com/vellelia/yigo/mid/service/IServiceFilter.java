// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yigo.mid.service;

import com.vellelia.yigo.mid.base.IServiceContext;

import java.util.Map;

public interface IServiceFilter {

	void preProcess(IServiceContext context, Map<String, Object> args) throws Throwable;

	void postProcess(IServiceContext context, Map<String, Object> args) throws Throwable;

	void errorProcess(IServiceContext context, Map<String, Object> args, Throwable e) throws Throwable;

	void finalProcess(IServiceContext context, Map<String, Object> args) throws Throwable;

	void checkSecurity(IServiceContext context, Map<String, Object> args) throws Throwable;
}
