/*
 * Shows the account, password and image-captcha login form of the login dialog, and sends
 * password, guest, Google or Facebook logins to the server. Construction runs initView and then
 * initData, which shows or hides the third-party buttons from the SDK login switch and fetches the
 * first captcha. Every HTTP callback here first checks isBacked, then moves to the UI thread with
 * activity.runOnUiThread before touching views. Login callbacks close the waiting dialog, parse
 * the body into a LoginRep and pass it to the view manager, cast to LoginDialog. The uuid stored
 * by updateImgCode is sent with the next password login, and onBack sets isBacked so that later
 * responses are dropped.
 */
package com.dorratia.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.consts.HtsdLoginType;
import com.dorratia.sdk.common.consts.HtsdResultCode;
import com.dorratia.sdk.common.consts.HtsdUrlConst;
import com.dorratia.sdk.common.dao.Result;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.DialogUtils;
import com.dorratia.sdk.common.utils.DimensionUtil;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.utils.RequestJson;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.dorratia.sdk.common.views.BaseView;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.http.Callback;
import com.dorratia.sdk.http.HttpUtils;
import com.dorratia.sdk.http.Request;
import com.dorratia.sdk.http.Response;
import com.dorratia.sdk.login.LoginDialog;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.login.dao.LoginSwitchRep;
import com.dorratia.sdk.login.thirdlogin.FacebookManager;
import com.dorratia.sdk.login.thirdlogin.GoogleSignManager;
import com.dorratia.sdk.login.thirdlogin.IThirdLogin;
import com.dorratia.sdk.login.utils.Checker;
import com.dorratia.sdk.utils.JsonUtil;
import com.dorratia.sdk.utils.LogUtils;
import com.dorratia.sdk.utils.Md5Utils;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;

import org.json.JSONObject;

/**
 * Handles view clicks through onClick. Third-party results arrive through thirdLoginResult after
 * FacebookManager or GoogleSignManager finish.
 */
public class LoginHomeView extends BaseView implements AdapterView.OnItemClickListener, IThirdLogin.IThirdLoginCallBack {
	/**
	 * Set to null by onBack; the callbacks check isBacked before they dereference it.
	 */
	private Activity activity;
	private IViewManager viewManager;
	
	// 显示用户的EditText
	private EditText accountTxt;
	// 显示密码的EditText
	private EditText passwordTxt;
	// 显示验证码的EditText
	private EditText imgCodeTxt;
	// 显示验证码的ImageView
	private ImageView codeImg;
	// 记住密码的CheckBox
	private CheckBox savePassBox;
	/**
	 * Read from the checkbox when login is clicked, so the state at send time, not at response
	 * time, decides whether the hash is copied into the response.
	 */
	private boolean isSavePass;
	// 忘记密码的按钮
	private Button forgetPassBtn;
	// 登录的按钮
	private Button loginBtn;
	// 注册的按钮
	private Button registerBtn;
	// 登录按钮的布局
	private LinearLayout login_btns_ly;
	// Facebook登录按钮
	private ImageButton facebookBtn;
	// Google登录按钮
	private ImageButton googleBtn;
	// 游客登录按钮
	private ImageButton guestBtn;
	
	//验证码的uuid
	private String uuid;
	
	// 完整的用户名，md5加密后的密码，用于登录后的返回
	private String fullAccount;
	/**
	 * MD5 of the typed password, copied into the LoginRep only when isSavePass is true.
	 */
	private String password_md5;
	private String fullPass;
	
	// 是否正在进行第三方登录
	private boolean thirdLoinging;
	// 是否会返回了
	private boolean isBacked;
	// 是否正在刷新图片验证码
	private boolean updating;

	/**
	 * activity and viewManager must be assigned before initData, because the captcha callbacks
	 * call activity.runOnUiThread.
	 */
	public LoginHomeView(IViewManager viewManager) {
		super(viewManager.getActivity(), ResourcesUtils.getLayoutId(viewManager.getActivity(), HTSD_R.layout.layout_login_home_view));
		this.activity = viewManager.getActivity();
		this.viewManager = viewManager;
		initView(activity);
		initData();
	}

