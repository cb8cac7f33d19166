/*
 * Encrypts and decrypts short strings with AES-GCM under a key taken as the UTF-8 bytes of a
 * string. encrypt draws a fresh 12-byte IV on every call and returns Base64 of the IV followed by
 * ciphertext and 128-bit tag; decrypt splits the same layout back apart.
 */
package com.valnetec.sdk.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 缓存密码的 AES 加解密（AES/GCM，随机 IV 放在密文前，整体 Base64）。
 * key 为 16/24/32 字节的字符串，如 CCActivity.aestag。
 */
public class AESUtils {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	public static String encrypt(String key, String text) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
			// The result is the text bytes plus a 16-byte tag; e.g. 5 UTF-8 bytes give 12 + 5 + 16
			// = 33 bytes, which Base64 turns into 44 characters.
			byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Encrypt failures, such as a key that is not 16, 24 or 32 UTF-8 bytes, surface as an
			// unchecked exception rather than an empty string.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 解密失败（空、非 Base64、密钥不符或被改动）时返回 ""，页面据此留空密码框。
	 */
	public static String decrypt(String key, String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		try {
			byte[] in = Base64.decode(text, Base64.NO_WRAP);
			// Input of 12 bytes or less holds no ciphertext; bodies shorter than the tag still
			// reach doFinal, fail the tag check and end in the catch below.
			if (in.length <= IV_LENGTH) {
				return "";
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			CCLog.e("AESUtils decrypt failed: " + e);
			return "";
		}
	}

	private static SecretKeySpec secretKey(String key) {
		return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
	}
}
