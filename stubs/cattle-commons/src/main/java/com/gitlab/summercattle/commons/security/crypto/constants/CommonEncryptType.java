package com.gitlab.summercattle.commons.security.crypto.constants;

/**
 * 对称加密算法（stand-in：外部库 summercattle commons 的替代实现）
 */
public enum CommonEncryptType {
	AES, DES
}
