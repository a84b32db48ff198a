package com.norvevo.passport.common;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

/**
 * Stand-in for the maker's passport DesUtils: DES/ECB/PKCS5Padding over UTF-8 text, ciphertext as
 * lower-case hex. The key is config des_key (its first 8 UTF-8 bytes, zero-padded), else a built-in
 * one. Text that is not ciphertext of this key decrypts to itself.
 */
public class DesUtils {
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private static final String DEFAULT_KEY = "nvPsp#26";
	private static final char[] HEX = "0123456789abcdef".toCharArray();
	private static final DesUtils instance = new DesUtils();

	public static DesUtils getInstance() {
		return instance;
	}

	/** The hex DES ciphertext of the text; null stays null. */
	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES加密失败", e);
		}
	}

	/**
	 * The plain text of hex DES ciphertext. Text that is not such ciphertext (not hex, not whole
	 * blocks, bad padding, not UTF-8 once decrypted) is returned unchanged.
	 */
	public String decrypt(String text) {
		if (text == null) {
			return null;
		}
		byte[] data = fromHex(text.trim());
		if (data == null || data.length == 0 || data.length % 8 != 0) {
			return text;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key());
			byte[] plain = cipher.doFinal(data);
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(plain)).toString();
		} catch (GeneralSecurityException e) {
			return text;
		} catch (CharacterCodingException e) {
			return text;
		}
	}

	private SecretKey key() throws GeneralSecurityException {
		String configured = ConfigUtil.getInstance().findValueByKey("des_key");
		String keyText = StrUtil.isNull(configured) ? DEFAULT_KEY : configured;
		byte[] raw = new byte[8];
		byte[] bytes = keyText.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, raw, 0, Math.min(bytes.length, raw.length));
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(raw));
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}

	/** The bytes of a hex text, or null when it is not hex of whole bytes. */
	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = hexValue(hex.charAt(i * 2));
			int lo = hexValue(hex.charAt(i * 2 + 1));
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	private static int hexValue(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1;
	}
}
