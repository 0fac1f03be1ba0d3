/*
 * Validates account and password text for registration and login, returning the shared IS_OK
 * marker when a check passes and otherwise a localized error string from resources. A caller tells
 * success from failure by comparing the result with IS_OK.
 */
package com.dorratia.sdk.login.utils;

import android.content.Context;

import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;

public class Checker {

	/**
	 * Marker for success; any other return value from these checks is resource error text.
	 */
	public static String IS_OK = "OK";

	public static String checkRegisterUsername(String username, Context context) {
		if (!StringUtils.inRangeLength(username, 6, 15)) {
			return ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_account_reg_error);
		}
		return IS_OK;
	}

	public static String checkRegisterPassword(String password, Context context) {
		if (!StringUtils.inRangeLength(password, 8, 15)) {
			return ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_password_reg_error);
		}
		return IS_OK;
	}

	/**
	 * Login checks only use length bounds 1 and 50, with a message about an empty field.
	 * Registration uses tighter bounds: 6 and 15 for usernames, 8 and 15 for passwords.
	 */
	public static String checkLoginUsername(String username, Context context) {
		if (!StringUtils.inRangeLength(username, 1, 50)) {
			return ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_login_uname_empty);
		}
		return IS_OK;
	}

	public static String checkLoginPassword(String password, Context context) {
		if (!StringUtils.inRangeLength(password, 1, 50)) {
			return ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_login_upass_empty);
		}
		return IS_OK;
	}
}
