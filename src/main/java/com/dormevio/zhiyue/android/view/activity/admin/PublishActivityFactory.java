/*
 * Each start method writes its draft to JSON with JsonWriter and puts it under one shared key in
 * an intent for the chosen writing screen. The admin variant adds the source as an enum ordinal,
 * and the column variant adds the column and tag ids. The screens read these back through the
 * static getters, which use the same private keys, so a key must change on both sides at once. The
 * second-hand screens are started for a result with the caller's request code, the others as plain
 * starts. A JsonFormaterException from writing the draft leaves the screen unopened.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.SecondHandTougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * Opens the writing screens with their draft (as JSON) and, where the post goes to a given
 * column, that column and tag; the screens read those values back here.
 */
public class PublishActivityFactory {

	/**
	 * What an administrator publishes: an article, or a post made into an article.
	 */
	public enum AdminSource {
		/**
		 * Stored by ordinal, so reordering these constants changes what getSource means for every
		 * intent.
		 */
		article, article_post;
	}

	private static final String JSON = "json";
	private static final String SOURCE = "source";
	private static final String CLIP_ID = "clipId";
	private static final String TAG_ID = "tagId";

	/**
	 * 管理员发布文章
	 */
	public static void startArticleDraft(Context context, ArticleDraft draft) throws JsonFormaterException {
		Intent intent = new Intent(context, PublishActivity.class);
		// An ArticlePostDraft is sent as article_post; every other article draft is sent as
		// article.
		AdminSource source = draft instanceof ArticlePostDraft ? AdminSource.article_post : AdminSource.article;
		// For example, article_post is sent as 1 and article as 0.
		intent.putExtra(SOURCE, source.ordinal());
		intent.putExtra(JSON, JsonWriter.writeValue(draft));
		context.startActivity(intent);
	}

	/**
	 * 投稿到指定栏目（自动保存草稿）
	 */
	public static void startTougaoAutoSaveToClip(Context context, TougaoDraft draft, String clipId, String tagId)
			throws JsonFormaterException {
		Intent intent = new Intent(context, TougaoAutoSaveActivity.class);
		intent.putExtra(JSON, JsonWriter.writeValue(draft));
		intent.putExtra(CLIP_ID, clipId);
		// Null ids are still put, so hasClipId and hasTagId report true even when the value is
		// null.
		intent.putExtra(TAG_ID, tagId);
		context.startActivity(intent);
	}

	/**
	 * 投稿，由用户选择栏目：自动保存的投稿页只为一个栏目，没有选择栏目，所以打开 TougaoActivity
	 */
	public static void startTougaoAutoDraft(Context context, TougaoDraft draft) throws JsonFormaterException {
		startTougaoDraft(context, draft);
	}

	/**
	 * 投稿，由用户选择栏目
	 */
	public static void startTougaoDraft(Context context, TougaoDraft draft) throws JsonFormaterException {
		Intent intent = new Intent(context, TougaoActivity.class);
		intent.putExtra(JSON, JsonWriter.writeValue(draft));
		context.startActivity(intent);
	}

	/**
	 * 发布二手：先选择出售或求购
	 */
	public static void startSecondHandDraft(Activity activity, SecondHandTougaoDraft draft, int requestCode)
			throws JsonFormaterException {
		startForResult(activity, SecondHandTougaoActivity.class, draft, requestCode);
	}

	/**
	 * 发布二手出售
	 */
	public static void startSecondHandSaleDraft(Activity activity, SecondHandTougaoDraft draft, int requestCode)
			throws JsonFormaterException {
		startForResult(activity, SecondHandSaleTougaoActivity.class, draft, requestCode);
	}

	/**
	 * 发布二手求购
	 */
	public static void startSecondHandWantDraft(Activity activity, SecondHandTougaoDraft draft, int requestCode)
			throws JsonFormaterException {
		startForResult(activity, SecondHandWantTougaoActivity.class, draft, requestCode);
	}

	/**
	 * Shared by the three second-hand starts; only the target screen differs.
	 */
	private static void startForResult(Activity activity, Class<?> cls, SecondHandTougaoDraft draft, int requestCode)
			throws JsonFormaterException {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(JSON, JsonWriter.writeValue(draft));
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getJson(Intent intent) {
		// Null when the intent carries no draft under this key.
		return intent.getStringExtra(JSON);
	}

	/**
	 * The AdminSource ordinal; AdminSource.values().length when none was given.
	 */
	public static int getSource(Intent intent) {
		// An intent without a source, e.g. one from startTougaoDraft, yields 2, which matches
		// neither constant.
		return intent.getIntExtra(SOURCE, AdminSource.values().length);
	}

	public static boolean hasClipId(Intent intent) {
		// getClipId returns null both when no id was put and when null was put, so this check is
		// how a screen tells the two apart.
		return intent.hasExtra(CLIP_ID);
	}

	public static String getClipId(Intent intent) {
		return intent.getStringExtra(CLIP_ID);
	}

	public static boolean hasTagId(Intent intent) {
		return intent.hasExtra(TAG_ID);
	}

	public static String getTagId(Intent intent) {
		return intent.getStringExtra(TAG_ID);
	}
}
