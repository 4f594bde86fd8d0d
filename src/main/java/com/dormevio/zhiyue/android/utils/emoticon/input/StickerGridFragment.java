/*
 * Shows the stickers listed in a bundled raw JSON resource as a four-column grid of 64 dp images,
 * loaded through a scoped fetcher for this panel. A tapped sticker goes to the host activity when
 * it implements OnStickerClickedListener. The fetcher is created with the view, and its pending
 * requests are cancelled in onDestroyView so they do not outlive the panel.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴图面板：贴图列表随应用发布（res/raw/stickers.json），图片从服务器取；点选的贴图交给所在界面
 */
public class StickerGridFragment extends Fragment {

	private static final String TAG = "StickerGridFragment";
	static final int COLUMNS = 4;

	public interface OnStickerClickedListener {
		void onStickerClicked(Sticker sticker);
	}

	OnStickerClickedListener listener;
	ZhiyueScopedImageFetcher imageFetcher;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnStickerClickedListener) {
			listener = (OnStickerClickedListener) activity;
		}
	}

	/**
	 * Reads the whole resource in 4 KB chunks, decodes it as UTF-8 and parses a Sticker list; a
	 * null parse result or any exception yields an empty list, so the grid shows nothing instead
	 * of failing.
	 */
	List<Sticker> loadStickers() {
		InputStream in = getResources().openRawResource(R.raw.stickers);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			List<Sticker> stickers = JsonParser.getArray(new String(bos.toByteArray(), "UTF-8"), Sticker.class);
			return stickers != null ? stickers : new ArrayList<Sticker>(0);
		} catch (Exception e) {
			Log.e(TAG, "stickers unreadable", e);
			return new ArrayList<Sticker>(0);
		} finally {
			// Closing is attempted on every path, and a failure to close is ignored.
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final List<Sticker> stickers = loadStickers();
		// A new fetcher is created each time the view is created; the previous one was cancelled
		// in onDestroyView.
		imageFetcher = ((ZhiyueApplication) getActivity().getApplication()).createScopedImageFetcher();
		final int size = DensityUtil.dp2px(getActivity(), 64);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new ArrayAdapter<Sticker>(getActivity(), 0, stickers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				// Fixed 64 dp square cells; FIT_CENTER keeps each sticker's aspect ratio inside
				// its cell.
				cell.setLayoutParams(new GridView.LayoutParams(size, size));
				cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Each bind issues a request for the cell, so a reused cell gets the sticker at
				// its new position; no callback.
				imageFetcher.loadImageByUrl(ZhiyueUrl.getStickerUrl(getItem(position)), cell, null);
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The same list backs the adapter, so the position selects the tapped sticker.
					listener.onStickerClicked(stickers.get(position));
				}
			}
		});
		return grid;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (imageFetcher != null) {
			// Cancels only this panel's requests; the shared memory cache keeps what has already
			// finished.
			imageFetcher.cancelAll();
		}
	}
}
