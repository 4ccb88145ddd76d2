package com.gitlab.summercattle.commons.security.crypto;

import com.gitlab.summercattle.commons.exception.CommonException;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA（stand-in：外部库 summercattle commons 的替代实现），PKCS#1 v1.5 分块处理，由 JCE 完成
 */
public class RSAUtils {

	/**
	 * PKCS#8 编码的私钥
	 */
	public static RSAPrivateKey getPrivateKey(byte[] keyBytes) throws CommonException {
		try {
			return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
		} catch (Exception e) {
			throw new CommonException(e.getMessage(), e);
		}
	}

	public static byte[] decryptByPrivateKey(byte[] data, RSAPrivateKey key) throws CommonException {
		return run(Cipher.DECRYPT_MODE, key, data, key.getModulus().bitLength() / 8);
	}

	private static byte[] run(int mode, Key key, byte[] data, int block) throws CommonException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int offset = 0; offset < data.length; offset += block) {
				out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
			}
			return out.toByteArray();
		} catch (Exception e) {
			throw new CommonException(e.getMessage(), e);
		}
	}
}
