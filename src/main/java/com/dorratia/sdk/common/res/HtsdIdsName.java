package com.dorratia.sdk.common.res;

//控件资源名
public class HtsdIdsName {

    /**
     * layout_login_home_view
     */
    //记住密码
    public String login_home_savePassBox = "login_home_savePassBox";
    //忘记密码
    public String login_home_forgetPassBtn ="login_home_forgetPassBtn";
    //登陆按钮
    public String login_home_loginBtn = "login_home_loginBtn";
    //快速注册按钮
    public String login_home_registerBtn = "login_home_registerBtn";
    //登陆方式布局
    public String login_home_logins_layout = "login_home_logins_layout";
    //展开布局
    public String login_home_downBtn = "login_home_downBtn";
    //FaceBook按钮
    public String login_home_facebookBtn = "login_home_facebookBtn";
    //google按钮
    public String login_home_googleBtn = "login_home_googleBtn";
    //游客按钮
    public String login_home_guestBtn  = "login_home_guestBtn";
    //账号文本编辑框
    public String login_home_accountTxt = "login_home_accountTxt";
    //密码文本编辑框
    public String login_home_passwordTxt = "login_home_passwordTxt";
    //验证码文本编辑框
    public String login_home_imgCodeTxt = "login_home_imgCodeTxt";
    //验证码图片
    public String login_home_codeImg = "login_home_codeImg";

    /**
     * layout_user_register_view
     */
    //返回按钮
    public String register_backBtn = "register_backBtn";
    //账号文本编辑框
    public String register_accountTxt = "register_accountTxt";
    //密码文本编辑框
    public String register_passwordTxt = "register_passwordTxt";
    //重复密码编辑框
    public String register_rePasswordTxt = "register_rePasswordTxt";
    //"显示"按钮
    public String register_pass_visibleBtn = "register_pass_visibleBtn";
    //注册按钮
    public String register_registerBtn = "register_registerBtn";

    //waiting dialog layout
    public String waiting_dialog_lay = "htsd_waiting_dialog";
    //waiting dialog content
    public String waiting_dialog_img = "waiting_dialog_img";
    //login 浮动按钮
    public String logined_float_btn = "logined_float_btn";
    //用户中心用户名
    public String user_center_nameTxt = "user_center_nameTxt";
    //修改密码按钮
    public String user_center_cpass = "user_center_cpass";
    //分割线
    public String user_center_line = "user_center_line";
    //邮箱绑定按钮
    public String user_center_bemail = "user_center_bemail";
    //邮箱绑定显示文本
    public String user_center_emailBindedTxt = "user_center_emailBindedTxt";
    //用户中心关闭按钮
    public String user_center_closeBtn = "user_center_closeBtn";
    //退出按钮
    public String user_center_exitBtn = "user_center_exitBtn";
    //版本号
    public String user_center_versionTxt = "user_center_versionTxt";
    //返回按钮
    public String change_pass_backBtn = "change_pass_backBtn";
    //旧密码
    public String change_pass_oldPassTxt = "change_pass_oldPassTxt";
    //新密码
    public String change_pass_newPassTxt = "change_pass_newPassTxt";
    //确认新密码
    public String change_pass_renewPassTxt = "change_pass_renewPassTxt";
    //提交新密码
    public String change_pass_confirmBtn = "change_pass_confirmBtn";
    //返回
    public String revise_pw_backBtn = "revise_pw_backBtn";
    //旧密码修改
    public String revise_pw_item_1 = "revise_pw_item_1";
    //邮箱修改
    public String revise_pw_item_2 = "revise_pw_item_2";
    //邮箱绑定返回按钮
    public String bind_email_backBtn = "bind_email_backBtn";
    //邮箱输入框
    public String bind_email_emailTxt = "bind_email_emailTxt";
    //验证码输入框
    public String bind_email_imgCodeTxt = "bind_email_imgCodeTxt";
    //验证码图片
    public String bind_email_codeImg = "bind_email_codeImg";
    //邮箱验证码
    public String bind_email_codeTxt = "bind_email_codeTxt";
    //获取邮箱验证码按钮
    public String bind_email_getCodeBtn = "bind_email_getCodeBtn";
    //完成按钮
    public String bind_email_confirmBtn = "bind_email_confirmBtn";
    //解除绑定返回按钮
    public String unbind_email_backBtn = "unbind_email_backBtn";
    //解除绑定输入框
    public String unbind_email_emailTxt = "unbind_email_emailTxt";
    //游客转换成正式账号返回结果提示
    public String guest_account_saveResultTxt = "guest_account_saveResultTxt";
    //游客转换输入框
    public String guest_account_accountTxt = "guest_account_accountTxt";
    //游客转换密码框
    public String guest_account_passTxt = "guest_account_passTxt";
    // 游客账号转换按钮
    public String guest_account_enterBtn = "guest_account_enterBtn";
    //关闭支付中心
    public String pay_center_closeBtn = "pay_center_closeBtn";
    //google play 支付选择
    public String pay_center_googleItem = "pay_center_googleItem";
    //mycard 支付选择
    public String pay_center_myCardItem = "pay_center_myCardItem";
    //paypal 支付选择
    public String pay_center_paypalItem = "pay_center_paypalItem";
    //邮箱修改返回按钮
    public String revise_pw_byemail_backBtn = "revise_pw_byemail_backBtn";
    //邮箱输入框
    public String revise_pw_byemail_emailTxt = "revise_pw_byemail_emailTxt";
    //新密码输入框
    public String revise_pw_byemail_newPassTxt = "revise_pw_byemail_newPassTxt";
    //再次确认密码
    public String revise_pw_byemail_renewPassTxt = "revise_pw_byemail_renewPassTxt";
    //图片验证码
    public String revise_pw_byemail_imgCodeTxt = "revise_pw_byemail_imgCodeTxt";
    //验证码图片
    public String revise_pw_byemail_codeImg = "revise_pw_byemail_codeImg";
    //邮箱验证码
    public String revise_pw_byemail_codeTxt = "revise_pw_byemail_codeTxt";
    //获取验证码按钮
    public String revise_pw_byemail_getCodeBtn = "revise_pw_byemail_getCodeBtn";
    //确认按钮
    public String revise_pw_byemail_confirmBtn = "revise_pw_byemail_confirmBtn";
    //弹窗显示信息
    public String alert_dialog_msgTxt = "alert_dialog_msgTxt";
    //弹窗第一个按钮
    public String alert_dialog_cancelBtn = "alert_dialog_cancelBtn";
    //弹窗第二个按钮
    public String alert_dialog_confirmBtn = "alert_dialog_confirmBtn";
    //弹窗按钮之间的距离
    public String alert_dialog_space = "alert_dialog_space";
}
