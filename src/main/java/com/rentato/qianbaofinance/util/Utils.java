/*
 * Groups DES encryption with regex checks, a network check and a click throttle. encrypt and
 * decrypt share desKey and the DES/ECB/PKCS5Padding mode, and ciphertext travels as Base64 without
 * line breaks. So text encrypted with one key decrypts only with a key whose first eight UTF-8
 * bytes match.
 */
package com.rentato.qianbaofinance.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 工具类: 加解密、校验、网络状态
 */
public class Utils {
	/**
	 * This timestamp is separate from the one in UiUtils, so a click accepted by one throttle is
	 * not seen by the other.
	 */
	private static long lastClickTime;

	/**
	 * DES加密(DES/ECB/PKCS5Padding), 结果为Base64
	 */
	public static String encrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, desKey(key));
		// PKCS5 padding rounds the output up to the next multiple of 8 bytes: 5 input bytes become
		// 8, and 8 become 16.
		byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * DES解密, 输入为Base64
	 */
	public static String decrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, desKey(key));
		byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, "UTF-8");
	}

	private static javax.crypto.SecretKey desKey(String key) throws Exception {
		// DESKeySpec reads only the first eight bytes of the key, and a key shorter than eight
		// bytes throws; both callers pass the exception on.
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
	}

	/**
	 * 密码只能为字母、数字、下划线
	 */
	public static boolean checkPwd(String pwd) {
		return pwd.matches("^[A-Za-z0-9_]+$");
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isNumeric(String str) {
		// An empty string fails because the pattern needs at least one digit.
		return str.matches("^[0-9]+$");
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 防止连续点击: 距上次点击不足500毫秒时返回true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
