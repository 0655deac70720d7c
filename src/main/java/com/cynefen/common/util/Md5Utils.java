/*
 * Computes MD5 digests of strings, byte arrays and streams, returned as raw bytes or as lowercase
 * hex text; the stream path feeds updateDigest in 1024-byte chunks.
 */
package com.cynefen.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class Md5Utils {

	private static final int BUFFER_SIZE = 1024;

	public static MessageDigest getDigest(String algorithm)
			throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm);
	}

	/**
	 * getBytes uses the platform default charset, so the same text can hash differently where that
	 * charset differs.
	 */
	public static byte[] md5BytesOfString(String data) {
		return md5Bytes(data.getBytes());
	}

	public static byte[] md5Bytes(byte[] data) {
		try {
			MessageDigest digest = getDigest("MD5");
			digest.update(data);
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			ThrowableExtension.printStackTrace(e);
			// Returns null instead of throwing when MD5 is unavailable.
			return null;
		}
	}

	/**
	 * Reads the stream to its end and leaves it open for the caller to close.
	 */
	public static byte[] md5Stream(InputStream is)
			throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = Md5Utils.getDigest("MD5");
		digest = updateDigest(digest, is);
		return digest.digest();
	}

	public static MessageDigest updateDigest(MessageDigest digest,
                                             InputStream data) throws IOException {
		byte[] buffer = new byte[Md5Utils.BUFFER_SIZE];
		int read = data.read(buffer, 0, Md5Utils.BUFFER_SIZE);
		while (read > -1) {
			digest.update(buffer, 0, read);
			read = data.read(buffer, 0, Md5Utils.BUFFER_SIZE);
		}
		return digest;
	}

	public static String md5Hex(String string) {
		String digestString;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			digestString = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			// The fallback is the decimal hashCode of the string, not a hex digest.
			digestString = String.valueOf(string.hashCode());
		}
		return digestString;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < bytes.length; i++) {
			// Masking makes the byte unsigned: byte -1 gives 255, which is "ff", and byte 10 gives
			// "a", padded to "0a", so an MD5 always yields 32 characters.
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}

		return builder.toString();
	}
}
