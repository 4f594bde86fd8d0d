/*
 * Serves the community post lists, the activity messages and the block list. Each getter builds an
 * anonymous ContentProviderTemplateMethod whose hooks fetch raw JSON from ZhiyueService, parse it
 * with the service's meta parser, and read or write it in a ContentStorage folder named "contrib"
 * under the app cache dir. Each getter runs these hooks through execute with the caller's
 * ExcuteType, except that any offset other than null or "0" switches the call to REMOTE_ONLY. The
 * entry names carry no offset, so all pages of one list share one entry. storeContribList writes
 * that same entry directly from an already parsed list.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The community ("投稿") lists: all posts, the active ones, the essence, the user's own posts,
 * those he took part in, those he liked, another user's posts, plus the activity messages and the
 * block list. The first page of each list is cached per user, type, sort and filter.
 */
public class ContribProvider {

	/**
	 * The list kinds a caller can ask for. fetchList maps each one to a server call, and the
	 * constant's name goes into listKey and getFileType, so renaming a constant changes the stored
	 * entry names.
	 */
	public enum ContribType {
		ALL, // 全部
		ACTIVE, // 最新回复
		ESSENCE, // 精华
		MYPOST, // 我发表的
		MYPARTAKE, // 我参与的
		MYLIKE, // 我喜欢的
		ALL_MESSAGE, // 全部消息
		BLACK_LIST, // 黑名单
		CONTRIB_BY_USER // 某用户发表的
	}

	/**
	 * Values for the list-type argument of the server calls: ESSENCE and MYPARTAKE send "1", and
	 * the other kinds that take this argument send "0".
	 */
	static final String LIST_TYPE_NORMAL = "0";
	static final String LIST_TYPE_SECOND = "1";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public ContribProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// Non-persistent, so the "contrib" folder sits under the app cache dir and the cached
		// lists go when the user clears the cache.
		this.storage = new ContentStorage(systemManagers, "contrib", false);
	}

	/**
	 * A null sort or filter is the server's default "0", so both name the same entry.
	 */
	static String listKey(String userId, ContribType type, String sort, String filter) {
		// Example: user "42", type ESSENCE, sort null and filter "3" give
		// "contrib-42-ESSENCE-0-3". ContentStorage keeps these characters, while any other
		// character in the user id becomes '_'.
		return "contrib-" + userId + "-" + type + "-" + (sort == null ? "0" : sort) + "-"
				+ (filter == null ? "0" : filter);
	}

	public void storeContribList(String userId, ContribWithUserBvo contribs, ContribType type,
			String sort) throws JsonFormaterException, IOException {
		// Passing a null filter makes this the entry that getContribList reads for the same user,
		// type and sort when its filter is null or "0".
		storage.store(listKey(userId, type, sort, null), JsonWriter.writeValue(contribs));
	}

	/**
	 * The messages and block list types have lists of their own; asked for here they give the
	 * full post list.
	 */
	String fetchList(String uid, String offset, String size, ContribType type, String sort,
			String filter) throws HttpException {
		// uid matters only for CONTRIB_BY_USER, and that call gets neither sort nor filter. The
		// filter reaches the server only for ALL, ESSENCE and the default branch.
		switch (type) {
		case ACTIVE:
			return zhiyueService.getContribChangedContent(offset, size, LIST_TYPE_NORMAL, sort);
		case ESSENCE:
			return zhiyueService.getContribListContent(offset, size, LIST_TYPE_SECOND, sort, filter);
		case MYPOST:
			return zhiyueService.getMyContribContent(offset, size, LIST_TYPE_NORMAL, sort);
		case MYPARTAKE:
			return zhiyueService.getMyContribContent(offset, size, LIST_TYPE_SECOND, sort);
		case MYLIKE:
			return zhiyueService.getMyContribLikedContent(offset, size, LIST_TYPE_NORMAL, sort);
		case CONTRIB_BY_USER:
			return zhiyueService.contribByUser(uid, offset, size);
		case ALL:
		default:
			return zhiyueService.getContribListContent(offset, size, LIST_TYPE_NORMAL, sort, filter);
		}
	}

	public ContribWithUserBvo getContribList(final String uid, ExcuteType ioType, final String offset,
			final String size, final ContribType type, final String sort, final String filter)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		// Paging past the first page overrides the caller's mode: offset "20" turns any ExcuteType
		// into REMOTE_ONLY, while null and "0" keep the mode as given.
		if (offset != null && !offset.equals("0")) {
			ioType = ExcuteType.REMOTE_ONLY;
		}
		// Computed once, with the filter in it, and shared by both store hooks; the offset is not
		// part of it.
		final String key = listKey(uid, type, sort, filter);
		return new ContentProviderTemplateMethod<ContribWithUserBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return fetchList(uid, offset, size, type, sort, filter);
			}

			@Override
			protected ContribWithUserBvo parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toContribList(content);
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
				// Unlike the store key, this name carries the offset but not the user, sort or
				// filter: ALL at offset "20" gives "contrib-ALL-20".
				return "contrib-" + type + "-" + offset;
			}
		}.execute(ioType);
	}

	public ContribMessageListBvo getContribMessage(ExcuteType ioType, final String offset,
			final String size, final String since, final String isNew)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		if (offset != null && !offset.equals("0")) {
			ioType = ExcuteType.REMOTE_ONLY;
		}
		// The entry depends only on isNew, not on the user, since or size. isNew "1" gives
		// "contrib_message-1", and a null isNew gives "contrib_message-null".
		final String key = "contrib_message-" + isNew;
		return new ContentProviderTemplateMethod<ContribMessageListBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getContribMessage(offset, size, since, isNew);
			}

			@Override
			protected ContribMessageListBvo parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toContriActivity(content);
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
				return key + "-" + offset;
			}
		}.execute(ioType);
	}

	/**
	 * Goes straight to the server and touches nothing in the store, so a stored message list keeps
	 * its old content until it is fetched again.
	 */
	public ActionMessage markContribRead(String id) throws HttpException, DataParserException {
		return zhiyueService.markContribRead(id);
	}

	public BlockedUserList getBlockedUserList(ExcuteType ioType, final String offset,
			final String size) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		if (offset != null && !offset.equals("0")) {
			ioType = ExcuteType.REMOTE_ONLY;
		}
		// Every page of the block list shares the one fixed entry "contrib_block".
		return new ContentProviderTemplateMethod<BlockedUserList>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.contribBlockList(offset, size);
			}

			@Override
			protected BlockedUserList parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toBlockedUserList(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store("contrib_block", content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read("contrib_block");
			}

			@Override
			protected String getFileType() {
				return "contrib_block-" + offset;
			}
		}.execute(ioType);
	}
}
