/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV held in fields, and
 * returns the ciphertext as Base64. One shared instance is created lazily by `getInstance`.
 */
package com.garsano.faluzhushou.general.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static AesCipher instance;

    /**
     * Both the key and IV strings must give 16 bytes; a 16-byte key means AES-128.
     */
    private String key = "YOUR_AES_KEY_16B"; 		//密钥，必须为16个字节
    private String iv = "0392039203920300";   		//偏移量，必须为16个字节

    private AesCipher() {

    }

    public static AesCipher getInstance() {
        // Creates the instance on first call; later calls return the same object.
        if(instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    //加密
    public String encrypt(String str) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); 	    //"算法/模式/补码方式"
        // The key and IV are turned into bytes with the platform default charset, while the input
        // text is encoded as UTF-8.
        byte[] raw = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(raw, "AES"); 			    //"算法"
        IvParameterSpec iv1 = new IvParameterSpec(iv.getBytes()); 	        //使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv1);
        byte[] encrypted = cipher.doFinal(str.getBytes("utf-8"));
        // `NO_WRAP` keeps the Base64 output on one line, with no line breaks.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);//此处使用BASE64做转码。
    }
}
