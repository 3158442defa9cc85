/*
 * Turns strings into Base64 ciphertext and back, using AES in ECB mode with PKCS5 padding under
 * one fixed key built into the class. decryptData reverses encryptData, so
 * decryptData(encryptData(s)) returns s. Both keep to one line of Base64 with NO_WRAP.
 */
package com.selmevia.aljazeera.heplers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values kept in the local store. Equal input gives equal output, so stored rows can
 * be looked up by an encrypted value.
 */
public class CommonUtils {

    private static final SecretKeySpec KEY =
            new SecretKeySpec("com.selmevia.alj".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encryptData(String data) {
        // A null input passes through as null in both directions, and no exception is thrown.
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure, or input that is not valid Base64 or was not produced with this
            // key, surfaces as an unchecked IllegalStateException that wraps the cause.
            throw new IllegalStateException(e);
        }
    }

    public static String decryptData(String data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
