/*
 * Carries the reply to an SMS send request: a result code, a message, a verify string, another
 * user already bound to the number, and optional upstream SMS details. The getUpInfo* helpers read
 * through the nested UpInfo so callers need no null check of their own.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoSendSmsResult implements Serializable {

	int result;
	String message;
	String verify;
	VoUserMe othUser; // 该手机号已绑定的其他用户
	UpInfo upInfo; // 上行短信验证

	/**
	 * Each of these five helpers returns null, not an exception, when the reply held no upInfo
	 * block. A present upInfo whose field is null also gives null, so null alone does not show
	 * which case occurred.
	 */
	public String getUpInfoMsg() {
		return upInfo == null ? null : upInfo.getMsg();
	}

	public String getUpInfoTo() {
		return upInfo == null ? null : upInfo.getTo();
	}

	public String getUpInfoChinaMobile() {
		return upInfo == null ? null : upInfo.getChinaMobile();
	}

	public String getUpInfoChinaUnicom() {
		return upInfo == null ? null : upInfo.getChinaUnicom();
	}

	public String getUpInfoChinaTele() {
		return upInfo == null ? null : upInfo.getChinaTele();
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public VoUserMe getOthUser() {
		return othUser;
	}

	public void setOthUser(VoUserMe othUser) {
		this.othUser = othUser;
	}

	public UpInfo getUpInfo() {
		return upInfo;
	}

	public void setUpInfo(UpInfo upInfo) {
		this.upInfo = upInfo;
	}

	/**
	 * Plain holder of the message text, the target number and three carrier strings. Choosing
	 * among the carrier fields is left to callers.
	 */
	public static class UpInfo implements Serializable {

		String msg; // 短信内容
		String to; // 接收号码
		String chinaMobile;
		String chinaUnicom;
		String chinaTele;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public String getChinaMobile() {
			return chinaMobile;
		}

		public void setChinaMobile(String chinaMobile) {
			this.chinaMobile = chinaMobile;
		}

		public String getChinaUnicom() {
			return chinaUnicom;
		}

		public void setChinaUnicom(String chinaUnicom) {
			this.chinaUnicom = chinaUnicom;
		}

		public String getChinaTele() {
			return chinaTele;
		}

		public void setChinaTele(String chinaTele) {
			this.chinaTele = chinaTele;
		}
	}
}
