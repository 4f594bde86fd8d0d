/*
 * Records microphone audio as AMR-NB into one fixed file path and tracks elapsed time. The stop
 * flag, set by startRecording and stopRecording, also makes a second start or stop a no-op. A
 * runnable on the main looper tells the listener when 60 seconds pass, but recording continues
 * until stopRecording is called. Setup failures release the recorder and report through onError.
 */
package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录制语音评论（AMR）到指定文件，最长60秒
 */
public class AudioRecorder {

	private static final String TAG = "AudioRecorder";

	/**
	 * 最长录音时间（毫秒）
	 */
	public static final long MAX_DURATION = 60 * 1000L;

	public interface Listener {
		void onError(String errorMsg);

		/**
		 * 达到最长录音时间（主线程）
		 */
		void onDurationReached();
	}

	protected final String mFileName;
	private MediaRecorder recorder;
	private Listener listener;
	private boolean stop = true;
	private long startTime;
	private long stopTime;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable durationReached = new Runnable() {
		@Override
		public void run() {
			// Does nothing if recording has already stopped.
			if (!stop && listener != null) {
				listener.onDurationReached();
			}
		}
	};

	public AudioRecorder(String fileName) {
		this.mFileName = fileName;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public String getCurFileName() {
		return mFileName;
	}

	public boolean isStop() {
		return stop;
	}

	public void startRecording() {
		if (!stop) {
			return;
		}
		File file = new File(mFileName);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, output format, encoder, output file, then
			// prepare and start. A wrong order throws IllegalStateException, caught below as a
			// RuntimeException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFileName);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			fail(e);
			return;
		} catch (RuntimeException e) {
			fail(e);
			return;
		}
		// State changes only after start succeeds, so a failed start leaves the recorder stopped.
		stop = false;
		startTime = System.currentTimeMillis();
		handler.postDelayed(durationReached, MAX_DURATION);
	}

	private void fail(Exception e) {
		Log.e(TAG, "record failed", e);
		releaseRecorder();
		stop = true;
		if (listener != null) {
			listener.onError("录音失败，请检查录音权限");
		}
	}

	public void stopRecording() {
		// Removed before the stop check, so a pending timeout is dropped even when recording has
		// already stopped.
		handler.removeCallbacks(durationReached);
		if (stop) {
			return;
		}
		stop = true;
		stopTime = System.currentTimeMillis();
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音时间太短时停止会失败，文件无效
			Log.e(TAG, "stop failed", e);
		}
		releaseRecorder();
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 已录的秒数
	 */
	public long getDuration() {
		long end = stop ? stopTime : System.currentTimeMillis();
		// Whole seconds, truncated: 2.9 s of recording gives 2. Before the first start, startTime
		// is 0 and the result is 0.
		return startTime == 0 ? 0 : Math.max(0, (end - startTime) / 1000);
	}

	/**
	 * 语音长度的显示，如 8'' 或 1'05''
	 */
	public static String formatSecond(int seconds) {
		if (seconds < 60) {
			return seconds + "''";
		}
		int sec = seconds % 60;
		// 65 seconds gives 1'05''; seconds below 10 get a leading zero.
		return seconds / 60 + "'" + (sec < 10 ? "0" : "") + sec + "''";
	}
}