	@Override
	protected LinearLayout.LayoutParams viewLayoutParams(Context context) {
		// Fixed width of 310dp converted to pixels for the current density; the height follows the
		// content.
		return new LinearLayout.LayoutParams(DimensionUtil.dip2px(context, 310), LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void initView(Context context) {
		// Views are looked up by resource names resolved at runtime; only the captcha image and
		// the buttons get this as their click listener, while the text fields and the checkbox get
		// none.
		accountTxt = (EditText) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_accountTxt));
		passwordTxt = (EditText) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_passwordTxt));
		imgCodeTxt = (EditText) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_imgCodeTxt));
		
		codeImg = (ImageView) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_codeImg));
		codeImg.setOnClickListener(this);
		
		savePassBox = (CheckBox) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_savePassBox));
		forgetPassBtn = (Button) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_forgetPassBtn));
		forgetPassBtn.setOnClickListener(this);
		
		loginBtn = (Button) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_loginBtn));
		loginBtn.setOnClickListener(this);
		
		registerBtn = (Button) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_registerBtn));
		registerBtn.setOnClickListener(this);
		
		// Hidden by checkLoginSwitch when all three third-party buttons are GONE.
		login_btns_ly = (LinearLayout) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_logins_layout));
		
		facebookBtn = (ImageButton) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_facebookBtn));
		facebookBtn.setOnClickListener(this);
		
		googleBtn = (ImageButton) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_googleBtn));
		googleBtn.setOnClickListener(this);
		
		guestBtn = (ImageButton) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.login_home_guestBtn));
		guestBtn.setOnClickListener(this);
	}

	private void initData() {
		checkLoginSwitch();
		requestImgCode();
	}
	
	private void checkLoginSwitch() {
		// A null switch hides all three buttons, and then the whole button row.
		LoginSwitchRep loginSwitch = HtsdHwOpenSDK.getLoginSwitch();
		if (loginSwitch != null && loginSwitch.facebookOpen()) {
			facebookBtn.setVisibility(VISIBLE);
		} else {
			facebookBtn.setVisibility(GONE);
		}
		if (loginSwitch != null && loginSwitch.googleOpen()) {
			googleBtn.setVisibility(VISIBLE);
		} else {
			googleBtn.setVisibility(GONE);
		}
		
		if (loginSwitch != null && loginSwitch.guestOpen()) {
			guestBtn.setVisibility(VISIBLE);
		} else {
			guestBtn.setVisibility(GONE);
		}
		// hide ViewGroup if all sub-views are GONE
		if (facebookBtn.getVisibility() == GONE && googleBtn.getVisibility() == GONE && guestBtn.getVisibility() == GONE) {
			login_btns_ly.setVisibility(GONE);
		} else {
			login_btns_ly.setVisibility(VISIBLE);
		}
	}
	
	private void requestImgCode() {
		// Keeps captcha requests from overlapping; only updateImgCode clears the flag, so once the
		// view is backed out the flag stays set.
		if (updating) {
			return;
		}
		updating = true;
		HttpUtils.get(HtsdUrlConst.getImgCodeUrl(), null, new Callback() {
			@Override
			public void onFailure(Request request, Exception e) {
				// Checked on the HTTP callback thread so that nothing is posted after onBack has
				// cleared activity.
				if (isBacked) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result makes updateImgCode only clear the updating flag, leaving
						// the previous image and uuid in place.
						updateImgCode(null);
					}
				});
			}
			
			@Override
			public void onResponse(final Response response) {
				if (isBacked) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Result result = null;
						String responseContent = response.responseContent;
						// An empty body also gives a null result and is handled like a failure.
						if (!StringUtils.isEmpty(responseContent)) {
							result = JsonUtil.parseJsonToObject(Result.class, responseContent);
						}
						updateImgCode(result);
					}
				});
			}
		});
	}
	
	private void updateImgCode(Result result) {
		// The view has been backed out, so nothing is updated.
		if (activity == null) {
			return;
		}
		// On success the uuid is replaced even when the image is empty; optString yields an empty
		// string for a missing key.
		if (result != null && result.resultCode == HtsdResultCode.SUCCESS.getCode()) {
			JSONObject data = result.data;
			if (data != null) {
				String imgBase64 = data.optString("img");
				uuid = data.optString("uuid");
				if (!StringUtils.isEmpty(imgBase64)) {
					byte[] imgBytes = Base64.decode(imgBase64, Base64.DEFAULT);
					// decodeByteArray returns null when the bytes are not a valid image, and that
					// null is then set on the ImageView.
					Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
					codeImg.setImageBitmap(bitmap);
				}
			}
		}
		// Cleared on every path through this method, so a later tap on the captcha image can
		// request a new one.
		updating = false;
	}

	@Override
	public boolean canPop() {
		return false;
	}

	@Override
	public void onBack() {
		// isBacked is set before activity is cleared, so callbacks that test the flag do not reach
		// the null activity.
		isBacked = true;
		activity = null;
	}

	@Override
	public void onClick(View v) {
		// While a Google or Facebook login is pending, every click is ignored, including the form;
		// thirdLoginResult clears the flag.
		if (thirdLoinging) {
			return;
		}
		if (HtsdUtils.isDoubleClick()) {
			return;
		}
		if (v == facebookBtn) {
			// The flag is set before login is called, so a result delivered during the call still
			// leaves it cleared.
			thirdLoinging = true;
			FacebookManager.getInstance().login(activity, this);
		} else if (v == googleBtn) {
			thirdLoinging = true;
			GoogleSignManager.getInstance().login(activity, this);
		} else if (v == guestBtn) {
			// Guest login sets no pending flag; it is guarded only by the double-click check.
			guestLogin();
		} else if (v == registerBtn) {
			HtsdUtils.openRegisterView(viewManager);
		} else if (v == loginBtn) {
			startLogin();
		} else if (v == forgetPassBtn) {
		} else if (v == codeImg) {
			requestImgCode();
		}
	}
	
	// 开始执行普通登录逻辑
	private void startLogin() {
		// Checks run in order: username, then password, then captcha. The first failure focuses
		// its field where there is one and shows the message that Checker returned, which is
		// compared by reference to Checker.IS_OK.
		String accout = accountTxt.getText().toString();
		String result = Checker.checkLoginUsername(accout, activity);
		if (result != Checker.IS_OK) {
			accountTxt.requestFocus();
			ToastUtil.showShortT(activity, result);
			return;
		}
		String password = passwordTxt.getText().toString();
		result = Checker.checkLoginPassword(password, activity);
		if (result != Checker.IS_OK) {
			passwordTxt.requestFocus();
			ToastUtil.showShortT(activity, result);
			return;
		}
		String imgCodeStr = imgCodeTxt.getText().toString();
		// An empty captcha shows the htsd_bind_email_error_2 string and sends nothing.
		if (StringUtils.isEmpty(imgCodeStr)) {
			String error = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_bind_email_error_2);
			ToastUtil.showShortT(activity, error);
			return;
		}
		this.isSavePass = savePassBox.isChecked();
		// Only the MD5 hash of the password is sent and kept; the plain password stays in the
		// local variable.
		this.password_md5 = Md5Utils.getMd5ByString(password);
		sendUserLogin(accout, password_md5, imgCodeStr);
	}
	
	private void sendUserLogin(String account, String md5Pass, String imgCode) {
		// uuid comes from the last successful captcha fetch and is null if none has succeeded yet.
		JSONObject reqJSON = RequestJson.getLoginRequestJson(account, md5Pass, imgCode, uuid);
		String requestBody = reqJSON.toString();
		if (requestBody == null) {
			return;
		}
		// The waiting dialog appears only once the body is built; both callbacks close it unless
		// the view was backed out.
		final Dialog waitDialog = DialogUtils.showWaitingDialog(activity);
		HttpUtils.post(HtsdUrlConst.getUserPassLoginUrl(), requestBody, null, new Callback() {
			@Override
			public void onFailure(Request request, Exception e) {
				if (isBacked) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.cancelDialog(waitDialog);
						String error = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_account_login_fail);
						ToastUtil.showShortT(activity, error);
					}
				});
			}
			
			@Override
			public void onResponse(final Response response) {
				if (isBacked) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.cancelDialog(waitDialog);
						String responseContent = response.responseContent;
						LogUtils.d("sdk login response, responseContent is " + responseContent);
						LoginRep rep = null;
						if (!StringUtils.isEmpty(responseContent)) {
							rep = JsonUtil.parseJsonToObject(LoginRep.class, responseContent);
							// The hash is attached only when "save password" was ticked at click
							// time.
							if (isSavePass) {
								rep.password_md5 = password_md5;
							}
						}
						// The failure text goes with the response, so LoginDialog can show it;
						// viewManager must be a LoginDialog or the cast throws ClassCastException.
						String errorMsg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_account_login_fail);
						((LoginDialog)viewManager).loginResult(rep, errorMsg);
					}
				});
			}
		});
	}
	
	private void guestLogin() {
		// Here the waiting dialog is shown before the request body is built.
		final Dialog waitDialog = DialogUtils.showWaitingDialog(activity);
		JSONObject reqJSON = RequestJson.getGuestLoginReqJson();
		String requestBody = reqJSON.toString();
		HttpUtils.post(HtsdUrlConst.getGuestLoginUrl(), requestBody, null, new Callback() {
			@Override
			public void onFailure(Request request, Exception e) {
				if (isBacked) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.cancelDialog(waitDialog);
						String error = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_guest_loing_error);
						ToastUtil.showShortT(activity, error);
					}
				});
			}
			
			@Override
			public void onResponse(final Response response) {
				if (isBacked) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.cancelDialog(waitDialog);
						String responseContent = response.responseContent;
						LoginRep rep = null;
						if (!StringUtils.isEmpty(responseContent)) {
							// Guest responses never get a password hash attached, and they go to
							// guestLoginResult rather than loginResult.
							rep = JsonUtil.parseJsonToObject(LoginRep.class, responseContent);
						}
						String errorMsg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_guest_loing_error);
						((LoginDialog)viewManager).guestLoginResult(rep, errorMsg);
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void thirdLoginResult(String errorMsg, String userId, String authToken, HtsdLoginType loginType) {
		// Cleared first, so any outcome, error or not, lets the form take clicks again.
		thirdLoinging = false;
		if (!StringUtils.isEmpty(errorMsg)) {
			ToastUtil.showMsg(activity, errorMsg);
			return;
		}
		String requestBody = null;
		String url = null;
		// Only GOOGLE and FACEBOOK produce a URL and body; any other login type reaches the
		// generic failure toast below.
		if (loginType == HtsdLoginType.GOOGLE) {
			requestBody = RequestJson.getGoogleLoginReqJson(userId, authToken).toString();
			url = HtsdUrlConst.getGoogleLoginUrl();
		} else if (loginType == HtsdLoginType.FACEBOOK) {
			requestBody = RequestJson.getFacebookLoginReqJson(userId, authToken).toString();
			url = HtsdUrlConst.getFacebookLoginUrl();
		}
		if (StringUtils.isEmpty(requestBody) || StringUtils.isEmpty(url)) {
			ToastUtil.showMsg(activity, HTSD_R.strings.htsd_account_login_fail);
			return;
		}
		final Dialog waitDialog = DialogUtils.showWaitingDialog(activity);
		HttpUtils.post(url, requestBody, null, new Callback() {
			@Override
			public void onFailure(Request request, Exception e) {
				if (isBacked) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.cancelDialog(waitDialog);
						ToastUtil.showMsg(activity, HTSD_R.strings.htsd_account_login_fail);
					}
				});
			}
			
			@Override
			public void onResponse(final Response response) {
				if (isBacked) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.cancelDialog(waitDialog);
						String responseContent = response.responseContent;
						LogUtils.d("sdk login response, responseContent is " + responseContent);
						LoginRep rep = null;
						if (!StringUtils.isEmpty(responseContent)) {
							// Facebook and Google responses reuse the password-login result path,
							// without a password hash.
							rep = JsonUtil.parseJsonToObject(LoginRep.class, responseContent);
						}
						String errorMsg = ResourcesUtils.getStringFromRes(activity, HTSD_R.strings.htsd_account_login_fail);
						((LoginDialog)viewManager).loginResult(rep, errorMsg);
					}
				});
			}
		});
	}
	
}
