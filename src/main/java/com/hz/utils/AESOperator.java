/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using a key and IV built
 * from the constants, and carries ciphertext as Base64 without line breaks. A lazily created
 * singleton hands out the instance, and each call builds a fresh Cipher, so no cipher state is
 * shared between calls. Both methods return null on any failure, such as bad Base64 or bad
 * padding.
 */
package com.hz.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密解密：请求和应答都是 UTF-8 文本经 AES/CBC/PKCS5Padding 加密后的 Base64 文本
 */
public class AESOperator {

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String KEY = "velrinohz2017key";
    public static final String IV = "velrinohz2017iv0";

    private static AESOperator instance;

    private AESOperator() {
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    public String encrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Key and IV are the UTF-8 bytes of the constants; AES needs a 16, 24 or 32 byte key and a
        // 16 byte IV, so a constant of another length makes every call return null.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }
}
