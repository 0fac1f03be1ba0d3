/*
 * Lazily creates one shared instance; pay only keeps the given PayCenterDialog in a field, and
 * setActivityResult has no body.
 */
package com.dorratia.sdk.pay.mycard;

import android.content.Intent;

import com.dorratia.sdk.pay.PayCenterDialog;

/**
 * Pay by MyCard
 */
public class MyCardManager {
	private static String TAG = "MyCardManager_";
	private static MyCardManager instance;
	private PayCenterDialog activity;

	private MyCardManager(){}

	/**
	 * Synchronized so that two threads calling this for the first time cannot each create an
	 * instance.
	 */
	public static synchronized MyCardManager getInstance(){
		if (instance == null) {
			instance = new MyCardManager();
		}
		return instance;
	}
	
	public void pay(PayCenterDialog act, String data, boolean isMycard2) {
		activity = act;
	}
	
	public void setActivityResult(int reqCode, int resultCode, Intent data) {
	}
}
