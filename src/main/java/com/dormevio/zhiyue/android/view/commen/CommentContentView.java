package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;

/**
 * The content of a comment row: its text (post_text, at most maxTextLine lines when that is
 * above 0), or for a voice comment (type 1) its player and length.
 */
public class CommentContentView {
	private final CommentAudioView commentAudioView;

	public CommentContentView(View view, ArticleComment comment, int maxTextLine) {
		// The player is wired up for every comment, text ones too; its views are just hidden.
		commentAudioView = new CommentAudioView(view);
		TextView text = (TextView) view.findViewById(R.id.post_text);
		View voice = view.findViewById(R.id.post_voice);
		// Type 1 is a voice comment; every other type shows as text.
		if (comment.getType() == 1) {
			if (text != null)
				text.setVisibility(View.GONE);
			if (voice != null)
				voice.setVisibility(View.VISIBLE);
			commentAudioView.setAudioLength(AudioRecorder.formatSecond(comment.getSecond()));
		} else {
			if (voice != null)
				voice.setVisibility(View.GONE);
			if (text != null) {
				text.setVisibility(View.VISIBLE);
				text.setText(comment.getText());
				// A value of 0 or less leaves the limit the TextView already had, which may come
				// from an earlier use of the row.
				if (maxTextLine > 0) {
					text.setMaxLines(maxTextLine);
				}
			}
		}
	}

	public CommentAudioView getCommentAudioView() {
		return commentAudioView;
	}
}
