package com.dorratia.sdk.common.res;

//布局资源名
public class HtsdLayoutsName {
    //登陆注册入口
    public String layout_login_home_view = "htsd_login_home_view";
    //注册用户界面
    public String layout_user_register_view = "htsd_user_register_view";
    //等待弹窗
    public String htsd_wait_dialog = "htsd_wait_dialog";
    //用户登录后，点击浮动按钮弹窗
    public String htsd_logined_float_view = "htsd_logined_float_view";
    //用户中心
    public String htsd_user_center_view = "htsd_user_center_view";
    //密码修改入口
    public String htsd_revise_password_view = "htsd_revise_password_view";
    //密码通过旧密码修改
    public String htsd_revise_pw_by_old_pw_view = "htsd_revise_pw_by_old_pw_view";
    //密码通过邮箱修改
    public String htsd_revise_pw_by_email_view = "htsd_revise_pw_by_email_view";
    //绑定邮箱
    public String htsd_bind_email_view = "htsd_bind_email_view";
    //解除绑定
    public String htsd_unbind_email_view = "htsd_unbind_email_view";
    //游客转换成正式账户
    public String htsd_guest_account_view = "htsd_guest_account_view";
    //支付方式列表
    public String htsd_pay_type_list_view = "htsd_pay_type_list_view";
    //对话弹窗
    public String htsd_alert_dialog = "htsd_alert_dialog";
}
