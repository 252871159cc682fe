package com.priveren.letstalk.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from a seed. The same seed and text always give the same hex string, so a
 * stored result can be compared with a new one.
 */
public class AESEncryption
{
	/** Returns the encrypted text as hex, or null when it cannot be encrypted. */
	public static String encrypt(String seed, String cleartext)
	{
		try
		{
			// The key is the SHA-256 of the seed's UTF-8 bytes. Only the first 16 bytes are used,
			// giving AES-128.
			byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
			// No IV is used, so equal inputs give equal output. Padding rounds up to 16-byte
			// blocks: a 5-character PIN gives 16 bytes, or 32 hex characters.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
			byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : encrypted)
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (Exception e)
		{
			// Any failure, including a null seed or text, ends here and yields null.
			CustomLog.e("AESEncryption", "encrypt failed: " + e.getMessage());
			return null;
		}
	}
}
