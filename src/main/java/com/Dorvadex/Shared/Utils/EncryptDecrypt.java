/*
 * Derives an AES key from a password and salt with PBKDF2 and encrypts text into Base64 with it.
 */
package com.Dorvadex.Shared.Utils;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with a key derived from a password.
 */
public class EncryptDecrypt {
    public static SecretKey generateKeyFromPassword(String password, String salt) throws GeneralSecurityException {
        // Uses 1000 PBKDF2 rounds for a 128-bit key; salt.getBytes() and text.getBytes() use the
        // platform default charset, so non-ASCII input can give other bytes where that charset
        // differs.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 1000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    /**
     * The same text and key always give the same Base64 text.
     */
    public static String encrypt(String text, SecretKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.NO_WRAP);
    }
}
