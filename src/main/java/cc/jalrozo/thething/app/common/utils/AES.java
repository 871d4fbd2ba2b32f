/*
 * Encrypts text symmetrically and returns it as a Base64 string.
 */
package cc.jalrozo.thething.app.common.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the password hash sent to the server. AES/ECB/PKCS5Padding with a fixed 128-bit key and
 * no IV, so the same text always gives the same result; the result is Base64 without line breaks.
 */
public class AES {

    private static final String KEY = "app-password-key";

    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key string's UTF-8 bytes are the raw AES key. AES takes only 16, 24 or 32 bytes, so
        // any other length makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        // PKCS5 padding rounds up to a 16-byte multiple, so even empty text gives one full block.
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
