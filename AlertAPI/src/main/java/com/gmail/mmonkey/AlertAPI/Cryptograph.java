package com.gmail.mmonkey.AlertAPI;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts contact details and the mail password with AES keyed from the pass code kept in
 * encrypt.bin. Ciphertext is Base64 text of a random IV followed by the encrypted bytes.
 */
public class Cryptograph {
	
	private static final int IV_LENGTH = 12;
	
	private SecretKeySpec key;
	private SecureRandom random = new SecureRandom();
	
	public Cryptograph(String passCode) {
		try {
			// A SHA-256 digest is always 32 bytes, so a pass code of any length yields an AES-256
			// key.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(passCode.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(hash, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public String encrypt(String plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV per call means the same text encrypts differently each time, so
			// ciphertexts cannot be compared to test for equal values.
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The 128-bit tag adds 16 bytes. A 10-byte password becomes 12 + 10 + 16 = 38 bytes,
			// which is 52 Base64 characters.
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Fails when the text was encrypted under another pass code.
	 */
	public String decrypt(String encrypted) {
		try {
			// Text that is not valid Base64 throws IllegalArgumentException, which is not wrapped.
			// Altered ciphertext fails the tag check inside doFinal and is wrapped in
			// IllegalStateException.
			byte[] bytes = Base64.getDecoder().decode(encrypted);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
			return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
	
}
