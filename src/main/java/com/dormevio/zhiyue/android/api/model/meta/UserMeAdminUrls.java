/*
 * Holds four URL strings, blocking, articleMC, move and invateUrl, each read and written through a
 * plain accessor pair. Every field is a String, so Java serialization of this Serializable class
 * needs nothing more.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class UserMeAdminUrls implements Serializable {

	private String blocking;
	private String articleMC;
	private String move;
	private String invateUrl;

	public String getBlocking() {
		return blocking;
	}

	public void setBlocking(String blocking) {
		this.blocking = blocking;
	}

	public String getArticleMC() {
		return articleMC;
	}

	public void setArticleMC(String articleMC) {
		this.articleMC = articleMC;
	}

	public String getMove() {
		return move;
	}

	public void setMove(String move) {
		this.move = move;
	}

	public String getInvateUrl() {
		return invateUrl;
	}

	public void setInvateUrl(String invateUrl) {
		this.invateUrl = invateUrl;
	}

}
