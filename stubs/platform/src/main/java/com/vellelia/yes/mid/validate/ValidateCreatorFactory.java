// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.validate;

import com.vellelia.yigo.validate.ValidateCodeInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/**
 * Captchas: four random digits drawn on a PNG.
 */
public class ValidateCreatorFactory {

	private static final ValidateCreator creator = new ValidateCreator();

	public static ValidateCreator getValidateCreator() {
		return creator;
	}

	public static class ValidateCreator {

		private final SecureRandom random = new SecureRandom();

		public ValidateCodeInfo createValidateCode() throws IOException {
			String code = String.format("%04d", random.nextInt(10000));
			BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, 80, 30);
			graphics.setColor(Color.BLACK);
			graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
			graphics.drawString(code, 12, 22);
			graphics.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return new ValidateCodeInfo(code, out.toByteArray());
		}
	}
}
