/*
 * Builds the holders of an inflated photo_item view. Both kinds share one fill step that looks up
 * the frame, the picture and the number views, and the number holder also gets the selection mark.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * Builds the holders of an inflated photo_item view.
 */
public class ImgFactory {

	/**
	 * Only the static factories are used; the class has no instances.
	 */
	private ImgFactory() {
	}

	public static ComImgHolder createCom(View view) {
		ComImgHolder holder = new ComImgHolder();
		fill(holder, view);
		return holder;
	}

	public static NumberHolder createNumber(View view) {
		NumberHolder holder = new NumberHolder();
		fill(holder, view);
		holder.setGridSelect(view.findViewById(R.id.photo_item_select));
		return holder;
	}

	/**
	 * Views missing from the layout come back null from findViewById and are stored as null. The
	 * casts assume the ids name an ImageView and a TextView.
	 */
	private static void fill(ComImgHolder holder, View view) {
		holder.setItem(view.findViewById(R.id.photo_item_frame));
		holder.setImg((ImageView) view.findViewById(R.id.photo_item_img));
		holder.setNumber((TextView) view.findViewById(R.id.photo_item_number));
	}
}
