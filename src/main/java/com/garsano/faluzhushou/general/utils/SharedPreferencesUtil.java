/*
 * Static helpers that read and write boolean, String and int values in a private SharedPreferences
 * file. The file is "xmflzs" unless another name is given, and a blank name falls back to "xmflzs"
 * with a logged error. Every write uses commit, which saves to disk on the calling thread before
 * returning.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	/**
	 * 从SharedPreferences中读取布尔类型的数据
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
		return getBoolean3(context, key, "xmflzs", defaultValue);
	}

	public static void putBoolean(Context context, String key, Boolean value) {
		putBoolean(context, key, value, "xmflzs");
	}

	/**
	 * 从SharedPreferences中读取布尔类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param spName
	 * @return
	 */
	public static boolean getBoolean3(Context context, String key, String spName, boolean defaultValue) {

		if (StringUtils.isEmpty(spName)) {
			LogUtils.logError(SharedPreferencesUtil.class.getSimpleName(), "preferentName is null...");
			spName = "xmflzs";
		}

		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	/**
	 * value is unboxed when stored, so a null Boolean throws NullPointerException.
	 */
	public static void putBoolean(Context context, String key, Boolean value, String spName) {

		if (StringUtils.isEmpty(spName)) {
			LogUtils.logError(SharedPreferencesUtil.class.getSimpleName(), "preferentName is null...");
			spName = "xmflzs";
		}

		SharedPreferences.Editor edit = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();

		edit.putBoolean(key, value);

		edit.commit();
	}

	/**
	 * 从SharedPreferences中读取String类型的数据
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString3(Context context, String key) {
		return getString2(context, key, "xmflzs");
	}

	/**
	 * 从SharedPreferences中读取String类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param spName
	 * @return
	 */
	public static String getString2(Context context, String key, String spName) {

		if (StringUtils.isEmpty(spName)) {
			LogUtils.logError(SharedPreferencesUtil.class.getSimpleName(), "preferentName is null...");
			spName = "xmflzs";
		}

		// A missing key gives an empty string rather than null.
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		putString(context, key, value, "xmflzs");
	}

	public static void putString(Context context, String key, String value, String spName) {

		if (StringUtils.isEmpty(spName)) {
			LogUtils.logError(SharedPreferencesUtil.class.getSimpleName(), "preferentName is null...");
			spName = "xmflzs";
		}

		SharedPreferences.Editor edit = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();

		edit.putString(key, value);

		edit.commit();
	}

	/**
	 * 从SharedPreferences中读取int类型的数据
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getInt4(Context context, String key, Integer defaultValue) {
		return getInt3(context, key, "xmflzs", defaultValue);
	}

	/**
	 * 从SharedPreferences中读取int类型的数据
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getInt2(Context context, String key) {
		// A missing key reads as 0.
		return getInt3(context, key, "xmflzs", 0);
	}

	/**
	 * 从SharedPreferences中读取int类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param spName
	 * @return
	 */
	private static int getInt3(Context context, String key, String spName, int defaultValue) {

		if (StringUtils.isEmpty(spName)) {
			LogUtils.logError(SharedPreferencesUtil.class.getSimpleName(), "preferentName is null...");
			spName = "xmflzs";
		}

		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, Integer value) {
		putInt(context, key, value, "xmflzs");
	}

	/**
	 * As with putBoolean, a null Integer throws when it is unboxed.
	 */
	public static void putInt(Context context, String key, Integer value, String spName) {

		if (StringUtils.isEmpty(spName)) {
			LogUtils.logError(SharedPreferencesUtil.class.getSimpleName(), "preferentName is null...");
			spName = "xmflzs";
		}

		SharedPreferences.Editor edit = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();

		edit.putInt(key, value);

		edit.commit();
	}

	public static void remove(Context context, String key) {
		remove(context, key, "xmflzs");
	}

	/**
	 * Unlike the other methods, this one has no fallback for a blank spName and uses the name as
	 * given.
	 */
	public static void remove(Context context, String key, String spName) {
		SharedPreferences.Editor edit = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		edit.remove(key);
		edit.commit();
	}

}
