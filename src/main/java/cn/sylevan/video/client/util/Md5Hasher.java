/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * if MD5 is unavailable.
 */
package cn.sylevan.video.client.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    /**
     * convert str to md5 hex string
     */
    public static String md5Hex(String str) {
        try {
            final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding; str must be non-null.
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();
            int j = md.length;
            char output[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Masking after the shift removes sign extension: byte 0xAB is -85, -85 >> 4 is
                // -6, and -6 & 0xf is 10, giving 'a'; 0xAB & 0xf gives 'b'.
                output[k++] = hexDigits[byte0 >> 4 & 0xf];
                output[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(output);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
