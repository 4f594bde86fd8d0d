package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.activity.sub.img.album.AlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets pictures for the caller: a photo from the camera (takePictureCode) or a choice from the
 * album (peekPictureCode); onActivityResult turns the answer into draft images.
 */
public class PictureDialogController {
	private final Activity activity;
	private final SystemManagers systemManagers;
	private final int takePictureCode;
	private final int peekPictureCode;
	/**
	 * Set when the camera starts and cleared once its result is read.
	 */
	private String cameraFilePath;

	public PictureDialogController(Activity activity, SystemManagers systemManagers, int takePictureCode,
			int peekPictureCode) {
		this.activity = activity;
		this.systemManagers = systemManagers;
		this.takePictureCode = takePictureCode;
		this.peekPictureCode = peekPictureCode;
	}

	/**
	 * The photo is written to a new file in the app's image folder.
	 */
	public void startCameraActivity() {
		File dir = systemManagers.getAppImageDir();
		if (!dir.exists()) {
			// The folder is made if missing before a file is named in it.
			dir.mkdirs();
		}
		// The time in the name gives each photo its own file, as camera_<millis>.jpg.
		File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		cameraFilePath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to this file, so onActivityResult looks at the file, not at
		// the returned data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, takePictureCode);
	}

	/**
	 * @param multi
	 *            more than one picture may be chosen, up to max
	 * @param selected
	 *            the pictures chosen before, shown as chosen
	 */
	public void startPhotoAlbumActivity(boolean multi, int max, List<ImageDraftImpl> selected) {
		startPhotoAlbumActivity(multi, max, 0, 0, selected);
	}

	/**
	 * Only pictures at least minHeight by minWidth pixels may be chosen.
	 */
	public void startPhotoAlbumActivity(boolean multi, int max, int minHeight, int minWidth,
			List<ImageDraftImpl> selected) {
		// In single mode 1 is passed as the limit, whatever max is.
		AlbumActivity.startForResult(activity, multi ? max : 1, minHeight, minWidth,
				selected == null ? new ArrayList<ImageDraftImpl>(0) : selected, peekPictureCode);
	}

	/**
	 * @return the pictures taken or chosen, or null for another request, a cancel or no answer
	 */
	@SuppressWarnings("unchecked")
	public List<ImageDraftImpl> onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel of either request returns null and leaves cameraFilePath as it is; the next
		// camera start replaces it.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if (requestCode == takePictureCode) {
			// No file means the camera wrote nothing.
			if (cameraFilePath == null || !new File(cameraFilePath).exists()) {
				return null;
			}
			List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>(1);
			images.add(new ImageDraftImpl(cameraFilePath, true));
			// Cleared so a repeated result does not return the same photo again.
			cameraFilePath = null;
			return images;
		}
		if (requestCode == peekPictureCode && data != null) {
			// The album answers with an id, not the list; the list is taken from ZhiyueBundle
			// under that id. The id is 0 when absent.
			long id = data.getLongExtra(AlbumActivity.IMAGES, 0);
			return (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
		}
		return null;
	}
}
