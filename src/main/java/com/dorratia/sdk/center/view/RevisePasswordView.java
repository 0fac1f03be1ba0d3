/*
 * Menu screen with a back button and two rows, each leading to a different password-change flow.
 * Each tap on a row passes this view's manager to an opener in HtsdUtils, and back pops this view.
 * Nothing is loaded when it is built; the constructor only wires the click listeners.
 */
package com.dorratia.sdk.center.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.DimensionUtil;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.views.BaseView;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.utils.ResourcesUtils;

/**
 * Menu screen with two ways to change the password. byOldPassItem opens the old-password flow and
 * byEmailItem the email flow, both with the same view manager.
 */
public class RevisePasswordView extends BaseView {

    private IViewManager vManager;
    private ImageButton backBtn;
    private LinearLayout byOldPassItem;
    private LinearLayout byEmailItem;

    public RevisePasswordView(IViewManager viewManager) {
        super(viewManager.getActivity(), ResourcesUtils.getLayoutId(viewManager.getActivity(), HTSD_R.layout.htsd_revise_password_view));
        vManager = viewManager;
        initView(viewManager.getActivity());
    }

    @Override
    protected LinearLayout.LayoutParams viewLayoutParams(Context context) {
        // Same fixed 310 dp width as the other user center screens, with a height that wraps the
        // content.
        return new LinearLayout.LayoutParams(DimensionUtil.dip2px(context, 310), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView(Context context) {
        backBtn = (ImageButton) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_backBtn));
        backBtn.setOnClickListener(this);
        byOldPassItem = (LinearLayout) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_item_1));
        byOldPassItem.setOnClickListener(this);
        byEmailItem = (LinearLayout) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.revise_pw_item_2));
        byEmailItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Rapid repeated taps are dropped, so one tap opens a flow only once.
        if (HtsdUtils.isDoubleClick()) {
            return;
        }
        // Each row is matched against the view stored in initView.
        if (v.equals(backBtn)) {
            vManager.popViewFromStack();
        } else if (v.equals(byOldPassItem)) {
            // The opener gets vManager, so the chosen flow is shown by the same manager that hosts
            // this menu.
            HtsdUtils.openRevisePassByOld(vManager);
        } else if (v.equals(byEmailItem)) {
            HtsdUtils.openRevisePassByEmail(vManager);
        }
    }
}
