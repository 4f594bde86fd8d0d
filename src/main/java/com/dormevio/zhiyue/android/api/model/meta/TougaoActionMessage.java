/*
 * Adds to ActionMessage a public result int, separate from the inherited code, and a nested Data
 * payload of string ids, title, share text and URL.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class TougaoActionMessage extends ActionMessage {
	public int result;
	public Data data;
	public static class Data {
		public String itemId;
		public String title;
		public String shareText;
		public String cuttUrl;
		public String articleId;
	}
}
