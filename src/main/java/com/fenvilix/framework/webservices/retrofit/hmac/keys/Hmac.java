/*
 * Computes a keyed hash of a string with the JCA Mac class, using the algorithm fixed in the
 * constructor, and returns the result as lowercase hex.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac {
    public final String algorithm;

    public Hmac() {
        this.algorithm = "HmacSHA1";
    }

    public String getHmacMD5(String secret, String input) throws NoSuchAlgorithmException, InvalidKeyException {
        String digest = "";

        // A null or empty secret skips hashing and returns an empty string, since SecretKeySpec
        // rejects an empty key.
        if (secret != null && secret.length() > 0) {
            // getBytes uses the platform default charset here and for the input.
            byte[] secretBytes = secret.getBytes();

            SecretKeySpec secretKeySpec = new SecretKeySpec(secretBytes, 0, secretBytes.length, algorithm);

            Mac mac = Mac.getInstance(algorithm);
            mac.init(secretKeySpec);
            byte[] ret = mac.doFinal(input.getBytes());
            digest = byteArrayToHex(ret);
        }
        return digest;
    }

    public String byteArrayToHex(byte[] a) {
        StringBuffer sb = new StringBuffer(a.length * 2);
        String hexChars = "0123456789abcdef";

        for (int i = 0; i < a.length; i++) {
            // Each byte becomes two hex digits, high nibble then low, e.g. 0xA5 gives "a5";
            // masking with 0xFF stops negative bytes producing a negative index.
            sb.append(hexChars.charAt((a[i] & 0xFF) / 16));
            sb.append(hexChars.charAt((a[i] & 0xF)));
        }

        return sb.toString();
    }
}
