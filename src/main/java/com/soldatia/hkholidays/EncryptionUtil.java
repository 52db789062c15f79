/*
 * Turns a note into one Base64 line made of a fresh 16-byte IV followed by its AES-CBC cipher
 * text, and back again. Both directions derive the same key, so decrypt only needs a line that
 * encrypt produced.
 */
package com.soldatia.hkholidays;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a note of the backup into one line: Base64 of a random IV followed by its AES-CBC cipher text
 */
public class EncryptionUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("com.soldatia.hkholidays".getBytes(StandardCharsets.UTF_8));
        // The first 16 bytes of a SHA-256 digest of a fixed string make a 128-bit AES key.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            // A new random IV per call makes the same text give a different line each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte note pads to 16 cipher bytes, which makes 32 bytes in all and a
            // 44-character line.
            byte[] out = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String line) throws GeneralSecurityException {
        byte[] in = Base64.decode(line, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Input shorter than 16 bytes is rejected; damaged cipher text usually fails its padding
        // check in doFinal with a GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
