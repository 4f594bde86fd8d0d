/*
 * Turns server image ids into URLs and issues plain or cropped image queries for them through the
 * inherited worker machinery. It also shows the application's own icon, cropped when possible.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;

import java.io.File;

/**
 * 按图片id取服务器上的图片（指定尺寸时取缩略图）
 */
public class ZhiyueImageFetcher extends ImageFetcher {

	public ZhiyueImageFetcher(Context context, File cacheDir) {
		super(context, cacheDir);
	}

	/**
	 * 图片id转成地址；本身已是地址的原样返回，宽高为0时取原图
	 */
	public static String imageUrl(String imageId, int width, int height) {
		if (imageId == null) {
			return null;
		}
		// Ids that isRemote accepts are returned unchanged, and width and height are ignored.
		if (isRemote(imageId)) {
			return imageId;
		}
		// A zero or negative side requests the original image instead of a thumbnail.
		if (width <= 0 || height <= 0) {
			return ZhiyueUrl.genImageUrl0(imageId);
		}
		return ZhiyueUrl.genImageUrl0(imageId, width, height);
	}

	public void loadImage(String imageId, ImageView imageView) {
		// 0x0 fetches the original image, with no callback.
		loadImage(imageId, 0, 0, imageView, null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView) {
		loadImage(imageId, width, height, imageView, null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		load(new ImageQuery(imageUrl(imageId, width, height), width, height, 0, false, imageView, callback));
	}

	/**
	 * 圆形头像
	 */
	public void loadCroppedAvatar(String imageId, int width, int height, ImageView imageView) {
		// Same URL as the plain load; only the cropped flag in the query, and so its cache key,
		// differs.
		load(new ImageQuery(imageUrl(imageId, width, height), width, height, 0, true, imageView, null));
	}

	public void loadCroppedImage(String imageId, int width, int height, ImageView imageView) {
		load(new ImageQuery(imageUrl(imageId, width, height), width, height, 0, true, imageView, null));
	}

	/**
	 * 圆形的应用图标
	 */
	public void loadCroppedAppIcon(Context app, ImageView imageView) {
		// Clears the view and cancels any pending query for it, so a late network result cannot
		// replace the icon.
		recycleImageView(imageView);
		int icon = app.getApplicationInfo().icon;
		// An icon id of 0 means there is no icon resource, so nothing is decoded.
		Bitmap bitmap = icon != 0 ? BitmapFactory.decodeResource(app.getResources(), icon) : null;
		Bitmap cropped = getCroppedBitmap(bitmap);
		if (cropped != null) {
			imageView.setImageBitmap(cropped);
		} else if (icon != 0) {
			imageView.setImageResource(icon);
		}
	}
}
