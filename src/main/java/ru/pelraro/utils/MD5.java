/*
 * Computes the MD5 digest of a string and returns it as lower-case hex. md5Hex throws if the
 * digest algorithm is missing, and md5OrNull turns null, empty input and that failure into null.
 */
package ru.pelraro.utils;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.pelraro.util.log.Log;

public abstract class MD5 {
    private static final Log log = Log.getLog(MD5.class);

    public final static String md5Hex(String src) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // The string is encoded with the platform default charset, so the same text can hash
        // differently if that charset differs.
        md5.update(src.getBytes(Charset.defaultCharset()));
        byte[] md5bytes = md5.digest();
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5bytes.length; i++) {
            // Masking with 0xFF treats the byte as unsigned, and single digits get a leading zero,
            // so 16 bytes always give 32 hex characters.
            String hexValueStr = Integer.toHexString(0xFF & md5bytes[i]);
            if (hexValueStr.length() == 1) hexValueStr = '0' + hexValueStr;
            hexValue.append(hexValueStr);
        }
        return hexValue.toString();
    }

    public static String md5OrNull(String src) {
        // TextUtils.isEmpty treats null and "" alike, so neither is hashed.
        return TextUtils.isEmpty(src) ? null : md5Safe(src);
    }

    private static String md5Safe(String src) {
        try {
            return md5Hex(src);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as md5OrNull: the hex MD5 of the string, null for null or empty input.
     */
    public static String hexOrNull(String src) {
        return md5OrNull(src);
    }
}
