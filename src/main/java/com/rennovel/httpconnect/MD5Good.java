/*
 * Turns text into the lower-case hex string of its MD5 digest, two characters per byte.
 */
package com.rennovel.httpconnect;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Good {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String hash(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// & 0xff makes the signed byte 0 to 255 so %02x always gives two digits, e.g. byte -1
			// becomes "ff", 5 becomes "05".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
