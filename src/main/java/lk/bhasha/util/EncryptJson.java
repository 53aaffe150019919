/*
 * Encrypts text with AES in CBC mode under one fixed 16-byte key and IV, padding to whole blocks
 * itself because the cipher adds none. encrypt returns raw cipher bytes, and bytesToHex turns them
 * into the lowercase hex, two digits per byte, that decrypt parses back. decrypt's input must
 * decode to whole 16-byte blocks.
 */
package lk.bhasha.util;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the registration exchange: AES in CBC mode with no padding, the plain text padded
 * with spaces to whole 16-byte blocks, sent as hex.
 */
public class EncryptJson {

	private static final String KEY = "lkBhashaSettKey1";
	private static final String IV = "lkBhashaSettIv01";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(UTF8), "AES");
	private final IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes(UTF8));

	public byte[] encrypt(String text) throws Exception {
		byte[] plain = text.getBytes(UTF8);
		// Padding counts UTF-8 bytes, not characters. For example, 20 bytes give (20 + 15) / 16 *
		// 16 = 32, and bytes 20 to 31 turn from copyOf's zeros into spaces.
		byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
		Arrays.fill(padded, plain.length, padded.length, (byte) ' ');

		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(padded);
	}

	/**
	 * @param hex the hex of the cipher bytes
	 * @return the plain bytes, still padded with spaces
	 */
	public byte[] decrypt(String hex) throws Exception {
		// Each byte takes two hex digits, so an odd trailing digit is dropped, and a non-hex pair
		// throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}

		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(data);
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
