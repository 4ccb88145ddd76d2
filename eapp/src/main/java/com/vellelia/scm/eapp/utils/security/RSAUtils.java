/*
 * Encrypts and decrypts byte arrays of any length with RSA and PKCS#1 v1.5 padding by cutting them
 * into blocks. Public keys are built from X.509 bytes and private keys from PKCS#8 bytes. The four
 * encrypt and decrypt methods only pick the mode and key and hand off to doFinal. doFinal sizes
 * the blocks from the key's modulus and joins the result of each block. Every failure comes out as
 * CommonException.
 */
package com.vellelia.scm.eapp.utils.security;

import com.vellelia.scm.eapp.exception.CommonException;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密：RSA/ECB/PKCS1Padding，数据按块处理，可加解密超过一个块长度的数据。
 * 加密时每块明文最多为密钥字节数减11，解密时每块密文为密钥字节数。
 * 
 */
public class RSAUtils {

	private static final String KEY_ALGORITHM = "RSA";

	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

	/**
	 * PKCS#1 v1.5 填充占用的字节数
	 */
	private static final int PADDING_SIZE = 11;

	/**
	 * 由X.509编码的字节获取公钥
	 * @param keyBytes
	 * @return
	 * @throws CommonException
	 */
	public static PublicKey getPublicKey(byte[] keyBytes) throws CommonException {
		try {
			// The RuntimeException branch also converts errors such as the NullPointerException
			// that a null array causes when the key spec is built.
			return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new CommonException("公钥无效:" + e.getMessage(), e);
		}
	}

	/**
	 * 由PKCS#8编码的字节获取私钥
	 * @param keyBytes
	 * @return
	 * @throws CommonException
	 */
	public static PrivateKey getPrivateKey(byte[] keyBytes) throws CommonException {
		try {
			return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new CommonException("私钥无效:" + e.getMessage(), e);
		}
	}

	/**
	 * 公钥加密
	 * @param data
	 * @param publicKey
	 * @return
	 * @throws CommonException
	 */
	public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey) throws CommonException {
		return doFinal(Cipher.ENCRYPT_MODE, publicKey, data);
	}

	/**
	 * 公钥解密（解密私钥加密的数据）
	 * @param data
	 * @param publicKey
	 * @return
	 * @throws CommonException
	 */
	public static byte[] decryptByPublicKey(byte[] data, PublicKey publicKey) throws CommonException {
		return doFinal(Cipher.DECRYPT_MODE, publicKey, data);
	}

	/**
	 * 私钥加密
	 * @param data
	 * @param privateKey
	 * @return
	 * @throws CommonException
	 */
	public static byte[] encryptByPrivateKey(byte[] data, PrivateKey privateKey) throws CommonException {
		return doFinal(Cipher.ENCRYPT_MODE, privateKey, data);
	}

	/**
	 * 私钥解密（解密公钥加密的数据）
	 * @param data
	 * @param privateKey
	 * @return
	 * @throws CommonException
	 */
	public static byte[] decryptByPrivateKey(byte[] data, PrivateKey privateKey) throws CommonException {
		return doFinal(Cipher.DECRYPT_MODE, privateKey, data);
	}

	/**
	 * Rejects any key that is not an RSAKey before a cipher is created, because the block size
	 * depends on the modulus.
	 */
	private static byte[] doFinal(int mode, Key key, byte[] data) throws CommonException {
		if (!(key instanceof RSAKey)) {
			throw new CommonException("密钥不是RSA密钥");
		}
		// The modulus length is rounded up to whole bytes: a 2048-bit modulus gives (2048+7)/8 =
		// 256.
		int keySize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		// With a 256-byte key, plaintext is cut into blocks of 245 bytes, and ciphertext is read
		// in blocks of 256 bytes. For example, 600 bytes of plaintext become blocks of 245, 245
		// and 110 bytes, which produce 768 bytes of ciphertext.
		int blockSize = mode == Cipher.ENCRYPT_MODE ? keySize - PADDING_SIZE : keySize;
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(mode, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Empty data skips the loop and returns an empty array without calling the cipher. For
			// decryption, the input length must be a multiple of the key size. Otherwise the short
			// last block fails in the cipher and surfaces as CommonException.
			for (int offset = 0; offset < data.length; offset += blockSize) {
				// Each doFinal call handles one block and resets the cipher to its initialized
				// state, so the same instance serves every block.
				byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
				out.write(block, 0, block.length);
			}
			return out.toByteArray();
		} catch (GeneralSecurityException e) {
			throw new CommonException((mode == Cipher.ENCRYPT_MODE ? "RSA加密失败:" : "RSA解密失败:") + e.getMessage(), e);
		}
	}
}
