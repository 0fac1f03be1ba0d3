/*
 * Full-screen dialog that hosts the user center as a stack of BaseViews, with the view on top
 * shown as its content. It registers with HtsdHwOpenSDK when built and unregisters on dismiss,
 * showing the float icon again. Back presses pop the top view, popping the last one dismisses the
 * dialog, and dismiss sends onBack to every view still on the stack.
 */
package com.dorratia.sdk.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.views.BaseView;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.utils.ResourcesUtils;

import java.util.Stack;

public class UserCenterDialog extends Dialog implements IViewManager {
    private Activity activity;
    /**
     * Set to null by dismiss, which makes later pop or dismiss calls skip the stack.
     */
    private Stack<BaseView> vStack = new Stack<>();

    public UserCenterDialog(Activity context) {
        super(context, ResourcesUtils.getStyleId(context, HTSD_R.styles.htsd_user_center_style));
        HtsdHwOpenSDK.getInstance().addView(this);
        this.activity = context;
        // Outside touches and cancel are off, so the dialog closes only through the view stack or
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        HtsdUtils.openUserCenterView(this);
    }

    @Override
    public void onBackPressed() {
        popViewFromStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void pushViewToStack(BaseView view) {
        if (view == null) {
            return;
        }
        // The new view is resumed and shown before it goes on the stack, so it becomes the top
        // view.
        view.onResume();
        setContentView(view);
        vStack.push(view);
    }

    @Override
    public void popViewFromStack() {
        if (vStack == null) {
            return;
        }
        BaseView popView = vStack.pop();
        popView.onBack();
        // Popping the only view closes the whole dialog instead of leaving it blank.
        if (vStack.size() <= 0) {
            dismiss();
            return;
        }
        // The view underneath is resumed and shown again.
        BaseView view = vStack.peek();
        view.onResume();
        setContentView(view);
    }

    @Override
    public void clearAllView() {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (vStack != null) {
            // Views are ended from the top down, each getting onBack.
            while (vStack.size() > 0) {
                BaseView view = vStack.pop();
                view.onBack();
            }
            vStack = null;
        }
        HtsdHwOpenSDK.getInstance().showFloatIcon();
        HtsdHwOpenSDK.getInstance().removeView(this);
        super.dismiss();
    }
}
