/*
 * Shows a payment page in a WebView under a title bar with a close button, started through start
 * with the URL and title as intent extras. The waiting dialog is shown before the page loads and
 * closed when a page finishes loading. Script on the page calls JsAndroid.callback, which
 * JsInterface turns into a message for handler. Handler reports SUCCESS for result code "0" and
 * FAIL otherwise, then finishes the activity. Cancelling the waiting dialog, or going back or
 * closing with no page history, reports CANCEL instead.
 */
package com.dorratia.sdk.pay.paypal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.sdk.common.consts.HtsdPayResult;
import com.dorratia.sdk.common.utils.DialogUtils;
import com.dorratia.sdk.other.IPayResult;
import com.dorratia.sdk.pay.utils.JsInterface;
import com.dorratia.sdk.utils.ResourcesUtils;

public class PayWebActivity extends Activity implements OnClickListener {
	/**
	 * Static, so every instance shares it; it is read only when a result arrives, and while it is
	 * null results are silently dropped.
	 */
	public static IPayResult payResult;

	/**
	 * Intent extra key, shared by start, which writes it, and onCreate, which reads it back.
	 */
	private static String URL = "url";

	private static String TITLE = "title";

	private Dialog dialog;

	private TextView titleTv;

	private ImageView closeIv;

	WebView webView;

	String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Layout and view ids are looked up by resource name at run time rather than through
		// compile-time R constants.
		int layoutId = ResourcesUtils.getLayoutId(this, "htsd_pay_web_activity");
		setContentView(layoutId);
		titleTv = (TextView) findViewById(ResourcesUtils.getId(this, "htsd_pay_title"));
		closeIv = (ImageView) findViewById(ResourcesUtils.getId(this, "htsd_pay_close"));
		closeIv.setOnClickListener(this);
		webView = (WebView) findViewById(ResourcesUtils.getId(this, "htsd_pay_wv"));

		Intent intent = getIntent();
		// Kept in a field so that initView can load it after the WebView is configured.
		url = intent.getStringExtra(URL);
		titleTv.setText(intent.getStringExtra(TITLE));
		// Runs only after webView and url are assigned above, because initView uses both.
		initView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		WebSettings webSettings = webView.getSettings();
		// Cache, database and DOM storage are all off, so each load goes to the network and the
		// page keeps no local storage between visits.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		webSettings.setDatabaseEnabled(false);
		webSettings.setDomStorageEnabled(false);
		// Script must be enabled for the page to reach the bridge added below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The page sees JsInterface as the global object JsAndroid; its callback posts to handler,
		// so results are handled on the thread that owns handler.
		webView.addJavascriptInterface(new JsInterface(this, handler), "JsAndroid");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler sslErrorHandler,
					SslError sslError) {
				// On a certificate error the load is paused until the user picks continue, which
				// proceeds, or cancel, which aborts it.
				AlertDialog.Builder builder = new AlertDialog.Builder(PayWebActivity.this);
				String titleStr = ResourcesUtils.getStringFromRes(PayWebActivity.this, "htsd_ssl_err_title");
				String msg = ResourcesUtils.getStringFromRes(PayWebActivity.this, "htsd_ssl_err_content");
				String continueStr = ResourcesUtils.getStringFromRes(PayWebActivity.this, "htsd_continue");
				String cancelStr = ResourcesUtils.getStringFromRes(PayWebActivity.this, "htsd_pay_cancel");
				
				builder.setTitle(titleStr);
				builder.setMessage(msg);
				// 构建 继续按钮，点击继续访问该网页
				builder.setPositiveButton(continueStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sslErrorHandler.proceed();
					}
				});
				// 构建 取消按钮，访问该网页失败
				builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sslErrorHandler.cancel();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}


			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// Closes the waiting dialog opened at the end of initView once a page has loaded.
				DialogUtils.cancelDialog(dialog);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every navigation in this same WebView instead of handing it to another
				// app; returning true marks the URL as handled.
				view.loadUrl(url);
				return true;
			}
		});
		
		// Shown before loadUrl so that onPageFinished has a dialog to close; cancelling it reports
		// CANCEL and leaves the page.
		dialog = DialogUtils.showWaitingDialog(this, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (payResult != null) {
					payResult.onPayResult(HtsdPayResult.CANCEL);
				}
				PayWebActivity.this.finish();
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back first walks the page history; only when there is none is CANCEL reported and the
		// activity closed.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (payResult != null) {
				payResult.onPayResult(HtsdPayResult.CANCEL);
			}
			finish();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the messages it handles run
	 * on the main thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Only messages tagged with JsInterface.PAYPAY_WHAT count; for example a code of "0"
			// gives SUCCESS, while "1" or any other string gives FAIL.
			if (msg.what == JsInterface.PAYPAY_WHAT) {
				String resultCode = msg.getData().getString("resultCode");
				String resultDes = msg.getData().getString("resultDes");
				if (resultCode.equals("0")) {
					if (payResult != null) {
						payResult.onPayResult(HtsdPayResult.SUCCESS);
					}
				} else {
					if (payResult != null) {
						payResult.onPayResult(HtsdPayResult.FAIL);
					}
				}

				// Any bridge result closes the page, whether it succeeded or failed.
				finish();
			}
			super.handleMessage(msg);
		};

	};

	/**
	 * 启动支付web activity
	 * 
	 * @param context
	 * @param url
	 * @param title
	 */
	public static void start(Context context, String url, String title) {
		Intent intent = new Intent();
		intent.putExtra(URL, url);
		intent.putExtra(TITLE, title);
		// Needed when the context is not an Activity, since starting an activity from such a
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, PayWebActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int cid = v.getId();
		// 关闭窗口
		if (cid == ResourcesUtils.getId(this, "htsd_pay_close")) {
			onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
