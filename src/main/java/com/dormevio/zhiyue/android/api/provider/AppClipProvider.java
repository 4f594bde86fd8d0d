/*
 * Loads the app's column list and single column pages through ContentProviderTemplateMethod. Each
 * anonymous subclass supplies the server call, the parser, and a ContentStorage read and write.
 * The column list lives in appClipStorage under one fixed key. Column pages live in clipStorage,
 * keyed by user, column and tag through clipKey. Any offset other than null or "0" is forced to
 * REMOTE_ONLY, so only first pages ever reach the store. removeStoredClip deletes stored pages
 * with a regex built on the same key layout, so clipKey and that pattern must change together.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage.ClipType;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpException;

/**
 * The app's column list and the pages of each column. The column list is kept with the startup
 * data so the app can start offline; of a column only its first page is cached, one entry per
 * user, column and tag.
 */
public class AppClipProvider {

	/**
	 * Fixed key of the column list in appClipStorage. It is also reported as the list's file type.
	 */
	static final String APP_CLIPS = "app_clips";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage appClipStorage;
	private final ContentStorage clipStorage;

	public AppClipProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The boolean differs between the two stores: true for the column list and false for
		// column pages. Its effect is decided inside ContentStorage.
		this.appClipStorage = new ContentStorage(systemManagers, "appclips", true);
		this.clipStorage = new ContentStorage(systemManagers, "clips", false);
	}

	/**
	 * storeContent below also calls this, so server replies and JSON handed in from outside land
	 * under the same key.
	 */
	public void storeClipList(String json) throws IOException {
		appClipStorage.store(APP_CLIPS, json);
	}

	/**
	 * navi and fixNav only shape the wrapping ClipMetaList; they do not affect fetching or
	 * storing.
	 */
	public ClipMetaList getAppClipList(ExcuteType type, final boolean navi, final boolean fixNav)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		List<ClipMeta> columns = new ContentProviderTemplateMethod<List<ClipMeta>>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getAppColumnsContent();
			}

			@Override
			protected List<ClipMeta> parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toAppColumns(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storeClipList(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return appClipStorage.read(APP_CLIPS);
			}

			@Override
			protected String getFileType() {
				return APP_CLIPS;
			}
		}.execute(type);
		// A null from execute, as with LOCAL and nothing stored, passes through as null instead of
		// an empty ClipMetaList.
		return columns == null ? null : new ClipMetaList(columns, navi, fixNav);
	}

	/**
	 * Key of a stored first page. For example, user u1, column c9 and tag t2 give clip-u1-c9-t2,
	 * and a null part appears as the text null. With a null user, removeStoredClip's pattern
	 * matches only user segments that contain no '-'.
	 */
	static String clipKey(String userId, String clipId, String tagId) {
		return "clip-" + userId + "-" + clipId + "-" + tagId;
	}

	/**
	 * Loads one page of a column. Pages after the first always come from the server. A NO_IMAGE
	 * column (forum-like templates) asks the server to leave the article images out.
	 */
	public ClipItemPage getClipItem(final String userId, final ClipType clipType, final String clipId,
			final String offset, final boolean full, ExcuteType type, ExcuteTrace trace, final String tagId)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Pages past the first skip the cache in both directions. REMOTE_ONLY neither reads nor
		// writes the store, so the single entry per key always holds the first page, even when the
		// caller asked for LOCAL. A null offset counts as the first page.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		// Built once outside the anonymous class, so storeContent and readContentFromStore always
		// use the same key.
		final String key = clipKey(userId, clipId, tagId);
		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// Every clip type other than NO_IMAGE passes true as the fourth argument.
				return zhiyueService.getClipItemsContent(clipId, offset, full, clipType != ClipType.NO_IMAGE, tagId);
			}

			@Override
			protected ClipItemPage parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				clipStorage.store(key, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return clipStorage.read(key);
			}

			@Override
			protected String getFileType() {
				// The file type is used in logs and the trace. It names the column and offset but
				// not the user or tag, so it differs from the storage key.
				return "clip-" + clipId + "-" + offset;
			}
		}.execute(type, trace);
	}

	/**
	 * For example, user null, column c9 and tag null match both clip-u1-c9-t2 and clip-u2-c9-null.
	 */
	public void removeStoredClip(String userId, String clipId, String tagId) throws IOException {
		// A null user or tag stands for every user's or every tag's copy of the column.
		String user = userId == null ? "[^-]*" : Pattern.quote(ContentStorage.safeName(userId));
		// Ids pass through ContentStorage.safeName and then Pattern.quote, so characters such as
		// dots or brackets in an id match literally instead of acting as regex syntax. The
		// wildcard tag may span any characters because it is the last segment. The user wildcard
		// stops at '-' so it cannot swallow the column id.
		String tag = tagId == null ? ".*" : Pattern.quote(ContentStorage.safeName(tagId));
		// A false result from removeMatching becomes an IOException naming the column.
		if (!clipStorage.removeMatching(Pattern.compile("clip-" + user + "-"
				+ Pattern.quote(ContentStorage.safeName(clipId)) + "-" + tag)))
			throw new IOException("cannot remove the stored column " + clipId);
	}
}
