package com.galsavan.cloud.liverecord;

import com.galsavan.cloud.base.TimeInfo;
import com.galsavan.cloud.util.DesCrypto;
import com.galsavan.cloud.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRecordKey extends TimeInfo implements Serializable {

	private static final long serialVersionUID = 1L;;
	/** 加密算法RSA */
	public static final String KEY_ALGORITHM = "RSA";
	/** 用private的签名算法 */
	public static final String SIGNATURE_ALGORITHM = "MD5withRSA";
	static final private byte[] EMPTY_BYTE_ARRAY = new byte[0];	// Return an empty array instead of a null value when no elements match.

	private String fileId;
	private String time;
	private String timeStr;
	private String abcdefg;
	private String key;

	public LiveRecordKey getJSON(String res) {
		try {
			JSONObject json = new JSONObject(res);
			fileId = json.isNull("fileId") ? "" : json.getString("fileId");
			time = json.isNull("time") ? "" : json.getString("time");
			timeStr = json.isNull("timeStr") ? "" : json.getString("timeStr");
			abcdefg = json.isNull("abcdefg") ? "" : json.getString("abcdefg");

			String key = Md5Utils.bytesMd5(timeStr.getBytes(Charset.forName("UTF-8").name()));
			key = Md5Utils.bytesMd5(key.substring(6, 26).getBytes(Charset.forName("UTF-8").name()));
			try {
				setKey(DesCrypto.decrypt(key, abcdefg));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return this;
	}

	public byte[] signRSA(String md5Data) {
		byte[] encryptByPrivateKey;
		try {
			RSAPublicKey publicKey = getPublicKey(this.key);

			encryptByPrivateKey = encryptByPublicKey(md5Data.getBytes(Charset.forName("UTF-8").name()), publicKey);
		} catch (Exception e) {
			encryptByPrivateKey = null;
			e.printStackTrace();
		}

		return encryptByPrivateKey;
	}

	public static RSAPublicKey getPublicKey(String key) throws Exception {
		byte[] keyBytes = android.util.Base64.decode(key, android.util.Base64.DEFAULT);

		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);

		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);

		return (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
	}

	public static byte[] encryptByPublicKey(byte[] data, RSAPublicKey publicKey) throws Exception {
		if (publicKey != null) {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); // java默认"RSA"="RSA/ECB/PKCS1Padding"
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return ciphers(cipher, data, Cipher.ENCRYPT_MODE);
		}
		throw new RuntimeException("PublicKey cannot be null.");
	}

	/**
	 * 用公钥或私钥对数据加解密（分段）
	 *
	 * @param cipher
	 *            初始化好的加解密对象
	 * @param data
	 *            待加解密的原数据
	 * @param mode
	 *            显示是加密还是解密
	 * @return 加解密后的数据
	 * @throws Exception
	 */
	private static byte[] ciphers(Cipher cipher, byte[] data, int mode) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		int size, i;
		if (Cipher.DECRYPT_MODE == mode) {
			for (i = 0, size = 128; i < data.length; i = size, size = i + 128) {
				out.write(cipher.doFinal(subarray(data, i, size)));
			}
		} else if (Cipher.ENCRYPT_MODE == mode) {
			for (i = 0, size = 64; i < data.length; i = size, size = i + 64) {
				out.write(cipher.doFinal(subarray(data, i, size)));
			}
		}
		return out.toByteArray();
	}

	/**
	 * <p>
	 * Produces a new <code>byte</code> array containing the elements between the start and end indices.
	 * </p>
	 * <p>
	 * The start index is inclusive, the end index exclusive. Null array input produces null output.
	 * </p>
	 *
	 * @param array
	 *            the input array
	 * @param startIndexInclusive
	 *            the starting index. Undervalue (<0) is promoted to 0, overvalue (>array.length) results in an empty array.
	 * @param endIndexExclusive
	 *            elements up to endIndex-1 are present in the returned subarray. Undervalue (< startIndex) produces empty array, overvalue (>array.length) is demoted to array length.
	 * @return a new array containing the elements between the start and end indices.
	 */
	public static byte[] subarray(final byte[] array, int startIndexInclusive, int endIndexExclusive) {
		if (array == null) {
			return null;
		}
		if (startIndexInclusive < 0) {
			startIndexInclusive = 0;
		}
		if (endIndexExclusive > array.length) {
			endIndexExclusive = array.length;
		}
		final int newSize = endIndexExclusive - startIndexInclusive;
		if (newSize <= 0) {
			return EMPTY_BYTE_ARRAY;
		}

		final byte[] subarray = new byte[newSize];
		System.arraycopy(array, startIndexInclusive, subarray, 0, newSize);
		return subarray;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public String getAbcdefg() {
		return abcdefg;
	}

	public void setAbcdefg(String abcdefg) {
		this.abcdefg = abcdefg;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
