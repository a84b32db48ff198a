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

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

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
			return Hex.encodeHexString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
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

	/** The bytes of a hex text, or null when it is not hex of whole bytes. */
	private static byte[] fromHex(String hex) {
		try {
			return Hex.decodeHex(hex.toCharArray());
		} catch (DecoderException e) {
			return null;
		}
	}
}
