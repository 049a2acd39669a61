/*
 * Hashes text with MD5 and writes the 16-byte digest out as hex.
 */
package com.dalmelio.android.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * @return the MD5 of the UTF-8 text as 32 lower-case hex digits
     */
    public static String getMd5(String content) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The mask maps each signed byte into 0..255, so -1 becomes 255 and prints as ff; %02x
            // pads 10 to 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
