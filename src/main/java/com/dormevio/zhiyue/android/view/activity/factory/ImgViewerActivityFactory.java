/*
 * Turns several kinds of image sources into one list of Image entries and starts ImgViewerActivity
 * with it and the viewing options. Each public start converts its input and hands off to the
 * private start, which writes every extra. The private start also adds FLAG_ACTIVITY_NEW_TASK when
 * the context is not an Activity. Image ids and uploaded draft paths become URLs through
 * ZhiyueUrl.genImageUrl0 at a chosen width. The getInput* readers use the same keys, with defaults
 * of 0 or false.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.ImgViewerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the full-screen image viewer on a list of images (remote URLs or local files); the
 * getInput* readers use the same keys.
 */
public class ImgViewerActivityFactory {
	/**
	 * Shared by the private start and the getInput readers, so renaming a key on one side breaks
	 * the other.
	 */
	private static final String KEY_IMAGES = "images";
	private static final String KEY_OFFSET = "offset";
	private static final String KEY_ARTICLE_ID = "article_id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SHARE_TEXT = "share_text";
	private static final String KEY_NEED_SHARE = "need_share";

	public enum ImageType {
		URL, LOCAL
	}

	/**
	 * One page of the viewer: a URL or a local file path, and for a local file its rotation.
	 */
	public static class Image implements Serializable {
		/**
		 * Image travels inside an ArrayList extra, so it is Serializable with a fixed version id.
		 */
		private static final long serialVersionUID = 1L;

		public final String img;
		public final ImageType type;
		/**
		 * Set only for local draft files; every URL entry is built with 0.
		 */
		private final int rotate;

		public Image(String img, ImageType type) {
			this(img, type, 0);
		}

		public Image(String img, ImageType type, int rotate) {
			this.img = img;
			this.type = type;
			this.rotate = rotate;
		}

		public int getRotate() {
			return rotate;
		}

		@Override
		public String toString() {
			// Prints the type, a colon, then the path or URL.
			return type + ":" + img;
		}
	}

	/**
	 * Remote images by URL.
	 */
	public static void start(Context context, List<String> imageUrls, int offset, String articleId, String title,
			String shareText, boolean needShare) {
		// imageUrls must not be null. Each string is used as a URL as it stands.
		ArrayList<Image> images = new ArrayList<Image>(imageUrls.size());
		for (String url : imageUrls) {
			images.add(new Image(url, ImageType.URL));
		}
		start(context, images, offset, articleId, title, shareText, needShare);
	}

	/**
	 * Remote images by image id, fetched at the given width.
	 */
	public static void start(Activity activity, List<String> imageIds, int offset, int width) {
		ArrayList<Image> images = new ArrayList<Image>(imageIds.size());
		for (String id : imageIds) {
			// Each id becomes a URL at the requested width.
			images.add(new Image(ZhiyueUrl.genImageUrl0(id, width, 0), ImageType.URL));
		}
		// This form never offers sharing and has no article id, title or share text.
		start(activity, images, offset, null, null, null, false);
	}

	/**
	 * Draft images: local files as they are, uploaded ones by image id at the given width (0 for the
	 * screen width).
	 */
	public static void start(Activity activity, List<ImageDraftImpl> drafts, int offset, String articleId,
			String title, String shareText, boolean needShare, int width) {
		// A width of 0 or less means the screen width; for example, 0 on a 1080-pixel-wide screen
		// fetches uploaded images at 1080.
		if (width <= 0) {
			width = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().widthPixels;
		}
		ArrayList<Image> images = new ArrayList<Image>(drafts.size());
		for (ImageDraftImpl draft : drafts) {
			// Local drafts keep their path and rotation. Uploaded drafts become URLs, with the
			// path used as the image id and rotation dropped.
			if (draft.isLocal()) {
				images.add(new Image(draft.getPath(), ImageType.LOCAL, draft.getRotate()));
			} else {
				images.add(new Image(ZhiyueUrl.genImageUrl0(draft.getPath(), width, 0), ImageType.URL));
			}
		}
		start(activity, images, offset, articleId, title, shareText, needShare);
	}

	/**
	 * The images of an article's content.
	 */
	public static void start(Activity activity, Article article, int offset, boolean needShare) {
		// Content images are always fetched at the screen width.
		int width = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().widthPixels;
		ArrayList<Image> images = new ArrayList<Image>();
		// An article without content or image infos opens the viewer with an empty list.
		if (article.getContent() != null && article.getContent().getImageInfos() != null) {
			for (ImageInfo imageInfo : article.getContent().getImageInfos()) {
				images.add(new Image(ZhiyueUrl.genImageUrl0(imageInfo.getImageId(), width, 0), ImageType.URL));
			}
		}
		// The article's share URL is passed as the share text.
		start(activity, images, offset, article.getId(), article.getTitle(), article.getShareUrl(), needShare);
	}

	/**
	 * A single remote image.
	 */
	public static void start(Activity activity, String imageUrl, String articleId, String title, String shareText,
			boolean needShare) {
		ArrayList<Image> images = new ArrayList<Image>(1);
		images.add(new Image(imageUrl, ImageType.URL));
		// The offset is 0 because the list holds one image.
		start(activity, images, 0, articleId, title, shareText, needShare);
	}

	private static void start(Context context, ArrayList<Image> images, int offset, String articleId, String title,
			String shareText, boolean needShare) {
		Intent intent = new Intent(context, ImgViewerActivity.class);
		intent.putExtra(KEY_IMAGES, images);
		intent.putExtra(KEY_OFFSET, offset);
		intent.putExtra(KEY_ARTICLE_ID, articleId);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SHARE_TEXT, shareText);
		intent.putExtra(KEY_NEED_SHARE, needShare);
		// Starting an activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The cast is unchecked because the extra comes back as a plain Serializable; it holds the
	 * ArrayList of Image written by the private start. The result is null when the extra is
	 * missing.
	 */
	@SuppressWarnings("unchecked")
	public static List<Image> getInputImageUrls(Intent intent) {
		return (List<Image>) intent.getSerializableExtra(KEY_IMAGES);
	}

	public static int getInputImageOffset(Intent intent) {
		// Defaults to the first image when no offset was written.
		return intent.getIntExtra(KEY_OFFSET, 0);
	}

	public static String getInputArticleId(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLE_ID);
	}

	public static String getInputImgTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static String getInputShareText(Intent intent) {
		return intent.getStringExtra(KEY_SHARE_TEXT);
	}

	public static boolean getNeedShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_SHARE, false);
	}
}
