/*
 * Shows the account's bound email in masked form, with a back button that pops this view off the
 * manager's stack. The constructor inflates the layout resolved by name, keeps the manager, then
 * runs initView. initView wires the button and fills the email text once from the current account
 * info. onBack clears the manager reference after the base handling runs.
 */
package com.dorratia.sdk.center.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.DimensionUtil;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.views.BaseView;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.utils.ResourcesUtils;
import com.dorratia.sdk.utils.StringUtils;
import com.dorratia.sdk.vo.HtsdAccountInfo;

/**
 * 	已绑定邮箱的视图
 */
public class UnbindEmailView extends BaseView {
	
	private IViewManager vManager;
	private ImageButton backBtn;
	private TextView emailTxt;	//已绑定邮箱的名称
	
	public UnbindEmailView(IViewManager vManager) {
		super(vManager.getActivity(), ResourcesUtils.getLayoutId(vManager.getActivity(), HTSD_R.layout.htsd_unbind_email_view));
		this.vManager=vManager;
		initView(vManager.getActivity());
	}
	
	protected LinearLayout.LayoutParams viewLayoutParams(Context ctx) {
		return new LinearLayout.LayoutParams(DimensionUtil.dip2px(ctx, 310),
                LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	protected void initView(Context ctx) {
		//返回按钮
		backBtn = (ImageButton) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.unbind_email_backBtn));
		backBtn.setOnClickListener(this);
		//邮箱名称
		emailTxt = (TextView) findViewById(ResourcesUtils.getId(ctx, HTSD_R.ids.unbind_email_emailTxt));
		HtsdAccountInfo account = HtsdHwOpenSDK.getAccountInfo();
		if (account != null && !StringUtils.isEmpty(account.getBindEmail())) {
			String bindEmail = account.getBindEmail();
			int index = bindEmail.indexOf("@");
			bindEmail = bindEmail.substring(0, Math.min(3, index)) + "*******" + bindEmail.substring(index);
			emailTxt.setText(bindEmail);
		}
	}
	
	public void onClick(View v) {
		// Taps are ignored whenever HtsdUtils.isDoubleClick() reports true.
		if (v != null && !HtsdUtils.isDoubleClick()) {
			if (v == backBtn) {
				vManager.popViewFromStack();
			}
		}
	}
	
	public void onBack() {
		super.onBack();
		vManager=null;
	}
}
