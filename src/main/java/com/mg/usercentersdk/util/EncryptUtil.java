package com.mg.usercentersdk.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing, hashing and encoding helpers for the requests. Byte strings (a MAC) are held as
 * ISO-8859-1 text, one char per byte, so that Base64 gives back the same bytes.
 */
public class EncryptUtil {

    /**
     * HMAC-SHA1 of the UTF-8 content under the UTF-8 key, as a byte string.
     */
    public static String getSignature_HmacSHA1(String content, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return new String(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), StandardCharsets.ISO_8859_1);
    }

    /**
     * Base64 of a byte string.
     */
    public static String encodeToBase64String(String bytes) {
        return Base64.getEncoder().encodeToString(bytes.getBytes(StandardCharsets.ISO_8859_1));
    }

    public static String encodeToUrlEncodeString(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            return value;
        }
    }

    public static String decodeFromUrlEncodeString(String value) {
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Base64 of the MD5 of the UTF-8 text: how a password is sent.
     */
    public static String encodeMd5AndBase64(String value) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(md5);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
