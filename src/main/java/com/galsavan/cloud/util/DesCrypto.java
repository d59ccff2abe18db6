/*
 * Encrypts and decrypts text with DES, turning the password into an 8-byte key and carrying
 * ciphertext as lowercase hex. encrypt goes from UTF-8 bytes through the cipher to toHex, and
 * decrypt reverses it through hexToBytes, the cipher and UTF-8 decoding. decrypt therefore expects
 * the hex that encrypt produced with the same password.
 */
package com.galsavan.cloud.util;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES algorithm tools
 */
public class DesCrypto {

    private DesCrypto() {
    }

    private static final String charsetName = "UTF-8";

    /**
     * 功能概要：使用DES算法加密
     *
     * @param   key 密码
     * @param   data    加密文本
     * @return  加密后的正文内容(十六进制字符串)
     * @throws Exception
     */
    @SuppressLint("TrulyRandom")
    public static String encrypt(String key, String data) throws Exception {
        // A null key or null text yields null rather than an exception, and decrypt does the same.
        if (key == null || data == null) {
            return null;
        }
        Key k = createKey(key);
        Cipher enCipher = Cipher.getInstance("DES");
        enCipher.init(Cipher.ENCRYPT_MODE, k);
        byte[] pasByte = enCipher.doFinal(data.getBytes(Charset.forName("utf-8").name()));
        return toHex(pasByte);
    }

    /**
     * 功能概要：使用DES算法解密
     *
     * @param   key 密码
     * @param   data    解密文本
     * @return  解密后的正文内容
     * @throws Exception
     */
    public static String decrypt(String key, String data) throws Exception {

        if (key == null || data == null) {
            return null;
        }
        Key k = createKey(key);
        Cipher deCipher = Cipher.getInstance("DES");
        deCipher.init(Cipher.DECRYPT_MODE, k);
        byte[] pasByte = deCipher.doFinal(hexToBytes(data));
        return new String(pasByte, charsetName);
    }

    /**
     * Writes each byte as two lowercase hex digits: -1 is lifted by 256 to 255 and gives "ff",
     * while 10 gets a leading zero and gives "0a".
     */
    private static String toHex(byte[] buf) throws Exception {

        int len = buf.length;
        StringBuffer result = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            int n = buf[i];
            while (n < 0) {
                n += 256;
            }
            if (n < 16) {
                result.append("0");
            }
            result.append(Integer.toString(n, 16));
        }
        return result.toString();
    }

    /**
     * Builds the key from the first 8 UTF-8 bytes of the password and zero-fills the rest, so
     * "abc" gives 61 62 63 followed by five zero bytes. Passwords that share their first 8 bytes
     * give the same key.
     */
    private static Key createKey(String key) {
        byte[] temp = new byte[8];
        Arrays.fill(temp, Byte.valueOf("0").byteValue());

        byte[] origin = new byte[0];
        try {
            origin = key.getBytes(Charset.forName("utf-8").name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < origin.length && i < temp.length; i++) {
            temp[i] = origin[i];
        }

        return new SecretKeySpec(temp, "DES");
    }

    /**
     * Parses the text two characters at a time, so "ff0a" becomes the bytes -1 and 10. An
     * odd-length string throws when the last pair runs past the end, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) throws Exception {
        byte[] hextemp = hex.getBytes(Charset.forName("utf-8").name());
        int len = hextemp.length;
        byte[] result = new byte[len / 2];
        String tmp;
        for (int i = 0; i < len; i += 2) {
            tmp = new String(hextemp, i, 2, Charset.forName("utf-8").name());
            result[i / 2] = (byte) Integer.parseInt(tmp, 16);
        }
        return result;
    }
}
