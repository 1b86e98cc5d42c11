/*
 * Hashes with MD5 and writes the 16-byte digest as 32 lowercase hex characters. Any failure,
 * including a null text or an unreadable file, returns null instead of throwing.
 */
package com.altavel.adsdk.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Lowercase hex MD5 of a text (cache file names) or of a file's bytes (checked against the
 * server's vmd5).
 */
public class MD5Util {

	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getFileMD5String(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			// The file is read in 8 KB chunks, so its size does not bound memory.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops sign extension, and %02x pads to two digits: byte -1 gives
			// "ff" and byte 5 gives "05".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
