package com.dormevio.zhiyue.android.view.activity.article;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * What an article page's script may call as "video_play": play one of the article's videos in a
 * video player.
 */
public class HostJsScope {

	public static void play(WebView webView, String videoUrl) {
		// A blank URL does nothing.
		if (StringUtils.isBlank(videoUrl))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(videoUrl), "video/*");
		try {
			webView.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// With no such app installed the user gets a notice instead of a crash.
			Notice.notice(webView.getContext(), "没有可以播放视频的应用");
		}
	}
}
