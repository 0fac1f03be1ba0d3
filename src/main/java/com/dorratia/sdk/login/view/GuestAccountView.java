/*
 * Shows a newly issued guest account and password, then captures this view as an image and saves
 * it to the device gallery. The save runs once storage permission is available, either soon after
 * construction or from the permission result. The outcome is written into a status text. Pressing
 * the enter button hands the LoginRep back to the LoginDialog. vManager is cleared on back, which
 * turns off later saving, status updates and entering.
 */
package com.dorratia.sdk.login.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.common.utils.HtsdUtils;
import com.dorratia.sdk.common.utils.PermissionUtil;
import com.dorratia.sdk.common.utils.ToastUtil;
import com.dorratia.sdk.common.views.BaseView;
import com.dorratia.sdk.common.views.IViewManager;
import com.dorratia.sdk.login.LoginDialog;
import com.dorratia.sdk.login.dao.LoginRep;
import com.dorratia.sdk.utils.ResourcesUtils;

import java.util.UUID;

public class GuestAccountView extends BaseView {
	private IViewManager vManager;
	private TextView accountTxt, passTxt, saveResultTxt;
	private Button enterBtn;
	private LoginRep loginRep;
	private boolean saved;

	public GuestAccountView(IViewManager vManager, LoginRep loginRep) {
		super(vManager.getActivity(), ResourcesUtils.getLayoutId(vManager.getActivity(), HTSD_R.layout.htsd_guest_account_view));
		this.vManager = vManager;
		this.loginRep = loginRep;
		// initView must run before initData, because initData writes into the text views it looks
		// up.
		initView(vManager.getActivity());
		initData();
	}

	@Override
	protected void initView(Context context) {
		saveResultTxt = (TextView) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.guest_account_saveResultTxt));
		accountTxt = (TextView) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.guest_account_accountTxt));
		passTxt = (TextView) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.guest_account_passTxt));
		enterBtn = (Button) findViewById(ResourcesUtils.getId(context, HTSD_R.ids.guest_account_enterBtn));
		enterBtn.setOnClickListener(this);
	}

	private void initData() {
		accountTxt.setText(loginRep.account);
		passTxt.setText(loginRep.password);
		// When this returns true, nothing is scheduled here, and the save happens only through
		// onRequestPermissionsResult.
		if (!PermissionUtil.requestStoragePermission(vManager.getActivity())) {
			// Posted to the calling thread's Looper, so the capture runs on a later message
			// instead of inside the constructor.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					saveImageToMedia();
				}
			}, 200);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PermissionUtil.REQUEST) {
			// An interrupted request has no results: not granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				saveImageToMedia();
			} else {
				updateSaveResult(false);
			}
		}
	}

	private void saveImageToMedia() {
		// The flag is set before trying, so a failed save is not retried, even if a permission
		// result arrives later.
		if (saved || vManager == null) {
			return;
		}
		saved = true;
		try {
			// The drawing cache renders this view itself, so the saved image shows the account and
			// password set in initData.
			setDrawingCacheEnabled(true);
			buildDrawingCache();
			Bitmap bm = getDrawingCache();
			String url = MediaStore.Images.Media.insertImage(vManager.getActivity().getContentResolver(), bm, UUID.randomUUID().toString() + ".jpg", "");
			// insertImage gives back null when no gallery entry was created. A non-null URL is
			// broadcast for media scanning.
			if (url != null) {
				ToastUtil.showShortT(vManager.getActivity(), ResourcesUtils.getStringFromRes(vManager.getActivity(), HTSD_R.strings.htsd_image_save_succ));
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url));
				vManager.getActivity().sendBroadcast(intent);
				updateSaveResult(true);
			} else {
				updateSaveResult(false);
			}
		} catch (Exception e) {
			updateSaveResult(false);
			e.printStackTrace();
		}
	}

	private void updateSaveResult(boolean suc) {
		if (vManager == null) {
			return;
		}
		String des = "";
		if (suc) {
			des = ResourcesUtils.getStringFromRes(vManager.getActivity(), HTSD_R.strings.htsd_guest_account_desc_1);
		} else {
			des = ResourcesUtils.getStringFromRes(vManager.getActivity(), HTSD_R.strings.htsd_guest_account_desc_3);
		}
		saveResultTxt.setText(des);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		// Repeated taps inside HtsdUtils' double-click window are ignored, so a quick second tap
		// does not report the login twice.
		if (HtsdUtils.isDoubleClick()) {
			return;
		}
		if (v == enterBtn) {
			enterGame();
		}
	}

	@Override
	public void onBack() {
		super.onBack();
		// Clearing this makes later saves, status updates and enterGame return early once the view
		// has been backed out of.
		vManager = null;
	}

	private void enterGame() {
		// vManager must be a LoginDialog. A successful result clears the views itself.
		if (vManager == null) {
			return;
		}
		((LoginDialog) vManager).loginResult(loginRep, null);
	}

	@Override
	public boolean canPop() {
		// Returning false keeps the view manager from popping back from this view.
		return false;
	}


}
