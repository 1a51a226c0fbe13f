package com.branelia.wallsync.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as lower-case hex, the one form every md5 in the app is compared in.
 */
public final class Md5Util {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Returns the hex MD5 of the file, or "" when it cannot be read.
	 */
	public static String md5(String filePath) {
		InputStream in = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			in = new FileInputStream(filePath);
			byte[] buffer = new byte[65536];
			int count;
			while ((count = in.read(buffer)) != -1) {
				md5.update(buffer, 0, count);
			}
			return toHex(md5.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEX[(bytes[i] >> 4) & 0xF]).append(HEX[bytes[i] & 0xF]);
		}
		return sb.toString();
	}
}
