/*
 * Adapter for the album list. Each row shows the album cover decoded to imgSize, the album name
 * and its image count. Views are reused through an AlbumHolder tag; each bind first frees the old
 * bitmaps, then fills the row and stores the AlbumItem in the holder. Tapping a row opens
 * PhotoActivity with that album's images, the shared selection list and the limits given to the
 * constructor.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.sub.img.photo.PhotoActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.List;

class AlbumAdapter extends BaseAdapter {

	private final Activity activity;

	/**
	 * Null until resetData is called; while null, getCount is 0 and getItem returns null.
	 */
	private List<AlbumItem> albumItems;

	/**
	 * The same list object the activity passed in, so PhotoActivity receives the live selection.
	 */
	private List<ImageDraftImpl> selectImgs;

	private final ImgSize imgSize;

	private final int REQUEST_CODE;

	private final int NEED_MAX;

	private final int NEED_MIN_WIDTH;

	private final int NEED_MIN_HEIGHT;

	private static final int VIEW_ID = R.layout.album_item;

	public AlbumAdapter(Activity activity, ImgSize imgSize,
			List<ImageDraftImpl> selectImgs, int requestCode, int needMax,
			int imgMinHeight, int imgMinWidth) {
		this.activity = activity;
		this.imgSize = imgSize;
		this.selectImgs = selectImgs;
		this.REQUEST_CODE = requestCode;
		NEED_MAX = needMax;
		NEED_MIN_HEIGHT = imgMinHeight;
		NEED_MIN_WIDTH = imgMinWidth;
	}

	public void resetData(List<AlbumItem> albumItems) {
		this.albumItems = albumItems;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (albumItems == null) ? 0 : albumItems.size();
	}

	@Override
	public Object getItem(int i) {
		return (albumItems == null) ? null : albumItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Only positions below getCount are requested, so albumItems is non-null here.
		AlbumItem albumItem = (AlbumItem) getItem(i);

		if (view == null) {
			view = createView();
		}

		// Frees the bitmaps of a reused row before a new cover is decoded into it.
		clearView(view);

		AlbumHolder viewHolder = (AlbumHolder) view.getTag();

		// The cover is decoded from its file here, during getView, and scaled down to fit imgSize.
		viewHolder.getImage().setImageBitmap(
				ImageResizer.decodeSampledBitmapFromFile(
						albumItem.getCoverImgSrc(), imgSize.getWidth(),
						imgSize.getHeight()));

		viewHolder.getText().setText(albumItem.getName());

		viewHolder.getItemCountText().setText(
				String.format(activity.getString(R.string.count_show),
						albumItem.getImgList().size()));

		// The holder keeps the item, so the click handler reads whichever album the row shows at
		// tap time.
		viewHolder.setAlbumItem(albumItem);

		bindClick(view);
		return view;
	}

	private View createView() {
		// Inflated without a parent; the holder gets the image, name and count views.
		View view = activity.getLayoutInflater().inflate(VIEW_ID, null);

		AlbumHolder viewHolder = new AlbumHolder();
		viewHolder.setImage((ImageView) view.findViewById(R.id.img));
		viewHolder.setText((TextView) view.findViewById(R.id.text));
		viewHolder.setItemCountText((TextView) view.findViewById(R.id.count_pic));

		view.setTag(viewHolder);
		return view;
	}

	private void clearView(View view) {
		// Recycles the row's child image bitmaps, then blanks the name and image so nothing from
		// the previous album shows.
		ImageWorker.recycleImageViewChilds(view);
		ImageWorker.hasRecycledImageViewChilds(view);

		AlbumHolder viewHolder = (AlbumHolder) view.getTag();
		viewHolder.getText().setText("");
		viewHolder.getImage().setImageResource(0);
	}

	private void bindClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlbumHolder viewHolder = (AlbumHolder) view.getTag();

				AlbumItem albumItem = viewHolder.getAlbumItem();

                // The album name is read back from the row's name text view and passed on as
                // PhotoActivity's last argument.
                PhotoActivity.startForResult(activity, NEED_MAX, NEED_MIN_HEIGHT, NEED_MIN_WIDTH, selectImgs, REQUEST_CODE, albumItem.getImgList(), viewHolder.getText().getText().toString());
			}
		});
	}
}
