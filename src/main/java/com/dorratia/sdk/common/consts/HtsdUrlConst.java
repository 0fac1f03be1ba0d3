/*
 * Builds full request URLs by joining a server domain with fixed endpoint paths. Each getter calls
 * getCurrDomain at call time. getCurrDomain prefers a non-empty custom domain, then the domain
 * picked by setEnvironment, then the release domain. setCustomDomain and setEnvironment therefore
 * affect only URLs built after they run, and all of this state is static and shared.
 */
package com.dorratia.sdk.common.consts;

import com.dorratia.sdk.utils.StringUtils;

/**
 * 			network requests urls
 */
public class HtsdUrlConst {
	
	private static final String DEV_DOMAIN = "https://dev.gameservice.example";
	private static final String DIS_DOMAIN = "https://api.gameservice.example";
	/**
	 * Endpoint paths, each appended unchanged after the domain; only PAY_ORDER_NO ends in '/'.
	 */
	private static final String CREATE_ACCOUNT = "/sdkCreate/createAccount";
	private static final String TOKEN_LOGIN = "/sdkLogin/token";
	private static final String LOGIN_ACCOUNT = "/sdkLogin/username";
	private static final String CODE_SENDTO_EMAIL = "/captcha/sendCodeEmail";
	private static final String BIND_EMAIL = "/account/bindEmail";
	private static final String CHANGE_PW_BY_OLD = "/account/updatePassword";
	private static final String CHANGE_PW_BY_EMAIL = "/account/updatePasswordByEmail";
	private static final String IMAGE_VERIFY_CODE = "/captcha/image";
	private static final String LOGIN_SWITCHS="/switchs/loginSwitchs";	//获取各种登录开关
	private static final String GUEST_LOGIN="/sdkCreate/touristCreate";	//游客登录
	private static final String GOOGLE_LOGIN="/sdkLogin/hw/google";		//google登录
	private static final String FACEBOOK_LOGIN="/sdkLogin/hw/facebook";	//facebook登录
	
	private static final String PAY_TYPE_SWITCH="/switchs/paySwitchs";
	private static final String PAY_ORDER_NO="/pay/hw/prepay/";	//后面跟着支付类型 paypal, google,myCard
	private static final String UPDATE_PAYORDER_TOKEN="/pay/google/updatePayOrderToken";
	private static final String GOOGLE_PAY_NOTIFY="/pay3/googlePayNotify";
	
	/**
	 * Chosen by setEnvironment; if it was never set, getCurrDomain fills it lazily with the
	 * release domain.
	 */
	private static String currDomain;
	
	/**
	 * Set from the manifest's server domain setting; when set it replaces both fixed domains.
	 */
	private static String customDomain;
	
	private static HtsdEnvType env=HtsdEnvType.RELEASE;
	
	/**
	 * 	服务器运行环境
	 */
	public static void setEnvironment(HtsdEnvType type) {
		// Rewrites currDomain on each call; DEVELOP gives the dev domain, and any other value,
		// including null, gives the release domain.
		env=type;
		if (type==HtsdEnvType.DEVELOP)
			currDomain=DEV_DOMAIN;
		else
			currDomain=DIS_DOMAIN;
	}
	
	/**
	 * A value that StringUtils.isEmpty treats as empty makes getCurrDomain fall back to the
	 * environment domain.
	 */
	public static void setCustomDomain(String domain) {
		customDomain = domain;
	}
	
	/**
	 * The custom domain wins no matter what setEnvironment chose. When neither was set, the
	 * release domain is stored and returned, so later calls skip the default step.
	 */
	private static String getCurrDomain() {
		if (!StringUtils.isEmpty(customDomain)) {
			return customDomain;
		}
		if (StringUtils.isEmpty(currDomain)) {
			currDomain=DIS_DOMAIN;
		}
		return currDomain;
	}
	
