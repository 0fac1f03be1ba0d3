/*
 * Builds the user-center panel: the player's nickname, change-password and bind-email entries, a
 * close button, and a logout button that asks for confirmation first. The constructor inflates the
 * layout and stores the view manager. It then looks up and wires the clickable children in
 * initView before filling the account text in initData, which needs those lookups done first.
 * onClick routes each tap to a helper or to popping the view stack. onResume re-reads the account
 * so the email-bound marker matches the account's state each time the view comes back.
 */
package com.dorratia.sdk.center.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.AlertDialog;
import com.dorratia.sdk.common.utils.DimensionUtil;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.views.BaseView;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.other.IAlertCallback;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;
import com.dorratia.sdk.vo.HtsdAccountInfo;

/**
 * 	用户中心视图
 */
public class UserCenterView extends BaseView {
	
	private IViewManager vManager;
	private TextView accountTxt;
	
	private LinearLayout changePassLayout;
	private ImageView splitLine;
	private LinearLayout bindEmailLayout;
	private TextView emailBindedTxt;
	
	private ImageButton closeBtn;
	private Button exitBtn;
	private TextView versionTxt;
	
	public UserCenterView(IViewManager vManager) {
		super(vManager.getActivity(), ResourcesUtils.getLayoutId(vManager.getActivity(), HTSD_R.layout.htsd_user_center_view));
		this.vManager=vManager;
		initView(vManager.getActivity());
		initData();
	}
	
	/**
	 * Fixed width of 310 dp converted to pixels, with the height wrapping the content.
	 */
	protected LinearLayout.LayoutParams viewLayoutParams(Context ctx) {
		return new LinearLayout.LayoutParams(DimensionUtil.dip2px(ctx, 310),
                LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	protected void initView(Context ctx) {
		//玩家账号
		accountTxt = (TextView) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.user_center_nameTxt));
		//更改密码
		changePassLayout = (LinearLayout) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.user_center_cpass));
		changePassLayout.setOnClickListener(this);
		splitLine = (ImageView) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.user_center_line));
		//绑定邮箱
		bindEmailLayout = (LinearLayout) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.user_center_bemail));
		bindEmailLayout.setOnClickListener(this);
		emailBindedTxt = (TextView) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.user_center_emailBindedTxt));
		//关闭窗口
		closeBtn = (ImageButton) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.user_center_closeBtn));
		closeBtn.setOnClickListener(this);
		//退出登录
		exitBtn = (Button) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.user_center_exitBtn));
		exitBtn.setOnClickListener(this);
		//当前版本号
		versionTxt = (TextView) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.user_center_versionTxt));
	}
	
	/**
	 * Does nothing when no account info is available; otherwise prefixes the nickname with a
	 * localized label, and for third-party logins hides the change-password row together with its
	 * divider line.
	 */
	protected void initData() {
		HtsdAccountInfo account = HtsdHwOpenSDK.getAccountInfo();
		if (account != null) {
			String user = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_user_center_user);
			accountTxt.setText(user + account.getNickName());
			if (account.isThirdLogin()) {
				changePassLayout.setVisibility(View.GONE);
				splitLine.setVisibility(View.GONE);
			}
		}
	}
	
	public void onClick(View v) {
		// Rapid repeat taps reported by HtsdUtils.isDoubleClick() are dropped; the tapped view is
		// matched against the fields set in initView.
		if (v != null && !HtsdUtils.isDoubleClick()) {
			if (v.equals(changePassLayout)) {	//更改密码
				HtsdUtils.openRevisePassView(vManager);
			} else if (v.equals(bindEmailLayout)) {	//绑定邮箱
				HtsdUtils.openBindEmail(vManager);
			} else if (v.equals(closeBtn)) {	//关闭窗口
				vManager.popViewFromStack();
			} else if (v.equals(exitBtn)) {		//退出登录
				String tip = ResourcesUtils.getStringFromRes(getContext(), HTSD_R.strings.htsd_user_center_exit_pop);
				AlertDialog.show(getContext(), tip, AlertDialog.CONFIRM_CANCEL, new IAlertCallback() {
					// Logout runs before the panel is popped; cancelling leaves everything as it
					// was.
					public void onConfirm() {
						HtsdHwOpenSDK.getInstance().logout();
						vManager.popViewFromStack();
					}
					public void onCancel() {
					}
				});
			}
		}
	}
	
	public void onResume() {
		HtsdAccountInfo account = HtsdHwOpenSDK.getAccountInfo();
		// Using INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
		// shift once an email is bound.
		if (account != null && !StringUtils.isEmpty(account.getBindEmail())) {
			emailBindedTxt.setVisibility(View.VISIBLE);
		} else {
			emailBindedTxt.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onBack() {
		super.onBack();
	}

}
