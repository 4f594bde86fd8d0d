/*
 * Reports user actions such as calls, ad and link clicks, adds, private messages and push-handling
 * outcomes to the server through zhiyueModel. Each public method builds a CommiterBase subclass
 * whose query makes one commitUserClick call, except traceSMS, which calls zhiyueModel.traceSMS.
 * CommiterBase.doInBackground wraps query so any exception lands in an ActionResult, and
 * onPostExecute passes that result to the optional callback. The convenience methods fill in fixed
 * type strings ("tel", "ad", "url", "add", "call") and route through the two commit overloads,
 * which differ only in whether a clipId is sent.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.SpItemsManager;
import com.dormevio.zhiyue.android.model.manager.SpLikedManager;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class UserClickCommiter {
	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;

	public UserClickCommiter(ZhiyueApplication application) {
		super();
		this.application = application;
		this.zhiyueModel = application.getZhiyueModel();
	}

	/**
	 * Each constant's value is sent as the articleId in commitCall, so NEAR gives "-1". setValue
	 * changes the constant itself, so a new value applies to every later commitCall with that
	 * constant.
	 */
	public enum CallArticelIdType {

		NEAR("-1"), NEW("-2"), TIMES("-3"), USED("-4"), recommend("-5");

		private String value;

		CallArticelIdType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	/**
	 * commitMessageNofity submits only the ordinal of a constant, so the order of these constants
	 * defines the reported codes, and inserting or reordering entries changes them.
	 */
	public enum MessageProcessResult {
		NOTIFICATION, NOTIFICATION_INAPP, IGNORED_FOR_INUSE, BAN_OK, PROCESSED_OK_ON_NEW_MESSAGE, PROCESSED_OK_WAKE_CHECKER, NOTIFICATION_NIGHT, NOTIFICATION_CLICKED, PROCESSED_OK_RESERVED_8, PROCESSED_OK_RESERVED_9, IGNORED_FOR_MESSAGE_NULL, FAIL_PARSE_MESSAGE, IGNORED_WRONG_TYPE, IGNORED_FOR_APPID, ARTICLE_WRONG_ID, ARTICLE_GET_FAIL, ARTICLE_JSON_FAIL, IGNORED_NOT_NEED_NOTIFY, IGNORED_NOT_NEED_NOTIFY_NIGHT, OTHER_JSON_FAIL, NULL_BUNDLE, NULL_BUNDLE_PAYLOAD,
	}

	/**
	 * 提交消息通知定制化结果数据
	 */
	public void commitMessageNofity(String noticeId, String msg, MessageProcessResult result) {
		// Nothing is sent unless push debugging is on. The result goes out as its ordinal in the
		// num field, so NOTIFICATION_CLICKED becomes "7", with noticeId as articleId, msg as
		// imageId and no callback.
		if (application.isDebugPush())
			new CommiterBase("MessageNotify", "" + result.ordinal(), noticeId, msg) {

				@Override
				public ActionMessage query() throws Exception {
					return zhiyueModel.commitUserClick(type, num, articleId, imageId);
				}
			}.execute();

	}

	public interface UserClickCommiterCallback {
		void handle(Exception e, ActionMessage message);
	}

	public void commitSpTel(String phone, String itemId, final String catId, final SpItem spItem, final UserClickCommiterCallback callback) {
		new CommiterBase("sp", phone, itemId, "") {
			@Override
			public ActionMessage query() throws Exception {
				ActionMessage actionMessage = zhiyueModel.commitUserClick(type, num, articleId, imageId);
				// The local count is raised only after the commit succeeds. If commitUserClick
				// throws, the exception goes to the callback and the item stays unchanged.
				spItem.setTimes(spItem.getTimes() + 1);
				// With a catId the item is updated in that category's manager, otherwise in the
				// liked list. Failures here are swallowed so they never replace the commit's
				// result.
				try {
					if (StringUtils.isNotBlank(catId)) {
						SpItemsManager manager = zhiyueModel.getSpManagers().getSpItemsManagers().grab(catId);
						manager.updateItem(spItem);
					} else {
						final SpLikedManager spLikedManager = zhiyueModel.getSpManagers().getSpLikedManager();
						spLikedManager.updateItem(spItem);
					}
				} catch (final Exception e) {
				}

				return actionMessage;
			}
		}.setCallback(callback).execute();
	}

	public void commitShopTel(String phone, String itemId, final UserClickCommiterCallback callback) {
		// Makes the same "sp" commit as commitSpTel but does not update any local item.
		new CommiterBase("sp", phone, itemId, "") {
			@Override
			public ActionMessage query() throws Exception {
				return zhiyueModel.commitUserClick(type, num, articleId, imageId);
			}
		}.setCallback(callback).execute();
	}

	public void commitTel(String num, String articleId, String imageId) {
		commit("tel", num, articleId, imageId, null);
	}

	public void commitAd(String articleId, String imageId) {
		commit("ad", "", articleId, imageId, null);
	}

	public void commitUrlClick(String url, String articleId) {
		commit("url", url, articleId, null, null);
	}

	public void commitAdd() {
		commit("add", "", "", "", null);
	}

	public void commitAdd(String num,String clipId) {
		commit("add", num, "", "", clipId, null);
	}

	public void commitAddService() {
		// Sends the add type with a fixed clipId and no callback.
		commit("add", "", "", "", "1026", null);
	}

	public void commitCall(final CallArticelIdType callArticelIdType) {
		commit("call", "", callArticelIdType.getValue(), "", "", null);
	}

	public void commitCall(String num, String id) {
		commit("call", num, id, "", "", null);
	}

	/**
	 * Uses the four-field Commiter constructor, which sends an empty clipId.
	 */
	public void commit(String type, String num, String articleId, String imageId, final UserClickCommiterCallback callback) {
		new Commiter(type, num, articleId, imageId).setCallback(callback).execute();
	}

	public void commit(String type, String num, String articleId, String imageId, String clipId, final UserClickCommiterCallback callback) {
		new Commiter(type, num, articleId, imageId, clipId).setCallback(callback).execute();
	}

	public void traceSMS(final String process, final String step, final String num, final String act) {
		// Runs the SMS trace through ActionTask rather than CommiterBase, with no callback
		// attached.
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.traceSMS(process, step, num, act);
			}
		}.execute();

	}

	public void commitPrivateMessage(String id, final UserClickCommiterCallback callback) {
		// Sent as type "chat" with entry "person". num, articleId and imageId are null, because
		// PrivateMessageCommiter's query uses only type, id and entry.
		new PrivateMessageCommiter("chat", id, "person").setCallback(callback).execute();
	}

	private abstract class CommiterBase extends AsyncTask<Void, Void, ActionResult> {
		final String type;

		final String num;

		final String articleId;

		final String imageId;

		public CommiterBase setCallback(UserClickCommiterCallback callback) {
			this.callback = callback;
			return this;
		}

		UserClickCommiterCallback callback;

		protected CommiterBase(String type, String num, String articleId, String imageId) {
			super();
			this.type = type;
			this.num = num;
			this.articleId = articleId;
			this.imageId = imageId;
		}

		@Override
		protected void onPostExecute(ActionResult result) {
			super.onPostExecute(result);

			// callback is null for fire-and-forget commits such as commitTel and commitAd, and in
			// that case the result is dropped.
			if (callback != null)
				callback.handle(result.e, result.message);
		}

		@Override
		protected ActionResult doInBackground(Void... params) {
			ActionResult result = new ActionResult();
			try {
				result.message = query();
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		public abstract ActionMessage query() throws Exception;
	}

	/**
	 * e is set only when query throws; otherwise message holds query's return value.
	 */
	class ActionResult {
		Exception e;
		ActionMessage message;

	}

	private class Commiter extends CommiterBase {
		private Commiter(String type, String num, String articleId, String imageId) {
			this(type, num, articleId, imageId, "");
		}

		private Commiter(String type, String num, String articleId, String imageId, String clipId) {
			super(type, num, articleId, imageId);
			this.clipId = clipId;
		}

		private String clipId;

		@Override
		public ActionMessage query() throws Exception {
			return zhiyueModel.commitUserClick(type, num, articleId, imageId, clipId);
		}
	}

	private class PrivateMessageCommiter extends CommiterBase {
		private String id;

		private String entry;

		private PrivateMessageCommiter(String type, String id, String entry) {
			this(type, null, null, null, id, entry);
		}

		protected PrivateMessageCommiter(String type, String num, String articleId, String imageId, String id, String entry) {
			super(type, num, articleId, imageId);
			this.id = id;
			this.entry = entry;
		}

		@Override
		public ActionMessage query() throws Exception {
			return zhiyueModel.commitUserClick(type, id, entry);
		}
	}

}
