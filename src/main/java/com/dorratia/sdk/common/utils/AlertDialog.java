/*
 * Modal dialog that shows a message with one or two buttons and reports the pressed one to an
 * IAlertCallback. The constructor inflates the layout at a fixed 310x210 dp and binds the views,
 * after which setMsg, setBtnStyle and setCallback configure it; the static show runs these steps
 * in that order. Either button records its choice and calls dismiss, and dismiss hands that choice
 * to the callback once.
 */
package com.dorratia.sdk.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import com.dorratia.sdk.common.res.HTSD_R;
import com.dorratia.sdk.other.IAlertCallback;
import com.dorratia.sdk.utils.ResourcesUtils;

// 自定义弹对话框
public class AlertDialog extends Dialog implements View.OnClickListener{

    private IAlertCallback callback;
    /**
     * Compared against YES, YES_NO and CONFIRM; any other value leaves button texts and visibility
     * as the layout inflated them.
     */
    private int btnStyle;
    private String msg;

    private TextView msgTxt;
    private Button cancelBtn;
    private Button confirmBtn;
    private Space space;

    public static int YES = 1;
    public static int YES_NO = 2;
    public static int CONFIRM = 3;
    public static int CONFIRM_CANCEL = 4;

    /**
     * Set only by confirm; if dismiss is reached any other way it stays false, so the callback
     * gets onCancel.
     */
    private boolean isConfirm;

    public AlertDialog(Context context) {
        super(context, ResourcesUtils.getStyleId(context, HTSD_R.styles.htsd_alert_dialog_style));
        // dip2px scales by screen density, so at density 2.0 the window is 620x420 px.
        int width = DimensionUtil.dip2px(context, 310);
        int height = DimensionUtil.dip2px(context, 210);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        View contentView = LayoutInflater.from(context)
                .inflate(ResourcesUtils.getLayoutId(context, HTSD_R.layout.htsd_alert_dialog), null);
        setContentView(contentView, params);
        initView(context);
    }

    private void initView(Context context){
        msgTxt = (TextView) findViewById(
                ResourcesUtils.getId(context, HTSD_R.ids.alert_dialog_msgTxt));
        space = (Space)findViewById(
                ResourcesUtils.getId(context, HTSD_R.ids.alert_dialog_space));
        cancelBtn = (Button)findViewById(
                ResourcesUtils.getId(context, HTSD_R.ids.alert_dialog_cancelBtn));
        cancelBtn.setOnClickListener(this);
        confirmBtn = (Button)findViewById(
                ResourcesUtils.getId(context, HTSD_R.ids.alert_dialog_confirmBtn));
        confirmBtn.setOnClickListener(this);
        // 此对话框不需要取消显示
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMsg(String msg) {
        this.msg = msg;
        // msgTxt is null only if the layout has no view with that id, and then the text is just
        // kept in the field.
        if(null != msgTxt){
            msgTxt.setText(msg);
        }
    }

    public void setBtnStyle(int btnStyle) {
        this.btnStyle = btnStyle;
        // Buttons are updated at once, so calling this after show also changes the visible dialog.
        updateBtnStyle();
    }

    public void setCallback(IAlertCallback callback) {
        this.callback = callback;
    }

    // ======================  按钮样式 ================
    private void updateBtnStyle(){
        // YES shows a single button labelled with the yes string; hiding the spacer too keeps it
        // from leaving a gap.
        if(btnStyle == YES){
            confirmBtn.setText(
                    ResourcesUtils.getStringFromRes(getContext(),
                            HTSD_R.strings.htsd_alert_dialog_yes));
            cancelBtn.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        } else if(btnStyle == YES_NO){
            confirmBtn.setText(
                    ResourcesUtils.getStringFromRes(getContext(),
                            HTSD_R.strings.htsd_alert_dialog_yes));
            cancelBtn.setText(
                    ResourcesUtils.getStringFromRes(getContext(),
                            HTSD_R.strings.htsd_alert_dialog_no));
        } else if(btnStyle == CONFIRM){
            // CONFIRM hides cancel and keeps the layout's own confirm text; CONFIRM_CANCEL matches
            // no branch, so both buttons keep their layout texts.
            cancelBtn.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        }
    }

    // ====================== 响应事件 =======================
    @Override
    public void onClick(View v) {
        if(null == v){
            return;
        }
        // Since initView turns off back-press and outside-touch cancelling, these two buttons are
        // how the user closes the dialog.
        if(v == cancelBtn){
            confirm(false);
        }else if(v == confirmBtn){
            confirm(true);
        }
    }


    // ====================== 确定取消 =======================
    // 记录点击结果并关闭对话框
    private void confirm(boolean confirm){
        // The flag must be set before dismiss, because dismiss reads it to pick onConfirm or
        // onCancel.
        isConfirm = confirm;
        dismiss();
    }

    // =============================== 显示结果 ===========================
    @Override
    public void dismiss() {
        // With no callback set, the dialog just closes.
        if(null != callback){
            if(isConfirm){
                callback.onConfirm();
            }else{
                callback.onCancel();
            }
        }
        // Clearing the callback means a second dismiss reports nothing, so each result is
        // delivered at most once.
        callback = null;
        super.dismiss();
    }

    // ========================== 显示 ==============================
    public static void show(Context context, String msg,
                            int btnStyle, IAlertCallback callback){
        // Each call builds a new dialog, and the callback is attached before show so no dismissal
        // can come before it is set.
        AlertDialog dialog = new AlertDialog(context);
        dialog.setMsg(msg);
        dialog.setBtnStyle(btnStyle);
        dialog.setCallback(callback);
        dialog.show();
    }
}
