/*
 * Resolves resource ids by name and type in the calling context's own package, so the SDK can
 * reach layouts, strings, colors and other resources that the host app ships without compile-time
 * R references. Each id getter returns 0 when no resource of that name and type exists.
 */
package com.dorratia.sdk.utils;

import android.content.Context;

/**
 * SDK获取App资源文件
 */

public class ResourcesUtils {

	public static int getLayoutId(Context c, String name) {
		return c.getResources().getIdentifier(name, "layout",
				c.getPackageName());
	}

	public static int getStringId(Context c, String name) {
		return c.getResources().getIdentifier(name, "string",
				c.getPackageName());
	}

	public static int getDrawableId(Context c, String name) {
		return c.getResources().getIdentifier(name, "drawable",
				c.getPackageName());
	}

	public static int getStyleId(Context c, String name) {
		return c.getResources().getIdentifier(name, "style", c.getPackageName());
	}

	public static int getId(Context c, String name) {
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}

	public static int getDimenId(Context c, String name) {
		return c.getResources().getIdentifier(name, "dimen", c.getPackageName());
	}

	public static int getColorId(Context c, String name) {
		return c.getResources().getIdentifier(name, "color", c.getPackageName());
	}

	public static int getAnimId(Context c, String name) {
		return c.getResources().getIdentifier(name, "anim", c.getPackageName());
	}

	public static int getRawId(Context c, String name) {
		return c.getResources().getIdentifier(name, "raw", c.getPackageName());
	}

	public static String getStringFromRes(Context c, String name) {
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException rather
		// than returning a default.
		return c.getString(getStringId(c, name));
	}

	public static int getColorFromRes(Context c, String name) {
		// Follows the same rule as getStringFromRes and returns the color as a packed ARGB int.
		return c.getResources().getColor(getColorId(c, name));
	}
}
