/*
 * Creates TOTP shared secrets and computes the current code for a secret. The constructor builds
 * one generator from AuthProperties. generateKey returns a Base32 secret, and generateTotpCode
 * decodes Base32 with the generator's algorithm, so any secret passed in must be Base32 text like
 * the ones generateKey produces.
 */
package com.vellelia.scm.yigo.auth.totp;

import com.vellelia.scm.yigo.auth.configure.AuthProperties;
import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.Base64;
import org.springframework.stereotype.Component;

@Component
public class TotpGenerate {

	private TimeBasedOneTimePasswordGenerator timeBasedOneTimePasswordGenerator;
	private KeyGenerator keyGenerator;
    private final static String RANDOM_NUMBER_ALGORITHM = "SHA1PRNG";
	private final static String SEED = "g8GjEvTbW5oVSV7avLBdwIHqGlUYNzKFI7izOF8GwLDVKs2m0QN7vxRs2im5MDaNCWGmcD2rvcZx";
	private final static int SECRET_SIZE = 10;

	public TotpGenerate(AuthProperties authProperties) {
		super();
		try {
			// With the authenticator flag set, the library's default time step is used. Otherwise
			// each code lasts twoFactorCaptchaTimeout seconds, so a value of 300 gives five-minute
			// codes.
			timeBasedOneTimePasswordGenerator = authProperties.isUseTotpAuthenticator() ? new TimeBasedOneTimePasswordGenerator() : new TimeBasedOneTimePasswordGenerator(Duration.ofSeconds(authProperties.getTwoFactorCaptchaTimeout()));
			keyGenerator = KeyGenerator.getInstance(timeBasedOneTimePasswordGenerator.getAlgorithm());
			keyGenerator.init(512);
		} catch (NoSuchAlgorithmException e) {
			throw ExceptionWrapUtils.wrapRuntime(e);
		}
	}

	public String generateKey() {
		try {
            SecureRandom sr = SecureRandom.getInstance(RANDOM_NUMBER_ALGORITHM);
            sr.setSeed(Base64.decodeBase64(SEED));
            // Ten bytes are 80 bits, which Base32 encodes into exactly 16 characters with no
            // padding.
            byte[] buffer = sr.generateSeed(SECRET_SIZE);
            Base32 codec = new Base32();
            byte[] bEncodedKey = codec.encode(buffer);
            return new String(bEncodedKey);
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when SHA1PRNG is unavailable, and then callers get null.
        return null;
    }

	public String generateTotpCode(String secret) {
		SecretKeySpec secretKeySpec = new SecretKeySpec((new Base32()).decode(secret), timeBasedOneTimePasswordGenerator.getAlgorithm());
		try {
			// The code is computed for Instant.now(), so it changes at each time-step boundary. A
			// key the generator rejects surfaces as a wrapped runtime exception.
			return timeBasedOneTimePasswordGenerator.generateOneTimePasswordString(secretKeySpec, Instant.now());
		} catch (InvalidKeyException e) {
			throw ExceptionWrapUtils.wrapRuntime(e);
		}
	}

}
