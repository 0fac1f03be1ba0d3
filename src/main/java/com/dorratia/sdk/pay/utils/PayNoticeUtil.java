/*
 * Lazily creates one shared instance, whose payGoogleNotice looks up the pay-notice URL from
 * HtsdUrlConst.
 */
package com.dorratia.sdk.pay.utils;

import android.app.Activity;

import com.dorratia.sdk.common.consts.HtsdUrlConst;

public class PayNoticeUtil {
	private static String TAG = "PayNoticeUtil_";
	private static PayNoticeUtil instance;

	private PayNoticeUtil(){};

	/**
	 * Synchronized so that concurrent first calls share a single instance.
	 */
	public static synchronized PayNoticeUtil getInstance(){
		if (instance == null) {
			instance = new PayNoticeUtil();
		}
		return instance;
	}
	
	public void payGoogleNotice(Activity act, String resultJson) {
		String urlStr = HtsdUrlConst.getPayNoticeUrl();
		
	}

}
