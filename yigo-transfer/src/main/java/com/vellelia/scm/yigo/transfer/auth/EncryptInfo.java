/*
 * Immutable holder for the encryption modulus, public exponent and public key strings, fixed by
 * the constructor.
 */
package com.vellelia.scm.yigo.transfer.auth;

/**
 * yigo加密信息
 * 
 */
public class EncryptInfo {

	/**
	 * 加密模数
	 */
	private String modulus;

	/**
	 * 加密公开指数
	 */
	private String publicExponent;

	/**
	 * 公开密钥
	 */
	private String publicKey;
	
	/**
	 * Values are kept exactly as passed, with no parsing or validation; null arguments stay null.
	 */
	public EncryptInfo(String modulus, String publicExponent, String publicKey) {
		this.modulus = modulus;
		this.publicExponent = publicExponent;
		this.publicKey = publicKey;
	}

	public String getModulus() {
		return modulus;
	}

	public String getPublicExponent() {
		return publicExponent;
	}

	public String getPublicKey() {
		return publicKey;
	}
}
