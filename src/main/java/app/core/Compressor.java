/*
 * Deflates a string's bytes in the given charset, or a raw byte array, into a new byte array,
 * pulling output in 8192-byte chunks until the deflater reports it is finished. Empty or null
 * input gives null, and each byte-array call records its output size in the static field.
 */
package app.core;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 *  压缩.
 */
public class Compressor {

	/**
	 * 压缩后的大小（字节）.
	 */
	public static int compressedLength;

	/**
	 * 压缩.
	 */
	public static byte[] compress(String text, String charset) throws IOException {

		if (TextUtils.isEmpty(text)) {
			return null;
		}

		return compress(text.getBytes(charset));

	}

	public static byte[] compress(byte[] buffer) throws IOException {
		if (null == buffer || buffer.length <= 0) {
			return null;
		}

		Deflater compresser = new Deflater();
		compresser.setInput(buffer);
		compresser.finish();
		byte[] buf = new byte[8192];
		// Reset on every call, so the field holds only the most recent call's total.
		compressedLength = 0;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();

			int count = 0;
			while (!compresser.finished()) {
				count = compresser.deflate(buf);
				compressedLength += count;
				out.write(buf, 0, count);
			}

			compresser.end();
		} finally {
			if (out != null)
				out.close();
		}

		return out.toByteArray();
	}
}
