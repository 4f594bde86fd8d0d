/*
 * Adds a Share payload to ActionMessage's own fields. The nested Share holds the id, title, share
 * text, image id and link string of the new post.
 */
package com.dormevio.zhiyue.android.model.meta.second_hands;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

import java.io.Serializable;

/**
 * 发布二手的结果，data 为分享用的帖子信息
 */
public class SecondHandPostActionMessage extends ActionMessage {

	/**
	 * Null until set, for example when no share data is given.
	 */
	Share data;

	public Share getData() {
		return data;
	}

	public void setData(Share data) {
		this.data = data;
	}

	public static class Share implements Serializable {

		String id;
		String title;
		String shareText;
		String imageId;
		/**
		 * Named cuttURL and stored as plain text, with no check that it is a valid URL.
		 */
		String cuttURL;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getShareText() {
			return shareText;
		}

		public void setShareText(String shareText) {
			this.shareText = shareText;
		}

		public String getImageId() {
			return imageId;
		}

		public void setImageId(String imageId) {
			this.imageId = imageId;
		}

		public String getCuttURL() {
			return cuttURL;
		}

		public void setCuttURL(String cuttURL) {
			this.cuttURL = cuttURL;
		}
	}
}
