/*
 * Builds and closes a waiting dialog that fills the window and shows an animated image. The
 * one-argument showWaitingDialog inflates the layout, starts the animation and shows a dialog that
 * cannot be cancelled; the overload with a listener reuses it, then allows cancelling by back
 * press or outside touch and reports that to the listener. cancelDialog closes only a dialog that
 * is showing.
 */
package com.dorratia.sdk.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.utils.ResourcesUtils;

public class DialogUtils {
    /**
     * 带有点击空白部分取消能力的Dialog
     */
    public static Dialog showWaitingDialog(Context context,
                                           DialogInterface.OnCancelListener listener){
        // The dialog returned here is already showing, so the settings below change a visible
        // dialog.
        Dialog dialog = showWaitingDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }

    //创建一个自定义的等待对话框
    public static Dialog showWaitingDialog(Context context){
        View view = LayoutInflater.from(context).
                inflate(ResourcesUtils.getLayoutId(context, HTSD_R.layout.htsd_wait_dialog)
                        ,null);
        LinearLayout reLay = (LinearLayout) view.findViewById(
                ResourcesUtils.getId(context, HTSD_R.ids.waiting_dialog_lay)
        );
        ImageView iImg = (ImageView) view.findViewById(
                ResourcesUtils.getId(context, HTSD_R.ids.waiting_dialog_img)
        );
        // The animation starts before the dialog is built, so the image is already moving when the
        // dialog first appears.
        iImg.startAnimation(AnimationUtils.loadAnimation(context,
                ResourcesUtils.getAnimId(context, HTSD_R.anims.htsd_wait_anim)
        ));
        Dialog dialog = new Dialog(context,
                ResourcesUtils.getStyleId(context, HTSD_R.styles.htsd_dialog_wait_style));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only reLay becomes the content, filling the window in both directions.
        dialog.setContentView(reLay, params);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    //提供一个取消等待Dialog的方法
    public static void cancelDialog(Dialog wd){
        // A null or already hidden dialog is ignored, so this can be called more than once or
        // before any dialog exists.
        if(null != wd && wd.isShowing()){
            wd.dismiss();
        }
    }
}
