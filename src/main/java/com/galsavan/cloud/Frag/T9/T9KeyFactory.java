/*
 * Builds the key for one keypad button: each of the twelve CallKeyboardType constants maps to a
 * KeyImageView with its cell in a four-row, three-column grid, a fixed view id, a drawable looked
 * up by name and a one-character tag. The returned key still needs setup to size and attach it.
 */
package com.galsavan.cloud.Frag.T9;

import android.content.Context;

import com.galsavan.cloud.util.ResourceUtils;

//按键布局
public class T9KeyFactory
{

	/**
	 * Fixed ids set on each key view with setId; key0Id is 1235, one below key1Id, and keyHashId
	 * 1246 is the highest.
	 */
	public static final int key1Id = 1236;
	public static final int key2Id = 1237;
	public static final int key3Id = 1238;
	public static final int key4Id = 1239;
	public static final int key5Id = 1240;
	public static final int key6Id = 1241;
	public static final int key7Id = 1242;
	public static final int key8Id = 1243;
	public static final int key9Id = 1244;
	public static final int keyStarId = 1245;
	public static final int key0Id = 1235;
	public static final int keyHashId = 1246;

	/**
	 * Private, so the factory is used only through its static method.
	 */
	private T9KeyFactory()
	{

	}

	public static KeyLayoutBase createKey(CallKeyboardType type, Context cxt)
	{
		KeyLayoutBase key = null;

		// Every constant has a case, so a non-null type never yields null; a null type makes the
		// switch throw NullPointerException.
		switch (type)
		{
		case key_1:
			key = new KeyImageView(0, 0, key1Id, ResourceUtils.getResId(cxt, "for_t9_num1_ic", "drawable"), "1");
			break;

		case key_2:
			key = new KeyImageView(0, 1, key2Id, ResourceUtils.getResId(cxt, "for_t9_num2_ic", "drawable"), "2");
			break;

		case key_3:
			key = new KeyImageView(0, 2, key3Id, ResourceUtils.getResId(cxt, "for_t9_num3_ic", "drawable"), "3");
			break;

		case key_4:
			key = new KeyImageView(1, 0, key4Id, ResourceUtils.getResId(cxt, "for_t9_num4_ic", "drawable"), "4");
			break;

		case key_5:
			key = new KeyImageView(1, 1, key5Id, ResourceUtils.getResId(cxt, "for_t9_num5_ic", "drawable"), "5");
			break;

		case key_6:
			key = new KeyImageView(1, 2, key6Id, ResourceUtils.getResId(cxt, "for_t9_num6_ic", "drawable"), "6");
			break;

		case key_7:
			key = new KeyImageView(2, 0, key7Id, ResourceUtils.getResId(cxt, "for_t9_num7_ic", "drawable"), "7");
			break;

		case key_8:
			key = new KeyImageView(2, 1, key8Id, ResourceUtils.getResId(cxt, "for_t9_num8_ic", "drawable"), "8");
			break;

		case key_9:
			key = new KeyImageView(2, 2, key9Id, ResourceUtils.getResId(cxt, "for_t9_num9_ic", "drawable"), "9");
			break;

		case key_star:
			key = new KeyImageView(3, 0, keyStarId, ResourceUtils.getResId(cxt, "for_t9_dialx_ic", "drawable"), "*");
			break;

		case key_0:
			key = new KeyImageView(3, 1, key0Id, ResourceUtils.getResId(cxt, "for_t9_num0_ic", "drawable"), "0");
			break;

		// key_end becomes the # key in the last cell of row 3.
		case key_end:
			key = new KeyImageView(3, 2, keyHashId, ResourceUtils.getResId(cxt, "for_t9_dialj_ic", "drawable"), "#");
			break;
		}

		return key;
	}

}
