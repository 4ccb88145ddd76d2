/*
 * Builds test APK files. write streams a zip whose only entry is the manifest. manifest assembles
 * that manifest as little-endian binary chunks: a string pool, then one element with two
 * attributes, then its end.
 */
package com.vellelia.scm.apps.separate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the smallest APK that an APK reader accepts: a zip holding only a binary
 * AndroidManifest.xml whose manifest element has package and versionCode.
 */
final class Apks {

	private Apks() {
	}

	static void write(Path apk, String packageName, int versionCode) throws IOException {
		try (OutputStream out = Files.newOutputStream(apk); ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(manifest(packageName, versionCode));
			zip.closeEntry();
		}
	}

	private static byte[] manifest(String packageName, int versionCode) {
		// The element and attribute records refer to this array by index, so its order must not
		// change.
		String[] strings = { "manifest", "package", "versionCode", packageName };
		// string pool, UTF-16: u16 length, chars, u16 0
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int[] offsets = new int[strings.length];
		// Each entry records its offset, then writes a little-endian u16 length in chars, the
		// UTF-16LE chars and a zero u16; for example, manifest takes 2 + 16 + 2 = 20 bytes.
		for (int i = 0; i < strings.length; i++) {
			offsets[i] = data.size();
			byte[] chars = strings[i].getBytes(StandardCharsets.UTF_16LE);
			data.write(strings[i].length() & 0xff);
			data.write(strings[i].length() >> 8);
			data.write(chars, 0, chars.length);
			data.write(0);
			data.write(0);
		}
		while (data.size() % 4 != 0) {
			data.write(0);
		}
		// For com.example.demo the string data is 20 + 18 + 26 + 36 = 100 bytes, so the pool is 28
		// + 16 + 100 = 144. The element is a 36-byte header plus two 20-byte attributes, the end
		// is 24, and the buffer totals 8 + 144 + 76 + 24 = 252.
		int poolSize = 28 + 4 * strings.length + data.size();
		int startSize = 36 + 2 * 20;
		int endSize = 24;
		ByteBuffer b = ByteBuffer.allocate(8 + poolSize + startSize + endSize).order(ByteOrder.LITTLE_ENDIAN);
		// The first size field is the whole buffer's capacity, so every size above must match
		// exactly what is put afterwards.
		b.putShort((short) 0x0003).putShort((short) 8).putInt(b.capacity());
		b.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize);
		b.putInt(strings.length).putInt(0).putInt(0).putInt(28 + 4 * strings.length).putInt(0);
		for (int offset : offsets) {
			b.putInt(offset);
		}
		b.put(data.toByteArray());
		// <manifest package="..." versionCode="...">
		b.putShort((short) 0x0102).putShort((short) 16).putInt(startSize).putInt(1).putInt(-1);
		b.putInt(-1).putInt(0).putShort((short) 20).putShort((short) 20).putShort((short) 2).putShort((short) 0)
				.putShort((short) 0).putShort((short) 0);
		b.putInt(-1).putInt(1).putInt(3).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(3);
		b.putInt(-1).putInt(2).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 0x10).putInt(versionCode);
		b.putShort((short) 0x0103).putShort((short) 16).putInt(endSize).putInt(1).putInt(-1).putInt(-1).putInt(0);
		return b.array();
	}
}
