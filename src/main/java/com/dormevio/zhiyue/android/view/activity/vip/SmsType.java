package com.dormevio.zhiyue.android.view.activity.vip;

/**
 * Purpose of an SMS verification code request.
 */
public enum SmsType {
	/** 注册 */
	REGISTE,

	/** 绑定 */
	BIND,

	/** 重置密码 */
	RESET,

	/** 普通登录 */
	LOGIN

}
