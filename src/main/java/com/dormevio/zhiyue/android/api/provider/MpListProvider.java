/*
 * Reads and sends chat messages for a user through ZhiyueService, keeping JSON in an "mp" folder
 * under the app cache dir. getMpList runs an anonymous ContentProviderTemplateMethod over one
 * entry per user and conversation, and storeMpList can also fill that entry from a parsed list.
 * getChattingTasks and storeChattingList write one conversation-list entry per user, which
 * readChattingList parses. The send methods check the network first and store nothing.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Chat messages. The newest page of each conversation and the user's conversation list are kept
 * per user, so the chat screens open with what was last seen; sending needs the network.
 */
public class MpListProvider {

	private final ZhiyueService zhiyueService;
	private final SystemManagers systemManagers;
	private final ContentStorage storage;

	public MpListProvider(ZhiyueService zhiyueService, SystemManagers systemManagers) {
		this.zhiyueService = zhiyueService;
		this.systemManagers = systemManagers;
		this.storage = new ContentStorage(systemManagers, "mp", false);
	}

	/**
	 * User "5" and task "t9" give "mp-5-t9"; getMpList's hooks and storeMpList both use this name.
	 */
	static String mpKey(String userId, String taskId) {
		return "mp-" + userId + "-" + taskId;
	}

	/**
	 * One conversation-list entry per user, for example "chatting-5".
	 */
	static String chattingKey(String userId) {
		return "chatting-" + userId;
	}

	public void storeMpList(String taskId, MpMessageListBvo mpMessageListBvo, String userId)
			throws IOException, JsonFormaterException {
		storage.store(mpKey(userId, taskId), JsonWriter.writeValue(mpMessageListBvo));
	}

	/**
	 * Stores the string as given. A null list removes the entry, because ContentStorage.store
	 * treats null content that way.
	 */
	public void storeChattingList(String userId, String chattingList) throws IOException {
		storage.store(chattingKey(userId), chattingList);
	}

	/**
	 * Returns null when no list was stored for the user.
	 */
	public ChattingTasksWithDiscover readChattingList(String userId) throws IOException,
			DataParserException {
		String json = storage.read(chattingKey(userId));
		return json == null ? null : zhiyueService.getMetaParser().toChattingTask(json);
	}

	/**
	 * Asks the server for the user's conversation list and keeps it for readChattingList; null
	 * when the server gave no reply.
	 */
	public ChattingTasksWithDiscover getChattingTasks(String userId) throws HttpException,
			DataParserException, IOException {
		String d = zhiyueService.getMpLast();
		if (d == null) {
			return null;
		}
		// The reply is parsed before it is stored, so a reply that fails to parse throws before
		// storeChattingList runs and the last good list stays in place.
		ChattingTasksWithDiscover tasks = zhiyueService.getMetaParser().toChattingTask(d);
		storeChattingList(userId, d);
		return tasks;
	}

	/**
	 * Only the newest page (no before and no after cursor) goes through the store; paging in
	 * either direction always asks the server.
	 */
	public MpMessageListBvo getMpList(ExcuteType excuteType, final String before, final String after,
			final int size, String userId, final String taskId) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		// A non-blank before or after cursor means paging, so the call becomes REMOTE_ONLY; when
		// both are blank or null, the caller's mode is kept.
		if (StringUtils.isNotBlank(before) || StringUtils.isNotBlank(after)) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}
		final String key = mpKey(userId, taskId);
		return new ContentProviderTemplateMethod<MpMessageListBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// The service takes after before before, the reverse of this method's own
				// parameter order.
				return zhiyueService.getMpList(after, before, size, taskId);
			}

			@Override
			protected MpMessageListBvo parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toChattingMessageList(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(key, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(key);
			}

			@Override
			protected String getFileType() {
				// Carries only the task id, not the user that the store key includes.
				return "mp-" + taskId;
			}
		}.execute(excuteType);
	}

	/**
	 * Runs before each send, so with no network the send throws NetworkUnusableException and the
	 * server is never asked.
	 */
	private void checkNetwork() throws NetworkUnusableException {
		if (!systemManagers.netWorkable())
			throw new NetworkUnusableException();
	}

	/**
	 * The send methods return null when the server gave no reply.
	 */
	public MpMessageBvo uploadMpText(String text, String next, String taskId)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// Checks the network first, then parses the reply into the sent message.
		checkNetwork();
		String d = zhiyueService.uploadMpText(text, next, taskId);
		return d != null ? zhiyueService.getMetaParser().toChattingMessage(d) : null;
	}

	public MpMessageBvo uploadMpSticker(String next, String taskId, Sticker sticker)
			throws HttpException, NetworkUnusableException, DataParserException, IOException {
		checkNetwork();
		String d = zhiyueService.uploadMpSticker(next, taskId, sticker);
		return d != null ? zhiyueService.getMetaParser().toChattingMessage(d) : null;
	}

	/**
	 * len goes through unchanged along with the audio file path.
	 */
	public MpMessageBvo uploadMpAudio(String audioFile, int len, String next, String taskId)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		checkNetwork();
		String d = zhiyueService.uploadMpAudio(audioFile, len, next, taskId);
		return d != null ? zhiyueService.getMetaParser().toChattingMessage(d) : null;
	}
}
