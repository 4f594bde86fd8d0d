/*
 * Serializable holder of WeChat user info: openid, nickname, an int sex code, head image address
 * and unionid. Its openid and unionid can be compared with those in WxAccessToken to tie the
 * profile to the token.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import java.io.Serializable;

/**
 * 微信用户信息接口的返回
 */
public class WxUserInfo implements Serializable {

	String openid;
	String nickname;
	int sex;
	String headimgurl;
	String unionid;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
