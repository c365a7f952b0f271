package app.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 判断文件编码工具类
 *
 */
public class FileCharsetDetector {
	/**
	 * 判断文件的编码格式（读取文件开头4096字节）
	 * 
	 * @param fileName
	 *            :file
	 * @return 文件编码格式
	 */
	public static String detectCharset(String fileName, int DEFAULT_LENGTH) {
		// Examines at most the first 4096 bytes. Returns a charset name, or null when the file
		// can't be read or no candidate decodes.
		String charset = null;
		try {
			byte[] first3Bytes = new byte[4096];
			InputStream is = new FileInputStream(fileName);
			int length = Math.max(is.read(first3Bytes), 0);

			// Byte-order marks: EF BB BF means UTF-8, FE FF means UTF-16BE, FF FE means UTF-16LE.
			if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB && first3Bytes[2] == (byte) 0xBF) {
				charset = StandardCharsets.UTF_8.toString();
			} else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
				charset = StandardCharsets.UTF_16BE.toString();
			} else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
				charset = StandardCharsets.UTF_16LE.toString();
			}
			is.close();

			if (charset == null) {
				// Without a BOM, candidates are tried in this order, and the first one that decodes
				// the bytes read without a malformed or unmappable sequence is returned.
				Charset[] charsetlist = { StandardCharsets.UTF_8, Charset.forName("GBK"), StandardCharsets.UTF_16 };
				for (int i = 0; i < 3; i++) {
					Charset candidate = charsetlist[i];
					try {
						// Decoded as not ending here, so a character cut at the 4096-byte limit is no error.
						if (candidate.newDecoder().decode(ByteBuffer.wrap(first3Bytes, 0, length), CharBuffer.allocate(length), false).isError()) {
							continue;
						}
						charset = candidate.toString();
						break;
					} catch (Exception e) {
						// A failed candidate resets the result before the next one is tried.
						charset = null;
					}
				}
			}

		} catch (Exception e) {
			// 保留已识别出的编码
		}
		Logger.log("fileCode", "文件编码:" + charset);
		return charset;
	}
}