	/**
	 * 	用户注册接口
	 */
	public static String getUserRegisterUrl() {
		// The domain is concatenated as-is and each path starts with '/', so the domain is
		// expected without a trailing slash.
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(CREATE_ACCOUNT);
		return path.toString();
	}
	
	/**
	 * 	用户帐号密码登录
	 */
	public static String getUserPassLoginUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(LOGIN_ACCOUNT);
		return path.toString();
	}
	
	/**
	 * 	用户token登录
	 */
	public static String getTokenLoginUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(TOKEN_LOGIN);
		return path.toString();
	}
	
	/**
	 * 	根据旧密码修改密码
	 */
	public static String getRevisePassByOldUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(CHANGE_PW_BY_OLD);
		return path.toString();
	}
	
	/**
	 * 	根据邮箱修改密码
	 */
	public static String getRevisePassByEmailUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(CHANGE_PW_BY_EMAIL);
		return path.toString();
	}
	
	/**
	 * 	获取图形验证码
	 */
	public static String getImgCodeUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(IMAGE_VERIFY_CODE);
		return path.toString();
	}
	
	/**
	 * 	发送邮箱验证码
	 */
	public static String getSendCodeToEmailUrl(String codeType) {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(CODE_SENDTO_EMAIL);
		// An empty code type yields the bare send-code path; otherwise it becomes one more
		// segment, e.g. codeType "bind" gives the domain followed by
		// "/captcha/sendCodeEmail/bind".
		if (!StringUtils.isEmpty(codeType)) {
			path.append("/" + codeType);
		}
		return path.toString();
	}
	
	/**
	 * 	绑定邮箱
	 */
	public static String getBindEmailUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(BIND_EMAIL);
		return path.toString();
	}
	
	/**
	 * 	获取登录方式的开关
	 */
	public static String getLoginSwitchUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(LOGIN_SWITCHS);
		return path.toString();
	}
	
	/**
	 * 	游客登录或注册
	 */
	public static String getGuestLoginUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(GUEST_LOGIN);
		return path.toString();
	}
	
	/**
	 * 	google登录或注册
	 */
	public static String getGoogleLoginUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(GOOGLE_LOGIN);
		return path.toString();
	}
	
	/**
	 * 	facebook登录或注册
	 */
	public static String getFacebookLoginUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(FACEBOOK_LOGIN);
		return path.toString();
	}
	
	/**
	 * 	获取支付方式的开关接口
	 */
	public static String getPayTypeSwitchUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer();
		path.append(domain);
		path.append(PAY_TYPE_SWITCH);
		return path.toString();
	}
	
	/**
	 * 	获取请求订单号的接口url
	 */
	public static String getReqOrderNOUrl(HtsdPayType payType){
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer(domain);
		// The prepay path already ends in '/', so the type string follows directly: MYCARD_PAY
		// yields the domain followed by "/pay/hw/prepay/myCard"; payType must be non-null because
		// getType is called on it.
		path.append(PAY_ORDER_NO).append(payType.getType());
		return path.toString();
	}
	
	
	
	/**
	 * 	 更新订单的token
	 */
	public static String getUpdatePayOrderTokenUrl() {
		String domain = getCurrDomain();
		// Seeds the buffer with the domain directly; the result has the same form as the
		// append-based getters above.
		StringBuffer path = new StringBuffer(domain);
		path.append(UPDATE_PAYORDER_TOKEN);
		return path.toString();
	}
	
	/**
	 * 	通知服务器谷歌支付成功接口
	 */
	public static String getGooglePayNotifyUrl() {
		String domain = getCurrDomain();
		StringBuffer path = new StringBuffer(domain);
		path.append(GOOGLE_PAY_NOTIFY);
		return path.toString();
	}
	
	
	/**
	 * 	支付结果通知
	 */
	public static String getPayNoticeUrl() {
		getCurrDomain();
		StringBuffer path = new StringBuffer();
		return path.toString();
	}
	
	
}
