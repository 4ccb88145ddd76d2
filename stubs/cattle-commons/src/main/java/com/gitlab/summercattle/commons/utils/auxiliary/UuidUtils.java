package com.gitlab.summercattle.commons.utils.auxiliary;

import java.util.UUID;

/**
 * UUID（stand-in：外部库 summercattle commons 的替代实现），32 位无连字符
 */
public class UuidUtils {

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
