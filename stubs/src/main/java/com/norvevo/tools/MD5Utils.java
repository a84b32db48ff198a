package com.norvevo.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * Stand-in for the maker's MD5 helpers: the MD5 digest of the UTF-8 text as 32 lower-case hex digits.
 */
public class MD5Utils {

	/** The lower-case hex MD5 of the text. */
	public static String MD5(String text) {
		try {
			return crypt(text);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The lower-case hex MD5 of the text (the funds password hash). */
	public static String crypt(String text) throws NoSuchAlgorithmException {
		if (text == null) {
			throw new IllegalArgumentException("MD5 of null");
		}
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
		return Hex.encodeHexString(digest);
	}
}
