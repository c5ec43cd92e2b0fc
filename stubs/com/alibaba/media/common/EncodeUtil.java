/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.common.EncodeUtil: the encoding
 * helpers the signing code uses. Each really computes what its name says: URL-safe Base64 of the
 * UTF-8 text, HMAC-SHA1 (hex) keyed with the secret, MD5 (hex) of a stream.
 */
package com.alibaba.media.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public class EncodeUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encodeWithURLSafeBase64(String value) {
        return new String(Base64.encodeBase64URLSafe(value.getBytes(UTF8)), UTF8);
    }

    public static String encodeWithHmacSha1(String value, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA1"));
        return Hex.encodeHexString(mac.doFinal(value.getBytes(UTF8)));
    }

    /** MD5 of the whole stream read in chunks of bufferSize bytes, as lower-case hex. */
    public static String encodeWithMD5(InputStream in, int bufferSize) throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = in.read(buffer)) != -1) {
            md5.update(buffer, 0, n);
        }
        return Hex.encodeHexString(md5.digest());
    }
}
