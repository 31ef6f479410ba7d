/*
 * Encodes bytes as standard Base64 with '=' padding, returning ASCII bytes rather than a String.
 */
package cn.sylevan.common.util;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks).
 */
public class Base64 {

	private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.getBytes();

	public static byte[] encode(byte[] data) {
		// Each started 3-byte group gives 4 output bytes: 4 input bytes give (4+2)/3*4 = 8, the
		// last group ending in two '='.
		byte[] out = new byte[(data.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length)
				n |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length)
				n |= data[i + 2] & 0xff;
			out[o++] = ALPHABET[(n >> 18) & 0x3f];
			out[o++] = ALPHABET[(n >> 12) & 0x3f];
			out[o++] = i + 1 < data.length ? ALPHABET[(n >> 6) & 0x3f] : (byte) '=';
			out[o++] = i + 2 < data.length ? ALPHABET[n & 0x3f] : (byte) '=';
		}
		return out;
	}
}
