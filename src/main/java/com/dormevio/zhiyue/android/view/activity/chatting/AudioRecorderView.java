/*
 * A touch listener drives recording: touching down starts it, lifting stops and posts it, and a
 * cancel stops and drops it. recorder is non-null only while recording, so start ignores a second
 * touch-down and stop does nothing when idle, which lets hide call stop(null) at any time. Each
 * recording goes to a new AMR file in audioDir, and a file that is not posted is deleted.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;

import java.io.File;
import java.io.IOException;

/**
 * The voice input bar of a chat: hold the button to record, let go to send the recording; a
 * second button goes back to the keyboard.
 */
public class AudioRecorderView {

	/**
	 * Sends a finished recording.
	 */
	public interface AudioMessagePoster {
		void post(File audio, int seconds);
	}

	// 少于一秒的录音不发送
	private static final long MIN_RECORD_MILLIS = 1000;

	final View root;
	final View switch2KeyBoard;
	final View recordButton;
	MediaRecorder recorder;
	File recording;
	long startTime;

	public AudioRecorderView(View root) {
		this.root = root;
		this.switch2KeyBoard = root.findViewById(R.id.btn_switch_to_keyboard);
		this.recordButton = root.findViewById(R.id.btn_record);
	}

	public void setSwitch2KeyBoardListener(View.OnClickListener listener) {
		switch2KeyBoard.setOnClickListener(listener);
	}

	public void show() {
		root.setVisibility(View.VISIBLE);
	}

	public void hide() {
		root.setVisibility(View.GONE);
		stop(null);
	}

	public void registRecordingEvent(final Context context, final User user, final File audioDir,
			final AudioMessagePoster poster) {
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					start(context, user, audioDir);
					return true;
				case MotionEvent.ACTION_UP:
					stop(poster);
					return true;
				case MotionEvent.ACTION_CANCEL:
					stop(null);
					return true;
				default:
					// Moves and other actions are left unhandled.
					return false;
				}
			}
		});
	}

	private void start(Context context, User user, File audioDir) {
		if (recorder != null)
			return;
		audioDir.mkdirs();
		// The file name joins the user id and the current milliseconds, for example
		// "42_123456.amr" for user 42.
		recording = new File(audioDir, user.getId() + "_" + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recording.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (IOException | RuntimeException e) {
			recorder.release();
			recorder = null;
			recording = null;
			Notice.notice(context, "无法录音");
		}
	}

	/**
	 * Ends the recording; with a poster a long enough one is sent, otherwise it is dropped.
	 */
	private void stop(AudioMessagePoster poster) {
		if (recorder == null)
			return;
		// The length is measured before stop, from the moment start succeeded.
		long length = System.currentTimeMillis() - startTime;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// If stop throws, the length becomes 0, so the file is deleted instead of sent.
			length = 0;
		}
		recorder.release();
		recorder = null;
		if (poster != null && length >= MIN_RECORD_MILLIS) {
			// Seconds are truncated: 2700 ms posts 2, and the 1000 ms minimum makes it at least 1.
			poster.post(recording, (int) (length / 1000));
		} else if (recording != null) {
			recording.delete();
		}
		recording = null;
	}
}
