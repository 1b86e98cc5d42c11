/*
 * Abstract base for string ciphers: subclasses implement encrypt and decrypt, and may use the
 * Base64 helpers to turn bytes into text and back.
 */
package com.altavel.adsdk.utils.rsa;

public abstract class CipherStrategy {

    protected byte[] decodeConvert(String source) {
        return Base64Utils.decode(source);
    }
    protected String encodeConvert(byte[] bytes) {
        return Base64Utils.encode(bytes);
    }

    public static final String CHARSET = "UTF-8";

    public abstract String encrypt(String origin);

    public abstract String decrypt(String secret);

}
