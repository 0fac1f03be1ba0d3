package com.dorratia.sdk.common.res;

//字符串资源id
public class HtsdStringsName {

    //注册眼睛可见
    public String htsd_register_pw_visible = "htsd_register_pw_visible";
    //注册眼睛不可见
    public String htsd_register_pw_invisible = "htsd_register_pw_invisible";
    //注册账号错误
    public String htsd_account_reg_error = "htsd_account_reg_error";
    //注册密码错误
    public String htsd_password_reg_error = "htsd_password_reg_error";
    //注册重复密码错误
    public String htsd_repass_reg_error = "htsd_repass_reg_error";
    //账号注册失败
    public String htsd_account_register_fail = "htsd_account_register_fail";
    //账号创建登陆失败
    public String htsd_account_login_fail = "htsd_account_login_fail";
    //游客登陆失败
    public String htsd_guest_loing_error = "htsd_guest_loing_error";
    //登陆出错
    public String htsd_login_error = "htsd_login_error";
    //用户名为空
    public String htsd_login_uname_empty = "htsd_login_uname_empty";
    //密码为空
    public String htsd_login_upass_empty = "htsd_login_upass_empty";
    //用户中心用户名
    public String htsd_user_center_user  = "htsd_user_center_user";
    //用户未登陆
    public String htsd_user_not_logined = "htsd_user_not_logined";
    //用户没有绑定邮箱
    public String htsd_not_bind_email = "htsd_not_bind_email";
    //密码修改成功
    public String htsd_change_pass_msg_1 = "htsd_change_pass_msg_1";
    //凭证验证失败
    public String htsd_token_invalid = "htsd_token_invalid";
    //当前密码错误
    public String htsd_change_pass_msg_2 = "htsd_change_pass_msg_2";
    //更换密码错误
    public String htsd_change_pass_msg_3 = "htsd_change_pass_msg_3";
    //网络错误
    public String htsd_network_error = "htsd_network_error";
    //邮箱格式错误
    public String htsd_bind_email_error_1 = "htsd_bind_email_error_1";
    //邮箱验证码错误
    public String htsd_bind_email_error_2 = "htsd_bind_email_error_2";
    //邮箱已绑定
    public String htsd_bind_email_error_3 = "htsd_bind_email_error_3";
    //邮箱绑定失败
    public String htsd_bind_email_error_4 = "htsd_bind_email_error_4";
    //邮箱正在使用
    public String htsd_bind_email_error_5 = "htsd_bind_email_error_5";
    //邮箱绑定成功
    public String htsd_bind_email_succ_1 = "htsd_bind_email_succ_1";
    //邮箱解绑成功
    public String htsd_bind_email_succ_2 = "htsd_bind_email_succ_2";
    //邮箱验证码已发送
    public String htsd_bind_email_send_code = "htsd_bind_email_send_code";
    //邮箱下次验证码获取，若显示重新获取，则此字符串为空
    public String htsd_bind_email_next_get = "htsd_bind_email_next_get";
    //邮箱验证码一般提示字符串
    public String htsd_bind_email_get_code = "htsd_bind_email_get_code";
    //注册邮箱Google,facebook等提示
    public String htsd_bind_email_tip_1 = "htsd_bind_email_tip_1";
    //游客账号转换为正式账号
    public String htsd_guest_account_enter = "htsd_guest_account_enter";
    //图片保存成功
    public String htsd_image_save_succ = "htsd_image_save_succ";
    //没有google client id
    public String htsd_not_google_client_id = "htsd_not_google_client_id";
    //交易渠道错误
    public String htsd_pay_error_1 = "htsd_pay_error_1";
    //交易金额错误
    public String htsd_pay_error_2 = "htsd_pay_error_2";
    //交易商品错误
    public String htsd_pay_error_3 = "htsd_pay_error_3";
    //订单号重复
    public String htsd_pay_error_4 = "htsd_pay_error_4";
    //账户余额不足
    public String htsd_pay_error_5 = "htsd_pay_error_5";
    //弹窗确认按钮
    public String htsd_alert_dialog_yes = "htsd_alert_dialog_yes";
    //弹窗取消按钮
    public String htsd_alert_dialog_no = "htsd_alert_dialog_no";
    //弹窗确定按钮
    public String htsd_alert_dialog_confirm = "htsd_alert_dialog_confirm";
    //弹窗取消按钮
    public String htsd_alert_dialog_cancel = "htsd_alert_dialog_cancel";
    //弹窗提醒退出
    public String htsd_user_center_exit_pop = "htsd_user_center_exit_pop";
    //返回键-默认对话框信息提示
    public String htsd_back_pressed_desc = "htsd_back_pressed_desc";
    //支付，商品不存在错误
    public String htsd_pay_error_6 = "htsd_pay_error_6";
    //通知退出
    public String htsd_exit_desc = "htsd_exit_desc";
    //游客账号提示
    public String htsd_guest_account_desc_1 = "htsd_guest_account_desc_1";
    //游客账号提示
    public String htsd_guest_account_desc_3 = "htsd_guest_account_desc_3";
}
