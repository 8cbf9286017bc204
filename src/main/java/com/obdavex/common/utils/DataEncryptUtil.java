/*
 * Encrypts and decrypts strings with one shared AES-CBC cipher using PKCS5 padding, built once
 * from the fixed key and IV. encrypt produces Base64 text that decrypt accepts back.
 */
package com.obdavex.common.utils;

import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.symmetric.AES;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DataEncryptUtil {


    private static final String ENCRYPT_KEY="REPLACE_WITH_KEY";


    private static final String IV= "REPLACE_WITH_IV";
    /**
     * The IV bytes are cut or zero-padded to exactly 16, the AES block size; the key bytes must be
     * 16, 24 or 32 long.
     */
    private static final AES aes = new AES(Mode.CBC, Padding.PKCS5Padding,
            ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8),
            Arrays.copyOf(IV.getBytes(StandardCharsets.UTF_8), 16));


    public static String encrypt(String data){
        return aes.encryptBase64(data);
    }

    public static String decrypt(String data){
        return aes.decryptStr(data);
    }
}
