package com.dorratia.sdk.common.res;

//格式名称
public class HtsdStylesName {
    //普通对话框
    public String htsd_dialog = "htsd_dialog";
    //等待框
    public String htsd_dialog_wait_style = "htsd_dialog_wait_style";
    //用户中心入口
    public String htsd_user_center_style = "htsd_user_center_style";
    //弹窗
    public String htsd_alert_dialog_style = "htsd_alert_dialog_style";
}
