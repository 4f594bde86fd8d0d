/*
 * Static helpers that start chatting screens and carry their parameters through Intent extras and
 * saved state. startChattingList stores the target id in the ZhiyueBundle singleton and puts only
 * the returned long key in the intent, and getAttechedTargetId later resolves that key with peek.
 * readMeta prefers a Meta restored from the JSON written by onSaveInstanceState and otherwise
 * rebuilds one from those intent extras. The private, group and type-switched start methods hand
 * off to RongCloudWrapper.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingListRongCloudActivity.Meta;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

import io.rong.imlib.model.Conversation;

public class ChattingActivityFactory {

	/**
	 * These extra keys are shared by the writer startChattingList and the readers below. Renaming
	 * one on only one side breaks the round trip.
	 */
	private static final String TITLE = "title";

	private static final String ISGROUP = "isGroup";

	private static final String TARGETID = "targetId";

	public static void onBindSnsActivityResult(Context context, int resultCode,
			IMenuAction menuAction) {
		// A login goes straight to chatting, no login tells the user login is required; any other
		// code does nothing.
		if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
			menuAction.gotoChatting(null);
		} else if (resultCode == VipLoginActivityController.RESULT_CODE_UNLOGIN) {
			Notice.notice(context, "必须登录才允许进入");
		}
	}

	public static void startChattingList(Context context, String title,
			String targetId, boolean isGroup) {

		Intent intent = new Intent(context, ChattingListRongCloudActivity.class);
		intent.putExtra(TITLE, title);
		// For a blank target id no target or group extra is set. Readers then get the defaults -1
		// and false, and getAttechedTargetId returns null.
		if (StringUtils.isNotBlank(targetId)) {
			// The id string stays in the process-wide bundle and only its long key travels in the
			// intent.
			long boundleId = ZhiyueBundle.getInstance().put(targetId);
			intent.putExtra(TARGETID, boundleId);
			intent.putExtra(ISGROUP, isGroup);
		}
		context.startActivity(intent);
	}

	public static void startChattingList(Context context) {
		RongCloudWrapper.startChattingList(context);
	}

	/**
	 * 展现私人会话的会话界面
	 * 
	 * @param context
	 *            应用上下文
	 * @param targetId
	 *            要与之聊天的用户 Id
	 * @param title
	 *            聊天的标题，如果传入空值，则默认显示与之聊天的用户名称
	 */
	public static void startPrivateChatting(Context context, String title,
			String targetId) {
		RongCloudWrapper.startPrivateChatting(context, targetId, title);
	}

	/**
	 * 展现群组会话的会话界面
	 * 
	 * @param context
	 *            应用上下文
	 * @param targetId
	 *            要聊天的群组 id
	 * @param title
	 *            聊天的标题，如果传入空值，则默认显示该群名称
	 */
	public static void startGroupChatting(Context context, String title,
			String targetId) {
		RongCloudWrapper.startGroupChatting(context, targetId, title);
	}

	/**
	 * @see #startPrivateChatting
	 * @see #startGroupChatting
	 */
	public static void startChatting(Context context, String title,
			String targetId, int chattingTypeValue) {
		// A type value matching neither PRIVATE nor GROUP starts nothing.
		if (chattingTypeValue == Conversation.ConversationType.PRIVATE.getValue()) {
			RongCloudWrapper.startPrivateChatting(context, targetId, title);
		} else if (chattingTypeValue == Conversation.ConversationType.GROUP.getValue()) {
			RongCloudWrapper.startGroupChatting(context, targetId, title);
		}
	}

	public static void startPrivateChatting(Context context, String userId,
			String userName, String articleId, String summary) {
		RongCloudWrapper.startPrivateChatting(context, userId, userName,
				articleId, summary);
	}

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static String getTargetId(Intent intent) {
		return intent.getStringExtra(TARGETID);
	}

	/**
	 * Returns null when no key extra is present, because the default -1 is checked. Otherwise it
	 * returns the object stored under that key, cast to String as startChattingList put it.
	 */
	public static String getAttechedTargetId(Intent intent) {

		String targetId = null;

		long boundleId = intent.getLongExtra(TARGETID, -1);
		if (boundleId != -1) {
			targetId = (String) ZhiyueBundle.getInstance().peek(boundleId);
		}

		return targetId;
	}

	public static boolean getIsGroup(Intent intent) {
		return intent.getBooleanExtra(ISGROUP, false);
	}
	public static final String META = "META";
	
	public static void onSaveInstanceState(Meta metaData, Bundle outState) {
		if (metaData != null) {
			try {
			// Only the title is kept: the target id is written as null and isGroup as false, so a
			// Meta restored by readMeta carries just the title.
			Meta meta = new Meta(null, metaData.title, false);
			String metaStr = JsonWriter.writeValue(meta);
				outState.putString(META, metaStr);
			} catch (JsonFormaterException e) {
				// Neednt do something
			} 
		} 
	}
	
	/**
	 * Resolution order is the saved META JSON first. A null bundle, a missing key or a parse
	 * failure all fall through to a fresh Meta built from the activity's intent, with the
	 * key-resolved target id, the title and isGroup defaulting to false.
	 */
	public static Meta readMeta(Activity ctxt, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String metaString = savedInstanceState.getString(META);
			if (metaString != null) {
				try {
					return JsonParser.getValue(
							JsonObjectMapper.getObjectMapper(), metaString, Meta.class);
				} catch (DataParserException e) {
					e.printStackTrace();
				}
			}
		}
		return new Meta(ChattingActivityFactory.getAttechedTargetId(ctxt.getIntent()),
				ChattingActivityFactory.getTitle(ctxt.getIntent()), ChattingActivityFactory.getIsGroup(ctxt.getIntent()));
	}
}
