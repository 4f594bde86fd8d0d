package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpException;

/**
 * Voice comments: a played clip is downloaded once into the app's audio dir and played from there
 * afterwards; a recorded clip is uploaded as a comment.
 */
public class AudioProvider {

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;

	public AudioProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
	}

	/**
	 * Returns the local copy of the clip, downloading it first when there is none. A failed
	 * download leaves no partial file behind.
	 */
	public File getAudioFile(String audioId) throws HttpException {
		// The mkdirs result is not checked. If the dir is still missing, opening tmp fails and
		// surfaces as HttpException.
		File dir = systemManagers.getAppAudioDir();
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, ContentStorage.safeName(audioId));
		// An empty file counts as missing and is downloaded again.
		if (file.exists() && file.length() > 0)
			return file;

		// Bytes go to a .tmp file that is renamed in only after success, so a non-empty file under
		// the real name is a finished download.
		File tmp = new File(dir, file.getName() + ".tmp");
		boolean done = false;
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				done = zhiyueService.getAudioStream(audioId, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new HttpException("audio " + audioId + ": " + e.getMessage(), e);
		} finally {
			// Runs whenever getAudioStream did not report success, including when it or the stream
			// threw.
			if (!done)
				tmp.delete();
		}
		// Both a false from getAudioStream and a failed rename end as HttpException. Callers never
		// see an IOException.
		if (!done || !tmp.renameTo(file)) {
			tmp.delete();
			throw new HttpException("audio " + audioId + " unavailable");
		}
		return file;
	}

	public CommentBvo uploadAudioFile(String fileUrl, String type, String lenSecond, String articleId,
			String commentId, String text) throws HttpException, DataParserException {
		return zhiyueService.uploadAudio(fileUrl, type, lenSecond, articleId, commentId, text);
	}
}
