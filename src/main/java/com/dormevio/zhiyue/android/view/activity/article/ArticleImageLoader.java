package com.dormevio.zhiyue.android.view.activity.article;

import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.io.File;
import java.util.List;

/**
 * Downloads an article's pictures to local files, one callback a picture, so the page can show
 * the local copies. cancelAll() drops the results of every load started before it (the page
 * asks again for the pictures it still lacks when it resumes).
 */
public class ArticleImageLoader {

	public interface Callback {
		void finished(boolean success, String originalUrl, File image);
	}

	final ZhiyueScopedImageFetcher imageFetcher;

	public ArticleImageLoader(ZhiyueScopedImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	/**
	 * Each load keeps the value this field had when it started. A callback that arrives after
	 * cancelAll has bumped it is dropped.
	 */
	private int generation;

	public void load(List<String> imageUrls, final Callback callback) {
		final int startedIn = generation;
		for (String url : imageUrls) {
			imageFetcher.loadImageToLocal(url, new ImageWorker.Download2LocalCallback() {
				@Override
				public void handle(boolean success, String url, File localFile) {
					if (startedIn == generation) {
						callback.finished(success, url, localFile);
					}
				}
			});
		}
	}

	public void cancelAll() {
		// Downloads already running go on; only their callbacks are silenced.
		generation++;
	}
}
