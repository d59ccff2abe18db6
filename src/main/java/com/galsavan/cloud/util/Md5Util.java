/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex, 32 characters
 * for the 16-byte digest.
 */
package com.galsavan.cloud.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5Util {
    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    public static String md5(String inputStr) {
        String algorithm="";
        // Input that StringUtil.isEmpty accepts is returned unchanged rather than hashed.
        if (StringUtil.isEmpty(inputStr)) {
            return inputStr;
        }
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            algorithm = bytesToHex(md.digest(inputStr.getBytes(Charset.forName("utf-8").name())));
        }catch (Exception e){
            algorithm="";
        }
        return algorithm;

    }

    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(byteToHex(bytes[i]));
        }
        return md5str.toString();
    }

    private static String byteToHex(byte bytes) {
        int digital = bytes;
        // Java bytes are signed, so negatives are shifted into 0..255; e.g. -1 becomes 255, giving
        // digits 15 and 15, "ff".
        if (digital < 0) {
            digital += 256;
        }
        int d1 = digital / 16;
        int d2 = digital % 16;
        return hexDigits[d1] + hexDigits[d2];
    }
}
