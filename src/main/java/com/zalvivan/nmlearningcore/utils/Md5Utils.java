/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, two characters per byte. If
 * the platform has no MD5 implementation, the error is logged and an empty string is returned.
 */
package com.zalvivan.nmlearningcore.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final String TAG = Md5Utils.class.getSimpleName();

    private Md5Utils() {
    }

    public static String md5(final String s) {
        String digest;
        try {
            // Create MD5 Hash
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // String.getBytes() turns the text into bytes with the platform default charset.
            messageDigest.update(s.getBytes());
            byte[] messageDigestBytes = messageDigest.digest();

            StringBuilder stringBuilder = new StringBuilder();
            for (byte aMessageDigestBytes : messageDigestBytes) {
                // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes "ff" rather
                // than "ffffffff". A value under 16, such as 10, gives "a" and is padded to "0a".
                String estimatedHex = Integer.toHexString(0xFF & aMessageDigestBytes);
                while (estimatedHex.length() < 2) {
                    estimatedHex = "0" + estimatedHex;
                }
                stringBuilder.append(estimatedHex);
            }
            digest = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Cannot encrypt string", e);
            digest = "";
        }
        return digest;
    }
}
