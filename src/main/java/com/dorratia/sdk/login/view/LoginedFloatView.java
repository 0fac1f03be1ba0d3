/*
 * Keeps a draggable floating button for a logged-in user: one inflated full-frame layout is
 * attached to whichever activity is passed to show and removed by dismiss. dismiss records the
 * button's position, and the next show restores it, clamped to the new visible area. Tapping the
 * button opens the user center and asks the SDK to hide the float icon.
 */
package com.dorratia.sdk.login.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dorratia.sdk.HtsdHwOpenSDK;
import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.utils.ResourcesUtils;

public class LoginedFloatView {

	/**
	 * Used for inflation and for the click handler; show may attach the view to a different
	 * activity.
	 */
	private Activity mainActivity;
	
	private FrameLayout floatView;
	private DragImageView floatBtn;
	private FrameLayout.LayoutParams layoutParams;
	
	// 记录悬浮球最后出现的位置
	private int lastLeft = -1;
	private int lastTop = -1;
	
	public LoginedFloatView(Activity mainActivity) {
		this.mainActivity = mainActivity;
		LayoutInflater inflater = LayoutInflater.from(mainActivity);
		int layoutId = ResourcesUtils.getLayoutId(mainActivity, HTSD_R.layout.htsd_logined_float_view);
		// Inflated without a parent so that show can attach it with addContentView.
		floatView = (FrameLayout) inflater.inflate(layoutId, null);
		floatBtn = (DragImageView) floatView.findViewById(ResourcesUtils.getId(mainActivity, HTSD_R.ids.logined_float_btn));
		floatBtn.setOnClickCallback(new DragImageView.OnClickCallback() {
			@Override
			public void onClick(View v) {
				HtsdUtils.openUserCenterDialog(LoginedFloatView.this.mainActivity);
				HtsdHwOpenSDK.getInstance().hideFloatIcon();
			}
		});
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}
	
	public void show(Activity activity) {
		if (activity == null || floatView == null) {
			return;
		}
		// A view can have only one parent, so it is detached from any previous window before it is
		// added again.
		ViewGroup parent = (ViewGroup) floatView.getParent();
		if (parent != null) {
			parent.removeView(floatView);
		}
		Rect rect = new Rect();
		Window window = activity.getWindow();
		View decorView = window.getDecorView();
		decorView.getWindowVisibleDisplayFrame(rect);
		// Sized to the visible display frame rather than MATCH_PARENT, and the button is confined
		// to that area.
		layoutParams.width = rect.width();
		layoutParams.height = rect.height();
		int sceneWidth = layoutParams.width;
		int sceneHeight = layoutParams.height;
		floatBtn.setSceneRect(sceneWidth, sceneHeight);
		// For example, with a frame of 1080×1920 on the first show, lastLeft -1 becomes 0 and
		// lastTop -1 becomes 960; a saved left of 1200 would also reset to 0.
		if (lastLeft < 0 || lastLeft > sceneWidth) {
			lastLeft = 0;
		}
		if (lastTop < 0 || lastTop > sceneHeight) {
			lastTop = sceneHeight / 2;
		}
		floatBtn.doLayout(lastLeft, lastTop);
		floatBtn.show();
		activity.getWindow().addContentView(floatView, layoutParams);
	}
	
	public void dismiss() {
		if (floatView == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) floatView.getParent();
		if (parent != null) {
			// The position is saved only while the view is attached, so repeated dismiss calls
			// keep the last real position.
			lastLeft = floatBtn.getLeft();
			lastTop = floatBtn.getTop();
			
			floatBtn.hide();
			parent.removeView(floatView);
		}
	}

}
