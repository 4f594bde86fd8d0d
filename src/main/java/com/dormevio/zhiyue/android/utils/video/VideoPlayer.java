package com.dormevio.zhiyue.android.utils.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * 用系统的播放器播放文章中的视频
 */
public class VideoPlayer {

	public static void startPlay(CardMetaAtom atom, Context context) {
		VideoHint hint = null;
		if (atom != null && atom.getArticle() != null) {
			ArticleContent content = atom.getArticle().getContent();
			hint = content != null ? content.getVideoHint() : null;
		}
		// A null card, article, content or hint, or a hint that reports itself invalid, ends here
		// with the "no video found" notice.
		if (hint == null || !hint.isValid()) {
			Notice.notice(context, "没有找到视频");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(hint.getVideoUrl()), "video/*");
		// NEW_TASK is needed when the given context is not an Activity, since Android refuses
		// startActivity from such a context without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Notice.notice(context, "没有可以播放视频的应用");
		}
	}
}
