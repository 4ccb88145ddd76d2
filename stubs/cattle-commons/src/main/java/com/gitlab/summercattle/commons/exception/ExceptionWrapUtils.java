package com.gitlab.summercattle.commons.exception;

/**
 * 异常包装（stand-in：外部库 summercattle commons 的替代实现）。
 * 已是 CommonException 的异常原样返回，错误码得以保留。
 */
public class ExceptionWrapUtils {

	public static CommonException wrap(Throwable e) {
		if (e instanceof CommonException) {
			return (CommonException) e;
		}
		if (e instanceof CommonRuntimeException && e.getCause() instanceof CommonException) {
			return (CommonException) e.getCause();
		}
		return new CommonException(e.getMessage(), e);
	}

	public static CommonRuntimeException wrapRuntime(Throwable e) {
		if (e instanceof CommonRuntimeException) {
			return (CommonRuntimeException) e;
		}
		return new CommonRuntimeException(e.getMessage(), e);
	}
}
