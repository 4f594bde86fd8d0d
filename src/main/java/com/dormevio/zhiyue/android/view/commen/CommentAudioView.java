/*
 * Finds a comment row's voice controls in its layout and wraps them in an AudioView holder that
 * playback code reads through getView. setAudioLength and setTextVoiceReply fill the holder once
 * the row's comment is known.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.AudioView;

/**
 * The voice player of a comment row (its voice_field / post_voice block), with the reply text a
 * voice reply carries.
 */
public class CommentAudioView {

	public static class ViewHolder extends AudioView {
		TextView replyText;
	}

	final ViewHolder viewHolder = new ViewHolder();

	public CommentAudioView(View parent) {
		// The player block is looked up under three ids in turn and the first one found wins; if
		// none exists, root stays null.
		View root = parent.findViewById(R.id.voice_field);
		if (root == null)
			root = parent.findViewById(R.id.post_voice);
		if (root == null)
			root = parent.findViewById(R.id.audio_root);
		viewHolder.root = root;
		// The buttons are looked up from the whole row rather than from root, so they are found
		// wherever they sit in the row.
		viewHolder.playButton = (ImageView) parent.findViewById(R.id.btn_play);
		viewHolder.pauseButton = (ImageView) parent.findViewById(R.id.btn_pause);
		viewHolder.continueButton = (ImageView) parent.findViewById(R.id.btn_continue);
		viewHolder.audioSecond = (TextView) parent.findViewById(R.id.comment_length);
		viewHolder.progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);
		viewHolder.replyText = (TextView) parent.findViewById(R.id.replay_text);
		viewHolder.initDefaultAnimation(parent.getContext());
	}

	public ViewHolder getView() {
		return viewHolder;
	}

	public void setAudioLength(String length) {
		viewHolder.setAudioLength(length);
	}

	/**
	 * The text sent with a voice reply (e.g. who it answers); hidden when blank.
	 */
	public void setTextVoiceReply(String text) {
		// Rows whose layout has no replay_text view skip the reply text without failing.
		if (viewHolder.replyText == null)
			return;
		if (StringUtils.isNotBlank(text)) {
			viewHolder.replyText.setText(text);
			viewHolder.replyText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.replyText.setVisibility(View.GONE);
		}
	}
}
