/*
 * Runs a game SDK as a singleton that holds login, payment, view and analytics state between
 * calls. init reads a launch code and an optional server domain from app metadata, sets up the
 * float icon, local account storage, AppsFlyer, Firebase and Google Play billing, then reports
 * success through the game callback. login fetches login switches, then either opens the login
 * screen or logs in again with a stored token; both paths end in onLoginResult. pay fetches
 * payment switches once and caches them, then pays directly or shows a chooser, and every outcome
 * goes through payResultCallback. exit clears all state and the singleton, so init must run again
 * on a fresh instance.
 */
package com.dorratia.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorratia.sdk.analytics.HtsdAppsflyerAnalytics;
import com.dorratia.sdk.analytics.HtsdFirebaseAnalytics;
import com.dorratia.sdk.common.consts.HtsdEnvType;
import com.dorratia.sdk.common.consts.HtsdLoginType;
import com.dorratia.sdk.common.consts.HtsdPayResult;
import com.dorratia.sdk.common.consts.HtsdResultCode;
import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.AccountUtils;
import com.dorratia.sdk.common.utils.AlertDialog;
import com.dorratia.sdk.common.utils.DialogUtils;
import com.dorratia.sdk.common.utils.HtsdStaticData;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.utils.RequestJson;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.http.Callback;
import com.dorratia.sdk.http.HttpUtils;
import com.dorratia.sdk.http.Request;
import com.dorratia.sdk.http.Response;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.login.dao.LoginSwitchRep;
import com.dorratia.sdk.login.thirdlogin.FacebookManager;
import com.dorratia.sdk.login.thirdlogin.GoogleSignManager;
import com.dorratia.sdk.login.view.LoginedFloatView;
import com.dorratia.sdk.other.IAlertCallback;
import com.dorratia.sdk.other.IHtsdSdkCallback;
import com.dorratia.sdk.other.ILoginResult;
import com.dorratia.sdk.other.IPayResult;
import com.dorratia.sdk.other.LoginParams;
import com.dorratia.sdk.other.PayOrderParams;
import com.dorratia.sdk.pay.PayCenterDialog;
import com.dorratia.sdk.pay.dao.PaySwitchRep;
import com.dorratia.sdk.pay.googleplay.GooglePlayManager;
import com.dorratia.sdk.pay.utils.PayWay;
import com.dorratia.sdk.utils.JsonUtil;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;
import com.dorratia.sdk.vo.HtsdAccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HtsdHwOpenSDK implements ILoginResult {

	/**
	 * Null before the first getInstance and again after confirmExit; while it is null the static
	 * getters return defaults instead of state.
	 */
	private static HtsdHwOpenSDK instance;

	/**
	 * Re-entry guards: inited gates login and pay, logging blocks duplicate login-switch requests,
	 * paying blocks a second pay until a result arrives, and isExit freezes the view list during
	 * teardown.
	 */
	private boolean inited, logging, paying, isExit;
	/**
	 * Defaults to RELEASE on an instance, whereas getEnvironment reports DEVELOP when no instance
	 * exists.
	 */
	private HtsdEnvType environment = HtsdEnvType.RELEASE;

	private Activity mainActivity;
	private IHtsdSdkCallback sdkCallback;
	private int gameId;
	/**
	 * Read from app metadata in init and handed back to the game inside every LoginParams.
	 */
	private String launchCode;

	private LoginedFloatView floatView;
	private HtsdAccountInfo accountInfo;
	/**
	 * Set only when a login-switch response parses to a non-null object.
	 */
	private LoginSwitchRep loginSwitch;
	/**
	 * Cached after the first switch response that succeeds with at least one payment way; later
	 * pays reuse it until exit clears it.
	 */
	private PaySwitchRep paySwitchRep;

	/**
	 * use for close all opened activity or dialog.
	 */
	private ArrayList<IViewManager> viewArray = new ArrayList<IViewManager>();
	/**
	 * Order of the payment in progress, read by payTypeSwitchResult when the switch result
	 * arrives.
	 */
	private PayOrderParams payOrderParams;

	private HtsdHwOpenSDK() {

	}

	/**
	 * Lazily creates the singleton; synchronized so two threads calling at once get the same
	 * object.
	 */
	public static synchronized HtsdHwOpenSDK getInstance() {
		if (instance == null) {
			instance = new HtsdHwOpenSDK();
		}
		return instance;
	}

	/******************** Inner Use Begin **********************************/

	public static Application getApplaction() {
		if (instance == null) {
			return null;
		}
		// Returns the application only once an instance exists; init needs it non-null to finish
		// setup and set inited.
		return HtsdHwApplication.getApplication();
	}

	public static Activity getActivity() {
		if (instance == null) {
			return null;
		}
		return instance.mainActivity;
	}

	public void setEnvironment(HtsdEnvType environment) {
		this.environment = environment;
		// Also pushes the value to HtsdUrlConst, so the switch, token-login and pay URLs follow
		// it; it must be set before those requests are made.
		HtsdUrlConst.setEnvironment(environment);
	}

	public static HtsdEnvType getEnvironment() {
		if (instance == null) {
			return HtsdEnvType.DEVELOP;
		}
		return instance.environment;
	}

	public static int getGameId() {
		if (instance == null) {
			return 0;
		}
		return instance.gameId;
	}

	public static String getPlayerId() {
		if (instance != null && instance.accountInfo != null) {
			return instance.accountInfo.getPlayerId();
		}
		return null;
	}

	public static String getLaunchCode() {
		if (instance == null) {
			return null;
		}
		return instance.launchCode;
	}

	public static HtsdAccountInfo getAccountInfo() {
		if (instance == null) {
			return null;
		}
		return instance.accountInfo;
	}

	public static LoginSwitchRep getLoginSwitch() {
		if (instance == null) {
			return null;
		}
		return instance.loginSwitch;
	}

	/**
	 * Ignores null, duplicates and any call after exit has begun, so each view is registered at
	 * most once.
	 */
	public void addView(IViewManager viewObj) {
		if (isExit || viewObj == null) {
			return;
		}
		// viewArray is null after confirmExit, hence the null check.
		if (this.viewArray != null && !this.viewArray.contains(viewObj)) {
			this.viewArray.add(viewObj);
		}
	}

	public void removeView(IViewManager viewObj) {
		if (isExit || viewObj == null) {
			return;
		}
		if (this.viewArray != null && this.viewArray.contains(viewObj)) {
			this.viewArray.remove(viewObj);
		}
	}

	/**
	 * @describe: show float icon
	 */
	public void showFloatIcon() {
		// Shows only when a user is logged in and init has created the float view.
		if (this.accountInfo == null || this.floatView == null) {
			return;
		}
		this.floatView.show(this.mainActivity);
	}

	/**
	 * @describe: close float icon
	 */
	public void hideFloatIcon() {
		if (this.floatView == null) {
			return;
		}
		this.floatView.dismiss();
	}

	/******************** Inner Use End **********************************/

	public void init(Activity context, int gameId, IHtsdSdkCallback callback) {
		// A repeated init returns without calling initCallback again.
		if (inited) {
			return;
		}
		try {
			LogUtils.d("init invoking");
			this.gameId = gameId;
			this.mainActivity = context;
			this.sdkCallback = callback;

			Application application = HtsdHwOpenSDK.getApplaction();
			// If no application is available, setup is skipped and the finally block reports
			// false.
			if (application != null) {
				// 获取启动码
				launchCode =
						HtsdUtils.getAppMetaData(application, HtsdStaticData.launchCode_metadata_key);
				// 服务器域名（可选）
				HtsdUrlConst.setCustomDomain(
						HtsdUtils.getAppMetaData(application, HtsdStaticData.serverDomain_metadata_key));
				// 创建浮窗对象
				floatView = new LoginedFloatView(context);
				// 初始化帐号存储
				AccountUtils.initLocalStorage(context);
				// 初始化 appsflyer
				HtsdAppsflyerAnalytics.getInstance().init(application);
				// 初始化 Firebase
				HtsdFirebaseAnalytics.getInstance().init(application);
				// 初始化 下单
				GooglePlayManager.getInstance().init(context);
				// 初始化成功
				inited = true;
			}
		} catch (Exception e) {
			LogUtils.d("htsd sdk init error!" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Reports the final inited value whether setup finished or threw; an exception partway
			// through leaves inited false even though earlier steps already ran.
			if (this.sdkCallback != null) {
				this.sdkCallback.initCallback(inited);
			}
		}
	}

	public boolean logined() {
		return this.accountInfo != null;
	}

	public void login(final Activity context) {
		// Each of these guards returns silently, without a callback to the game.
		if (!inited) {
			LogUtils.d("htsd sdk uninitialized!");
			return;
		}
		if (logined()) {
			LogUtils.d("htsd sdk is logined!");
			return;
		}
		if (logging) {
			LogUtils.d("htsd sdk is logging!");
			return;
		}
		// Cleared in both HTTP callbacks before the login screen opens, so it covers only the
		// switch request, not the whole login.
		logging = true;

		final Dialog waitDialog = DialogUtils.showWaitingDialog(context);
		String requestJson = RequestJson.getLoginSwitchsReqJson().toString();
		HttpUtils.post(HtsdUrlConst.getLoginSwitchUrl(), requestJson, null, new Callback() {

			@Override
			public void onFailure(Request request, Exception e) {
				LogUtils.e("getLoginSwitch Error:" + e.getMessage());
				// Work moves to the UI thread because it cancels the waiting dialog and shows a
				// toast.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logging = false;
						DialogUtils.cancelDialog(waitDialog);
						String err = ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_login_error);
						ToastUtil.showShortT(context, err);
					}
				});
			}

			@Override
			public void onResponse(final Response response) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						logging = false;
						DialogUtils.cancelDialog(waitDialog);
						LoginSwitchRep login = null;
						String responseContent = response.responseContent;
						LogUtils.d("sdk login switchs, responseContent is " + responseContent);
						// An empty body leaves login null, and openLoginActivity then shows the
						// default error toast.
						if (!StringUtils.isEmpty(responseContent)) {
							login = JsonUtil.parseJsonToObject(LoginSwitchRep.class, responseContent);
						}
						String err = ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_login_error);
						openLoginActivity(context, login, err);
					}
				});
			}
		});
	}

	/**
	 * A null switch shows the error and stops; otherwise the switch is stored and a stored account
	 * decides the path: missing or expired opens the login screen, anything else tries a token
	 * login.
	 */
	private void openLoginActivity(Activity context, LoginSwitchRep loginSwitch, String defaultErr) {
		if (loginSwitch == null) {
			ToastUtil.showShortT(context, defaultErr);
			return;
		}
		this.loginSwitch = loginSwitch;
		LogUtils.d("login invoking");

		HtsdAccountInfo accountInfo = AccountUtils.getAccountInfo();
		if (accountInfo == null || accountInfo.isExpired()) {
			HtsdUtils.openLoginActivity(context, this);
		} else {
			autoLogin(context, accountInfo);
		}
	}

	@Override
	public void onLoginResult(LoginRep rep) {
		// 错误直接处理
		if (rep == null) {
			return;
		}
		// 转换结果
		this.accountInfo = new HtsdAccountInfo(rep);
		AccountUtils.saveAccountInfo(this.accountInfo);

		// 回调登录结果
		LoginParams params = new LoginParams();
		params.setPlayerId(rep.playerId);
		params.setAge(rep.age);
		params.setLaunchCode(launchCode);
		params.setTimestamp(rep.timestamp);
		params.setSign(rep.sign);
		if (sdkCallback != null) {
			sdkCallback.loginCallback(params);
		}

		// 显示浮窗
		showFloatIcon();
	}

	/**
	 * Any failure, whether network error, empty body, unparsable JSON or a non-success result
	 * code, falls back to the login screen with this object as the result receiver.
	 */
	private void autoLogin(final Activity context, HtsdAccountInfo accountInfo) {
		final Dialog dialog = DialogUtils.showWaitingDialog(context);
		Map<String, String> params = new HashMap<>();
		params.put("token", accountInfo.getToken());
		// The token goes as form parameters, so the JSON body argument is null.
		HttpUtils.post(HtsdUrlConst.getTokenLoginUrl(), null, params, new Callback() {
			@Override
			public void onFailure(Request request, Exception e) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.cancelDialog(dialog);
						HtsdUtils.openLoginActivity(context, HtsdHwOpenSDK.this);
					}
				});
			}

			@Override
			public void onResponse(final Response response) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.cancelDialog(dialog);
						String responseContent = response.responseContent;
						LoginRep rep = null;
						if (!StringUtils.isEmpty(responseContent)) {
							rep = JsonUtil.parseJsonToObject(LoginRep.class, responseContent);
						}
						if (rep == null) {
							HtsdUtils.openLoginActivity(context, HtsdHwOpenSDK.this);
						} else if (rep.resultCode == HtsdResultCode.SUCCESS.getCode()) {
							HtsdHwOpenSDK.this.onLoginResult(rep);
						} else {
							HtsdUtils.openLoginActivity(context, HtsdHwOpenSDK.this);
						}
					}
				});
			}
		});
	}

	/**
	 * Uninitialized or busy calls return silently; a null order or no logged-in user shows a toast
	 * but never calls payCallback. paying is set only after all checks pass.
	 */
	public void pay(final Activity context, final PayOrderParams payOrderParams) {
		if (!inited) {
			return;
		}
		if (paying) {
			return;
		}
		if (payOrderParams == null) {
			ToastUtil.showMsg(mainActivity, HTSD_R.strings.htsd_pay_error_1);
			return;
		}
		if (this.accountInfo == null) {
			ToastUtil.showMsg(mainActivity, HTSD_R.strings.htsd_user_not_logined);
			return;
		}
		LogUtils.d("pay invoking");
		paying = true;
		//保存订单对象
		this.payOrderParams = payOrderParams;

		// With a cached switch no request is made and the flow goes straight to choosing a payment
		// way.
		if (paySwitchRep != null) {
			payTypeSwitchResult(paySwitchRep);
			return;
		}

		//获取支付开关
		Map<String, String> params = new HashMap<>();
		params.put("token", this.accountInfo.getToken());

		final Dialog dialog = DialogUtils.showWaitingDialog(context);
		HttpUtils.post(HtsdUrlConst.getPayTypeSwitchUrl(), null, params, new Callback() {
			@Override
			public void onFailure(Request request, Exception e) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.d("get pay type switch error");
						DialogUtils.cancelDialog(dialog);
						// Reporting the failure through payResultCallback also clears paying, so
						// the game can retry.
						payResultCallback(HtsdPayResult.PAY_SWITCH_FAIL);
					}
				});
			}

			@Override
			public void onResponse(final Response response) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.cancelDialog(dialog);
						PaySwitchRep payTypeSwitch = null;
						String responseContent = response.responseContent;
						if (!StringUtils.isEmpty(responseContent)) {
							payTypeSwitch = JsonUtil.parseJsonToObject(PaySwitchRep.class, responseContent);
						}
						LogUtils.d("get login type switch  response,responseContent is " + responseContent);
						payTypeSwitchResult(payTypeSwitch);
					}
				});
			}
		});
	}

	private void payTypeSwitchResult(PaySwitchRep payTypeSwitch) {
		//支付开关错误
		if (payTypeSwitch == null || payTypeSwitch.resultCode != HtsdResultCode.SUCCESS.getCode()) {
			payResultCallback(HtsdPayResult.PAY_SWITCH_FAIL);
			return;
		}
		//没有支付开关
		if (payTypeSwitch.getCount() == 0) {
			payResultCallback(HtsdPayResult.PAY_SWITCH_FAIL);
			return;
		}
		//保存支付开关
		this.paySwitchRep = payTypeSwitch;
		//只有一个支付方式
		if (payTypeSwitch.getCount() == 1) {
			PayWay pay = new PayWay.Builder(mainActivity)
					.setPayOrderParams(payOrderParams)
					.setPayResult(new IPayResult() {
						@Override
						public void onPayResult(HtsdPayResult payResult) {
							payResultCallback(payResult);
						}
					})
					.setPayType(payTypeSwitch.getOnePay())
					.setPaySwitchRep(payTypeSwitch)
					.build();
			pay.pay();
			return;
		}
		//多个支付方式
		PayCenterDialog payCenter = new PayCenterDialog(this.mainActivity);
		payCenter.setPaySwitch(payTypeSwitch);
		payCenter.setPayOrder(payOrderParams);
		payCenter.setOnPayResult(new IPayResult() {
			@Override
			public void onPayResult(HtsdPayResult payResult) {
				payResultCallback(payResult);
			}
		});
		payCenter.show();
	}

	/**
	 * The only place outside confirmExit that clears paying, so every pay path must end here for
	 * the next pay to be accepted.
	 */
	private void payResultCallback(HtsdPayResult payResult) {
		paying = false;
		if (sdkCallback != null) {
			sdkCallback.payCallback(payResult);
		}
	}

	/**
	 * Drops events with an empty name or a null context; params are passed through and may be
	 * null.
	 */
	public void appsflyerEvent(Context context, String eventName, Map<String, String> params) {
		if (StringUtils.isEmpty(eventName) || context == null) {
			return;
		}
		HtsdAppsflyerAnalytics.getInstance().logEvent(context, eventName, params);
	}

	public void appsflyerEvent(Context context, String eventName) {
		appsflyerEvent(context, eventName, null);
	}

	public void firebaseEvent(Context context, String eventName, Map<String, String> params) {
		if (StringUtils.isEmpty(eventName) || context == null) {
			return;
		}
		HtsdFirebaseAnalytics.getInstance().logEvent(context, eventName, params);
	}

	public void firebaseEvent(Context context, String eventName, Bundle params) {
		if (StringUtils.isEmpty(eventName) || context == null) {
			return;
		}
		HtsdFirebaseAnalytics.getInstance().logEvent(context, eventName, params);
	}

	public void firebaseEvent(Context context, String eventName) {
		// Sends an empty Bundle so the Bundle overload is used with no parameters.
		firebaseEvent(context, eventName, new Bundle());
	}

	/**
	 * Does nothing when nobody is logged in. Otherwise it marks the account invalid and saves it
	 * locally, signs out of Google or Facebook according to the stored login type, and then clears
	 * the session, float icon and views before notifying the game.
	 */
	public void logout() {
		LogUtils.d("logout invoking");
		if (this.accountInfo == null) {
			return;
		}
		//失效用户
		this.accountInfo.invalid();
		AccountUtils.saveAccountInfo(this.accountInfo);
		//登出第三方登陆
		if (this.accountInfo.getLoginType().equals(HtsdLoginType.GOOGLE.getType())) {
			GoogleSignManager.getInstance().signOut(this.mainActivity, null);
		} else if (this.accountInfo.getLoginType().equals(HtsdLoginType.FACEBOOK.getType())) {
			FacebookManager.getInstance().signOut(this.mainActivity, null);
		}
		//释放用户对象
		this.accountInfo = null;
		//逻辑复原
		this.logging = false;
		//隐藏悬浮窗
		hideFloatIcon();
		//关闭所有相关页面
		closeAllView();
		//回调操作
		if (sdkCallback != null) {
			sdkCallback.logoutCallback();
		}
	}

	/**
	 * @describe: 关闭所有已打开的activity
	 */
	private void closeAllView() {
		// A fresh list is installed before looping, so any addView or removeView triggered by
		// clearAllView changes the new list, not the one being iterated.
		ArrayList<IViewManager> viewArray = this.viewArray;
		this.viewArray = new ArrayList<IViewManager>();
		if (viewArray != null && viewArray.size() > 0) {
			for (int i = 0; i < viewArray.size(); i++) {
				IViewManager viewManager = viewArray.get(i);
				viewManager.clearAllView();
			}
			viewArray.clear();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (viewArray == null || viewArray.isEmpty()) {
			return;
		}
		// Only the most recently added view receives the result, which treats it as the one on
		// top.
		IViewManager viewManager = viewArray.get(viewArray.size() - 1);
		if (viewManager == null) {
			return;
		}
		viewManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (viewArray == null || viewArray.isEmpty()) {
			return;
		}
		// Same dispatch rule as for permissions: the last registered view gets the activity
		// result.
		IViewManager viewManager = viewArray.get(viewArray.size() - 1);
		if (viewManager == null) {
			return;
		}
		viewManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks for confirmation first; cancel leaves every piece of state untouched.
	 */
	public void exit(Activity context) {
		if (isExit) {
			return;
		}
		String desc = ResourcesUtils.getStringFromRes(context, HTSD_R.strings.htsd_exit_desc);
		AlertDialog.show(context, desc, AlertDialog.CONFIRM_CANCEL, new IAlertCallback() {
			@Override
			public void onConfirm() {
				confirmExit();
				if (sdkCallback != null) {
					sdkCallback.exitCallback();
				}
				// Dropped after exitCallback so no further callbacks reach the game after exit.
				sdkCallback = null;
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private void confirmExit() {
		try {
			LogUtils.d("exit invoking");
			// Set first so that addView and removeView ignore calls made while the views are torn
			// down.
			isExit = true;
			//init
			this.inited = false;
			//login
			this.logging = false;
			//pay
			this.paying = false;
			//close view
			closeAllView();
			// closeAllView has already installed an empty list; the list is now nulled, so
			// permission and activity results return early.
			this.viewArray = null;
			//float view
			hideFloatIcon();
			//account
			this.accountInfo = null;
			//obj
			this.floatView = null;
			this.mainActivity = null;
			this.payOrderParams = null;
			this.paySwitchRep = null;

			GoogleSignManager.destory();
			FacebookManager.destory();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d("HtsdHwOpenSDK exit error：" + e.getMessage());
		}finally {
			// Runs even if teardown throws, so the next getInstance always builds a new,
			// uninitialized object.
			instance = null;
		}
	}
}
