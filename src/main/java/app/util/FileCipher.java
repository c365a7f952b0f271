/*
 * Converts files between a plain form and an XOR-masked form marked by a 16-byte header. Reading
 * goes through processFile, which detects the header with isEncrypted, asks KCryptor for the
 * matching key and unmasks the rest into a separate output path. Writing goes through
 * reencryptFile, which masks a file into a temporary sibling and moves it back over the original.
 * Both use xorCipher, whose raw flag turns the masking into a plain copy.
 */
package app.util;

import com.welrafen.kcrypt.KCryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Description: 对文件进行加密解密
 */
public class FileCipher {
	/**
	 * Writes pathTo from pathFrom: masked input loses its 16-byte header and has its body
	 * unmasked, while any other input is copied byte for byte, header included.
	 */
	private static void processFile(String pathFrom, String pathTo, boolean isRaw) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// 创建输入输出流之间的关系
			fis = new FileInputStream(pathFrom);
			fos = null;

			// 从输入流里获取数据，如已加密则解密，再写入输出流里
			int filelength = fis.available();
			byte[] kXORKey = new byte[16];
			// The first 16 bytes are read up front because they hold the marker tested by
			// isEncrypted.
			fis.read(kXORKey);

			// Any existing target is removed and the path recreated, so the output never mixes in
			// old content.
			DataCache.instance.deleteFile(pathTo);	//如果有同名文件，则删除
			DataCache.instance.ensureFile(pathTo);	//创建输出路径

			fos = new FileOutputStream(pathTo);
			byte[] buf = new byte[10240];
			int length = 0;
			// Only the body length (total minus the 16 header bytes) is compared against the
			// header, so the header alone decides which branch runs.
			if (isEncrypted(kXORKey, filelength - 16)) {
				byte[] decodeKey = KCryptor.GetDecryptKey(kXORKey);
				while ((length = fis.read(buf)) != -1) {
					// A full buffer is masked in place, but a short final read is copied into an
					// exact-size array so that stale bytes past length are never masked or
					// written.
					if (length == buf.length) {
						buf = xorCipher(buf, decodeKey, isRaw);
						fos.write(buf, 0, buf.length);
					} else {
						byte[] tempBuf = new byte[length];
						System.arraycopy(buf, 0, tempBuf, 0, tempBuf.length);
						tempBuf = xorCipher(tempBuf, decodeKey, isRaw);
						fos.write(tempBuf, 0, tempBuf.length);
					}
				}
			} else {
				// The header read above is not marked, so it is written back first to keep the
				// copy identical to the input.
				fos.write(kXORKey);
				while ((length = fis.read(buf)) != -1) {
					fos.write(buf, 0, length);
				}
			}
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the partial output is closed and deleted, so a caller never sees a
			// half-written file; fos is then nulled so the finally block skips a second close.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
				fos = null;
				new File(pathTo).delete(); // 删除不完整的输出文件
			}
		} finally {
			try {
				if (fis != null) {				
					fis.close(); // 关闭输入输出流，释放系统资源
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close(); // 关闭输入输出流，释放系统资源
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Masks a file in place unless it already carries the marker, writing to pathTo plus "_temp"
	 * and moving that file over the original only after the full body is written.
	 */
	private static void reencryptFile(String pathTo, boolean isRaw) {
		String pathFrom = pathTo;
		pathTo = pathTo + "_temp";

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(pathFrom);
			int filelength = fis.available();
			byte[] dencryptInfo = new byte[16];
			fis.read(dencryptInfo);

			if (!isEncrypted(dencryptInfo, filelength - 16)) {
				DataCache.instance.deleteFile(pathTo); // 如果有同名文件，则删除
				fos = new FileOutputStream(pathTo);
				// KCryptor supplies one array: its first 16 bytes become the new header and
				// everything after them becomes the XOR key.
				byte[] head = KCryptor.GetEncryptHead(filelength);
				byte[] hhh = new byte[16];
				System.arraycopy(head, 0, hhh, 0, 16);
				byte[] kkk = new byte[head.length - 16];
				System.arraycopy(head, 16, kkk, 0, kkk.length);

				fos.write(hhh);

				// The 16 bytes already consumed for the marker check are real content, so they are
				// masked and written before the remaining stream.
				dencryptInfo = xorCipher(dencryptInfo, kkk, isRaw);
				fos.write(dencryptInfo);

				byte[] buf = new byte[10240];
				int length = 0;
				while ((length = fis.read(buf)) != -1) {
					if (length == buf.length) {
						buf = xorCipher(buf, kkk, isRaw);
						fos.write(buf, 0, buf.length);
					} else {
						byte[] tempBuf = new byte[length];
						System.arraycopy(buf, 0, tempBuf, 0, tempBuf.length);
						tempBuf = xorCipher(tempBuf, kkk, isRaw);
						fos.write(tempBuf, 0, tempBuf.length);
					}
				}
				fos.flush();
				// If an exception occurs earlier, this move never runs and the original file stays
				// as it was.
				DataCache.instance.moveFile(pathTo, pathFrom);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Tests for the marker: bytes 0 and 1 are -1, byte 2 is 1, byte 3 lies in 0..19, and bytes 4
	 * to 6 equal the low byte of the length, half of it and a third of it. For a length of 1000
	 * those three bytes must be -24, -12 and 77.
	 */
	private static boolean isEncrypted(byte[] key, int filelength) {
		if (key != null && key.length >= 16) {
			if (key[0] == -1 && key[1] == -1 && key[2] == 1 && key[3] >= 0 && key[3] < 20) {
				if (key[4] == (byte) filelength && key[5] == (byte) (filelength / 2) && key[6] == (byte) (filelength / 3)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 对字节位进行异或运算，加密或解密数据
	 */
	private static byte[] xorCipher(byte[] buf, byte[] key, boolean isRaw) {
		// In raw mode the buffer passes through unchanged, turning both operations into plain
		// copies.
		if (isRaw) {
			return buf;
		}

		// The key repeats every 16 bytes, counted from the start of this buffer, and the array is
		// changed in place and returned. The key must have at least 16 bytes. A full 10240-byte
		// buffer is exactly 640 blocks.
		for (int i = 0; i < buf.length; i += 16) {
			for (int j = 0; j < 16; ++j) {
				if ((i + j) >= buf.length) {
					break;
				}

				buf[(i + j)] = (byte) (buf[(i + j)] ^ key[j]);
			}
		}

		return buf;
	}

	/**
	 * Unmasks into a new file; the source is left as it is.
	 */
	public static void decryptFile(String pathFrom, String pathTo) {
		processFile(pathFrom, pathTo, false);
	}

	public static void decryptFileRaw(String pathFrom, String pathTo) {
		processFile(pathFrom, pathTo, true);
	}

	/**
	 * Masks the file at pathFrom in place; a file that already carries the marker is left
	 * unchanged.
	 */
	public static void encryptFile(String pathFrom) {
		reencryptFile(pathFrom, false);
	}

	public static void encryptFileRaw(String pathFrom) {
		reencryptFile(pathFrom, true);
	}

}
