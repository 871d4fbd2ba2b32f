/*
 * Hashes text to an MD5 hex digest.
 */
package cc.jalrozo.thething.app.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String MD5Hashing(String plain) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest(plain.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // & 0xff turns the signed byte into 0..255, so -1 prints as ff. %02x keeps the leading
            // zero, so 10 prints as 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
