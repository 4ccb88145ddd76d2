package com.gitlab.summercattle.commons.utils.auxiliary;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageConfig;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码（stand-in：外部库 summercattle commons 的替代实现），由 zxing 生成
 */
public class BarcodeUtils {

	/**
	 * 生成二维码图片写入输出流；颜色、logo 参数为空时取默认
	 */
	public static void createQR(OutputStream out, String content, int width, int height, int margin, Integer onColor,
			Integer offColor, Object logo, Object logoConfig, String format) throws IOException {
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, margin);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			MatrixToImageConfig config = new MatrixToImageConfig(onColor != null ? onColor : MatrixToImageConfig.BLACK,
					offColor != null ? offColor : MatrixToImageConfig.WHITE);
			MatrixToImageWriter.writeToStream(matrix, format, out, config);
		} catch (WriterException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
