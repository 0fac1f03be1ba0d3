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
    //注册或修改密码请求失败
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
    //密码修改失败
    public String htsd_change_pass_msg_1 = "htsd_change_pass_msg_1";
    //凭证验证失败
    public String htsd_token_invalid = "htsd_token_invalid";
    //密码修改成功
    public String htsd_change_pass_msg_2 = "htsd_change_pass_msg_2";
    //新密码与旧密码相同
    public String htsd_change_pass_msg_3 = "htsd_change_pass_msg_3";
    //网络错误
    public String htsd_network_error = "htsd_network_error";
    //邮箱格式错误
    public String htsd_bind_email_error_1 = "htsd_bind_email_error_1";
    //图片验证码为空
    public String htsd_bind_email_error_2 = "htsd_bind_email_error_2";
    //邮箱验证码发送失败
    public String htsd_bind_email_error_3 = "htsd_bind_email_error_3";
    //邮箱验证码为空
    public String htsd_bind_email_error_4 = "htsd_bind_email_error_4";
    //邮箱绑定失败
    public String htsd_bind_email_error_5 = "htsd_bind_email_error_5";
    //邮箱验证码已发送
    public String htsd_bind_email_succ_1 = "htsd_bind_email_succ_1";
    //邮箱绑定成功
    public String htsd_bind_email_succ_2 = "htsd_bind_email_succ_2";
    //邮箱验证码发送中（按钮文字与重复点击提示）
    public String htsd_bind_email_send_code = "htsd_bind_email_send_code";
    //倒计时后缀，按钮显示为 剩余秒数 + 此字符串
    public String htsd_bind_email_next_get = "htsd_bind_email_next_get";
    //邮箱验证码一般提示字符串
    public String htsd_bind_email_get_code = "htsd_bind_email_get_code";
    //注册邮箱Google,facebook等提示
    public String htsd_bind_email_tip_1 = "htsd_bind_email_tip_1";
    //游客账号页的进入游戏按钮
    public String htsd_guest_account_enter = "htsd_guest_account_enter";
    //图片保存成功
    public String htsd_image_save_succ = "htsd_image_save_succ";
    //没有google client id
    public String htsd_not_google_client_id = "htsd_not_google_client_id";
    //订单参数为空
    public String htsd_pay_error_1 = "htsd_pay_error_1";
    //交易金额错误
    public String htsd_pay_error_2 = "htsd_pay_error_2";
    //支付方式未开启
    public String htsd_pay_error_3 = "htsd_pay_error_3";
    //创建订单失败
    public String htsd_pay_error_4 = "htsd_pay_error_4";
    //订单没有商品ID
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
    //支付，不支持的支付类型
    public String htsd_pay_error_6 = "htsd_pay_error_6";
    //通知退出
    public String htsd_exit_desc = "htsd_exit_desc";
    //游客账号提示
    public String htsd_guest_account_desc_1 = "htsd_guest_account_desc_1";
    //游客账号提示
    public String htsd_guest_account_desc_3 = "htsd_guest_account_desc_3";
}
