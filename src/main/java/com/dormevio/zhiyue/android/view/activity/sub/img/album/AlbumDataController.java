package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the album screen's list: reads the device's pictures from the media store off the UI
 * thread, groups them by folder (newest pictures and folders first) and hands the albums to an
 * AlbumAdapter, whose rows open the photo screen with the current selection.
 */
class AlbumDataController {

	/**
	 * queryAlbums reads these columns by index (0 to 3). Reordering or inserting columns must be
	 * matched there.
	 */
	private static final String[] PROJECTION = {
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.WIDTH,
			MediaStore.Images.Media.HEIGHT };

	private final Activity activity;

	private final AlbumAdapter adapter;

	private AlbumQueryTask task;

	public AlbumDataController(Activity activity, List<ImageDraftImpl> selectedImages,
			int requestCode, int needMax, int imgMinHeight, int imgMinWidth) {
		this.activity = activity;
		int coverSize = activity.getResources().getDimensionPixelSize(R.dimen.album_cover_size);
		this.adapter = new AlbumAdapter(activity, new ImgSize(coverSize), selectedImages,
				requestCode, needMax, imgMinHeight, imgMinWidth);
		ListView listView = (ListView) activity.findViewById(R.id.album_list);
		listView.setAdapter(adapter);

		task = new AlbumQueryTask();
		task.execute();
	}

	/** Stops the media store query if it is still running (the screen is going away). */
	public void cancelTask() {
		if (task != null) {
			// cancel(true) may interrupt the running query. A cancelled AsyncTask does not call
			// onPostExecute.
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Runs on the background thread. Rows come newest-modified first, and the LinkedHashMap keeps
	 * albums in the order of their first picture. So the album holding the newest picture comes
	 * first, and each album's list is newest first.
	 */
	private List<AlbumItem> queryAlbums() {
		Map<String, AlbumItem> albums = new LinkedHashMap<String, AlbumItem>();
		Cursor cursor = activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor yields no albums.
		if (cursor == null) {
			return new ArrayList<AlbumItem>(0);
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Skips rows whose file no longer exists on disk.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String name = cursor.getString(1);
				// Without a bucket name the folder's name is used, or "" for a path with no
				// parent.
				if (name == null) {
					File parent = new File(path).getParentFile();
					name = parent == null ? "" : parent.getName();
				}
				ImageDraftImpl image = new ImageDraftImpl(path, true);
				image.setWidth(cursor.getInt(2));
				image.setHeight(cursor.getInt(3));
				AlbumItem album = albums.get(name);
				if (album == null) {
					album = new AlbumItem(name);
					albums.put(name, album);
				}
				album.add(image);
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<AlbumItem>(albums.values());
	}

	private class AlbumQueryTask extends AsyncTask<Void, Void, List<AlbumItem>> {

		@Override
		protected List<AlbumItem> doInBackground(Void... params) {
			try {
				return queryAlbums();
			} catch (SecurityException e) {
				// no permission to read the pictures: show no albums
				return new ArrayList<AlbumItem>(0);
			}
		}

		@Override
		protected void onPostExecute(List<AlbumItem> albumItems) {
			// Cleared first, so a later cancelTask has nothing to cancel. A finishing activity
			// gets no data.
			task = null;
			if (!activity.isFinishing()) {
				adapter.resetData(albumItems);
			}
		}
	}
}
