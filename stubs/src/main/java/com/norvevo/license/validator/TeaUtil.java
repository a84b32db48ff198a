package com.norvevo.license.validator;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Stand-in for the maker's licence-library TeaUtil, used by the portal only as a cipher for e-mail
 * links: TEA (64-bit blocks, 32 cycles) with a fixed 128-bit key, CBC from a zero vector, PKCS#7
 * padding, over UTF-8 text; ciphertext as lower-case hex, so it is safe in a URL as it is.
 */
public class TeaUtil {
	private static final int DELTA = 0x9E3779B9;
	private static final int CYCLES = 32;
	private static final int[] KEY = { 0x4E6F7256, 0x65766F50, 0x6F727461, 0x6C546561 };

	/** The hex TEA ciphertext of the text; null stays null. */
	public static String encryptByTea(String text) {
		if (text == null) {
			return null;
		}
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		int pad = 8 - plain.length % 8;
		byte[] data = new byte[plain.length + pad];
		System.arraycopy(plain, 0, data, 0, plain.length);
		for (int i = plain.length; i < data.length; i++) {
			data[i] = (byte) pad;
		}
		int prev0 = 0;
		int prev1 = 0;
		int[] v = new int[2];
		for (int off = 0; off < data.length; off += 8) {
			v[0] = readInt(data, off) ^ prev0;
			v[1] = readInt(data, off + 4) ^ prev1;
			encipher(v);
			writeInt(data, off, v[0]);
			writeInt(data, off + 4, v[1]);
			prev0 = v[0];
			prev1 = v[1];
		}
		return Hex.encodeHexString(data);
	}

	/**
	 * The plain text of hex TEA ciphertext made by encryptByTea; null when the text is null or is not
	 * such ciphertext (not hex, not whole blocks, bad padding or not UTF-8 once decrypted).
	 */
	public static String decryptByTea(String text) {
		if (text == null) {
			return null;
		}
		byte[] data = fromHex(text.trim());
		if (data == null || data.length == 0 || data.length % 8 != 0) {
			return null;
		}
		int prev0 = 0;
		int prev1 = 0;
		int[] v = new int[2];
		for (int off = 0; off < data.length; off += 8) {
			int c0 = readInt(data, off);
			int c1 = readInt(data, off + 4);
			v[0] = c0;
			v[1] = c1;
			decipher(v);
			writeInt(data, off, v[0] ^ prev0);
			writeInt(data, off + 4, v[1] ^ prev1);
			prev0 = c0;
			prev1 = c1;
		}
		int pad = data[data.length - 1] & 0xff;
		if (pad < 1 || pad > 8) {
			return null;
		}
		for (int i = data.length - pad; i < data.length; i++) {
			if ((data[i] & 0xff) != pad) {
				return null;
			}
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data, 0, data.length - pad)).toString();
		} catch (CharacterCodingException e) {
			return null;
		}
	}

	/** One TEA encryption of the block v[0], v[1] in place. */
	private static void encipher(int[] v) {
		int v0 = v[0];
		int v1 = v[1];
		int sum = 0;
		for (int i = 0; i < CYCLES; i++) {
			sum += DELTA;
			v0 += ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
			v1 += ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
		}
		v[0] = v0;
		v[1] = v1;
	}

	/** One TEA decryption of the block v[0], v[1] in place. */
	private static void decipher(int[] v) {
		int v0 = v[0];
		int v1 = v[1];
		int sum = DELTA * CYCLES;
		for (int i = 0; i < CYCLES; i++) {
			v1 -= ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
			v0 -= ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
			sum -= DELTA;
		}
		v[0] = v0;
		v[1] = v1;
	}

	private static int readInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void writeInt(byte[] b, int off, int value) {
		b[off] = (byte) (value >>> 24);
		b[off + 1] = (byte) (value >>> 16);
		b[off + 2] = (byte) (value >>> 8);
		b[off + 3] = (byte) value;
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
