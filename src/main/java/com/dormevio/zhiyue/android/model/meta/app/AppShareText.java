/*
 * Holds the texts used when sharing an app, one per channel: a weibo post, an SMS body, a url, and
 * an email with a title and a body.
 */
package com.dormevio.zhiyue.android.model.meta.app;

import java.io.Serializable;

/**
 * 分享应用时的文案
 */
public class AppShareText implements Serializable {

	String weibo;
	String sms;
	String url;
	Email email;

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Email getEmail() {
		return email;
	}

	public void setEmail(Email email) {
		this.email = email;
	}

	/**
	 * Email title and body kept together; it is serializable as well, so the outer object can be
	 * serialized along with it.
	 */
	public static class Email implements Serializable {

		String title;
		String body;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}
	}
}
