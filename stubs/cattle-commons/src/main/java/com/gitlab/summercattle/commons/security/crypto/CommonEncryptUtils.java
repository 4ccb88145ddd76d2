package com.gitlab.summercattle.commons.security.crypto;

import com.gitlab.summercattle.commons.exception.CommonException;
import com.gitlab.summercattle.commons.security.crypto.constants.CommonEncryptType;
import com.gitlab.summercattle.commons.security.crypto.constants.PaddingType;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ECB 模式的对称加解密（stand-in：外部库 summercattle commons 的替代实现），由 JCE 完成
 */
public class CommonEncryptUtils {

	public static byte[] encryptECB(CommonEncryptType type, byte[] data, byte[] key, PaddingType padding) throws CommonException {
		return run(Cipher.ENCRYPT_MODE, type, data, key, padding);
	}

	public static byte[] decyrptECB(CommonEncryptType type, byte[] data, byte[] key, PaddingType padding) throws CommonException {
		return run(Cipher.DECRYPT_MODE, type, data, key, padding);
	}

	private static byte[] run(int mode, CommonEncryptType type, byte[] data, byte[] key, PaddingType padding) throws CommonException {
		try {
			Cipher cipher = Cipher.getInstance(type.name() + "/ECB/" + padding.name());
			cipher.init(mode, new SecretKeySpec(key, type.name()));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new CommonException(e.getMessage(), e);
		}
	}
}
