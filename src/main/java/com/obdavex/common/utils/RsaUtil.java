/*
 * Holds one RSA key pair generated when the class loads and kept only in memory, so text encrypted
 * with the exported public key can be decrypted only by decrypt in the same JVM run. The exported
 * key is the Base64 of the public key's X.509 encoding.
 */
package com.obdavex.common.utils;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

public class RsaUtil {

    private final static RSA rsa = new RSA();

    static PrivateKey privateKey = rsa.getPrivateKey();
    static PublicKey publicKey = rsa.getPublicKey();

    static String publicKeyBase64;

    static byte[] bytePublicKey = publicKey.getEncoded();

    static {
        publicKeyBase64 = Base64.getEncoder().encodeToString(publicKey.getEncoded());
    }

    public static String encrypt(String content) {
        return rsa.encryptBase64(content, KeyType.PublicKey);
    }

    public static String decrypt(String content) {
        return rsa.decryptStr(content, KeyType.PrivateKey);
    }

    /**
     * Builds a public-key-only RSA from the caller's Base64 key on every call; nothing is cached.
     */
    public static String encrypt(String content, String publicKeyBase64) {
        RSA rsa = new RSA(null, publicKeyBase64);
        return rsa.encryptBase64(content, KeyType.PublicKey);
    }


    public static String getPublicKeyBase64() {
        return publicKeyBase64;
    }
}
