/*
 * A comment draft carrying a recorded clip: its type, file path and duration string beside the
 * usual comment fields. isFileValid checks that the recording exists on disk and is non-empty, and
 * viewPostText gives a fixed voice label when the comment has no text.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;

/**
 * 语音评论：audioFile 为录音文件，duration 为秒数
 */
public class AudioCommentDraft extends CommentDraft {

	String audioType;
	String audioFile;
	/**
	 * Kept as the string passed in; nothing here parses it.
	 */
	String duration;

	public AudioCommentDraft() {
	}

	public AudioCommentDraft(long post_time, String articleId, String commentId, String postText, String audioType,
			String audioFile, String duration, UploadStat uploadStat, String commentType) {
		super(post_time, articleId, commentId, postText, uploadStat, commentType);
		this.audioType = audioType;
		this.audioFile = audioFile;
		this.duration = duration;
	}

	public boolean isFileValid() {
		// A blank path, a missing file, a directory or a zero-byte file all count as invalid.
		if (StringUtils.isBlank(audioFile))
			return false;
		File file = new File(audioFile);
		return file.isFile() && file.length() > 0;
	}

	@Override
	public String viewPostText() {
		// Blank text shows the fixed voice label instead of the empty or blank text the base
		// method would return.
		return StringUtils.isBlank(postText) ? "[语音]" : postText;
	}

	public String getAudioType() {
		return audioType;
	}

	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
