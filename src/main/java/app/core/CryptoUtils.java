/*
 * Hashes or keys strings with SHA-256 and returns the bytes as lowercase hex.
 */
package app.core;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives the database key: the key kept in the preferences and the salt give the password.
 */
public class CryptoUtils {

    public static String encodeKey(String key) {
        try {
            // A SHA-256 digest is 32 bytes, so the result is 64 hex characters; any failure
            // surfaces unchecked as IllegalStateException.
            return toHex(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        return toHex(mac.doFinal(data.getBytes("UTF-8")));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatting a byte with %02x adds 256 to a negative value, so -1 prints as "ff" and
            // 10 as "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
