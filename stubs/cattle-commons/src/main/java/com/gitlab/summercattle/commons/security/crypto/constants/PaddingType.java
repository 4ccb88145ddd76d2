package com.gitlab.summercattle.commons.security.crypto.constants;

/**
 * 填充方式（stand-in：外部库 summercattle commons 的替代实现）
 */
public enum PaddingType {
	NoPadding, PKCS5Padding
}
