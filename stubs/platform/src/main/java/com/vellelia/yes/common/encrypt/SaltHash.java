// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.common.encrypt;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Salted PBKDF2 password hashes, stored as "iterations:salt:hash" (hex).
 */
public class SaltHash {

	private static final int ITERATIONS = 1000;

	public static String createHash(String password) throws Exception {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return ITERATIONS + ":" + Hex.encodeHexString(salt) + ":" + Hex.encodeHexString(pbkdf2(password, salt, ITERATIONS, 32));
	}

	public static boolean validatePassword(String password, String hash) throws Exception {
		String[] parts = hash == null ? new String[0] : hash.split(":");
		if (parts.length != 3) {
			return false;
		}
		byte[] expected = Hex.decodeHex(parts[2]);
		return MessageDigest.isEqual(expected, pbkdf2(password, Hex.decodeHex(parts[1]), Integer.parseInt(parts[0]), expected.length));
	}

	private static byte[] pbkdf2(String password, byte[] salt, int iterations, int bytes) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, bytes * 8);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
	}
}
