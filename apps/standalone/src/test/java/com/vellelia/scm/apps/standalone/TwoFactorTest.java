/*
 * Exercises the login service under properties that turn on TOTP two-factor codes and a 90-day
 * password validity. Each test first sets up rows through JdbcTemplate, such as a secret, role
 * rows or a password age. It then calls the service with the inherited call, encrypt and rest
 * helpers. Nothing is rolled back between methods.
 */
package com.vellelia.scm.apps.standalone;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSONObject;
import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;
import com.gitlab.summercattle.commons.utils.auxiliary.CompressUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.time.Instant;

import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 设了规则的登录：管理员的双因素验证（登录须带 TOTP 码，二维码给出 otpauth 地址）与密码有效期
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"yigo.auth.two-factor-captcha-type=2", "yigo.auth.use-totp-authenticator=true", "yigo.auth.password-validity=90" })
class TwoFactorTest extends ServletClient {

	@Autowired
	JdbcTemplate jdbc;

	@Test
	void adminsLogInWithATotpCode() throws Exception {
		String logininfo = encrypt("{\"user\":\"admin\",\"password\":\"admin\"}");
		assertThat(call("Auth/UseTwoFactorCaptcha", "logininfo", logininfo).getBooleanValue("data")).isTrue();
		// Without twoFactorCaptcha, the admin login is refused with the empty-code message.
		assertThat(error(call("Auth/Login", "logininfo", logininfo))).isEqualTo("双因素验证码信息为空");

		String secret = "JBFHX9CSUMMI2IFV";
		jdbc.update("update SYS_Operator set TFA_SECRET=? where OID=1", secret);
		TimeBasedOneTimePasswordGenerator totp = new TimeBasedOneTimePasswordGenerator();
		// The key is the Base32-decoded secret. The generator's default step, length and HMAC
		// algorithm must match what the server checks, or the login below fails.
		String code = totp.generateOneTimePasswordString(new SecretKeySpec(new Base32().decode(secret), totp.getAlgorithm()), Instant.now());
		assertThat(call("Auth/Login", "logininfo", encrypt("{\"user\":\"admin\",\"password\":\"admin\",\"twoFactorCaptcha\":\"" + code
				+ "\"}")).getJSONObject("data")).containsEntry("clientID", clientID);

		// The QR text is an otpauth URI holding the user name and the secret stored above.
		assertThat(twoFactorQR()).isEqualTo("otpauth://totp/admin?secret=" + secret);
	}

	@Test
	void anAdminRoleInAnyRowNeedsTheTwoFactorCode() throws Exception {
		String li = encrypt("{\"user\":\"li\",\"password\":\"123456\"}");
		assertThat(call("Auth/UseTwoFactorCaptcha", "logininfo", li)).containsEntry("data", false);
		// Adds two role rows for operator 3. The expected true shows that one qualifying row among
		// several is enough.
		jdbc.update("insert into SYS_OperatorRole (OID, SOID, Role) values (10, 3, 2), (11, 3, 1)");
		try {
			assertThat(call("Auth/UseTwoFactorCaptcha", "logininfo", li)).containsEntry("data", true);
		} finally {
			// Runs even if the assertion fails, because the inserted rows would otherwise outlive
			// this method.
			jdbc.update("delete from SYS_OperatorRole where SOID=3");
		}
	}

	@Test
	void usersWithoutASecretAreGivenOne() throws Exception {
		// zhang logs in without a code; only the session this call opens matters here.
		call("Auth/Login", "logininfo", encrypt("{\"user\":\"zhang\",\"password\":\"123456\"}"));
		String text = twoFactorQR();
		String secret = jdbc.queryForObject("select TFA_SECRET from SYS_Operator where OID=2", String.class);
		assertThat(secret).isNotBlank();
		assertThat(text).isEqualTo("otpauth://totp/zhang?secret=" + secret);
		// A second request gives the same URI, so the stored secret is reused rather than
		// regenerated.
		assertThat(twoFactorQR()).isEqualTo(text);
	}

	// The data field holds Base64 text of gzip-compressed PNG bytes. They are decoded, then
	// unpacked, then read as an image, binarised and scanned for the QR text.
	private String twoFactorQR() throws Exception {
		JSONObject qr = JSONObject.parseObject(rest.postForObject("/servlet?service=Auth&cmd=GetTwoFactorQR&clientID=" + clientID, null,
				String.class));
		byte[] png = CompressUtils.decompress("gz", Base64.decodeBase64(qr.getString("data")));
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)))))).getText();
	}

	@Test
	void passwordsOlderThanTheirValidityMustBeChanged() throws Exception {
		String zhang = encrypt("{\"user\":\"zhang\",\"password\":\"123456\"}");
		// 91 days is past the 90-day validity, so the login flags a required change; 89 days, set
		// below, is not.
		jdbc.update("update SYS_Operator set UpdateTime=DATEADD('DAY', -91, NOW()) where OID=2");
		assertThat(call("Auth/Login", "logininfo", zhang).getJSONObject("data")).containsEntry("needChangePassword", true);
		jdbc.update("update SYS_Operator set UpdateTime=DATEADD('DAY', -89, NOW()) where OID=2");
		clientID = java.util.UUID.randomUUID().toString();
		assertThat(call("Auth/Login", "logininfo", zhang).getJSONObject("data")).containsEntry("needChangePassword", false);
	}
}
