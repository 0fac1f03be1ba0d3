/*
 * Bridge object whose callback is called by page script with a result code and description. It
 * packs both into a Bundle under the keys "resultCode" and "resultDes" and sends them to the given
 * handler tagged with PAYPAY_WHAT. The handler's side then reads them on its own thread.
 */
package com.dorratia.sdk.pay.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.dorratia.sdk.utils.LogUtils;

public class JsInterface {
	Activity act;
	/**
	 * Static and not assigned here, so it holds 0 unless set elsewhere; sender and receiver read
	 * the same field.
	 */
	public static int PAYPAY_WHAT;

	Handler handler;

	public JsInterface(Activity act, Handler handler) {
		this.handler = handler;
		this.act = act;
	}

	/**
	 * The annotation makes this method visible to page script on newer Android versions.
	 */
	@JavascriptInterface
	public void callback(String resultCode, String resultDes) {
		LogUtils.d("js call back executed");
		Message msg = handler.obtainMessage();
		msg.what = PAYPAY_WHAT;
		Bundle data = new Bundle();
		data.putString("resultCode", resultCode);
		data.putString("resultDes", resultDes);
		msg.setData(data);
		handler.sendMessage(msg);
	}

}
