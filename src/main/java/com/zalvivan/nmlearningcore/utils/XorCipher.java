/*
 * Decrypts text that was XORed with a repeating password and then Base64-encoded. The input is
 * decoded, each byte is XORed with the password byte at the same index modulo the password length,
 * and the result is read as a string in the default charset.
 */
package com.zalvivan.nmlearningcore.utils;

import android.util.Base64;

public class XorCipher {
    public String decrypt(String input, String password) {
        String plainText = new String(xor(decode(input), password.getBytes()));
        return plainText;
    }

    private byte[] xor(byte[] input, byte[] secret) {
        byte[] output = new byte[input.length];
        int secret_length = secret.length;
        for (int i = 0; i < input.length; i++) {
            // With a 3-byte password, input byte 4 is XORed with password byte 4 % 3 = 1.
            output[i] = (byte) (input[i] ^ secret[i % secret_length]);
        }
        return output;
    }

    private byte[] decode(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
}
