/*
 * Turns a file path into a bitmap no smaller than a requested size, then applies the rotation and
 * circular crop the query asks for. Decoding takes two passes. The first reads only the bounds,
 * calculateInSampleSize picks a power-of-two step from them, and the second decodes with that
 * step. ImageFetcher reuses decodeSampledBitmapFromFile and afterDecode after downloading, so
 * local and remote images share the same post-processing.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按需要的尺寸解码图片：本地文件、资源、流，以及旋转和圆形裁剪
 */
public class ImageResizer extends ImageWorker {

	/**
	 * 解码前得到图片原始尺寸时回调
	 */
	public interface ScalingBitmapCallback {
		void getHeightAndWidth(BitmapFactory.Options opts);
	}

	public ImageResizer(Context context) {
		super(context);
	}

	/**
	 * 加载本地图片
	 */
	public void loadLocalImage(String path, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		loadLocalImage(path, width, height, 0, imageView, callback);
	}

	public void loadLocalImage(String path, int width, int height, int rotate, ImageView imageView,
			ImageQuery.Callback callback) {
		load(new ImageQuery(path, width, height, rotate, false, imageView, callback));
	}

	@Override
	protected Bitmap processBitmap(ImageQuery query) {
		// Here the query key is used as a local file path.
		Bitmap bitmap = decodeSampledBitmapFromFile(query.key, query.width, query.height);
		return afterDecode(bitmap, query);
	}

	Bitmap afterDecode(Bitmap bitmap, ImageQuery query) {
		if (bitmap == null) {
			return null;
		}
		// Rotation comes before cropping, so the circle is cut from the rotated image.
		if (query.rotate != 0) {
			bitmap = rotateBitmap(bitmap, query.rotate);
		}
		if (query.cropped) {
			Bitmap cropped = getCroppedBitmap(bitmap);
			// If cropping yields nothing, the uncropped bitmap is kept.
			if (cropped != null) {
				bitmap = cropped;
			}
		}
		return bitmap;
	}

	/**
	 * 采样率：使解码后的图片不小于要求的尺寸的最大2的幂
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// A non-positive requested size means decoding at full size.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubles while one more halving still meets both sides. A 2000x1000 image requested at
		// 400x300 gets 2 (1000x500), since 4 would give a height of 250, below 300.
		while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		return decodeSampledBitmapFromFile(filename, reqWidth, reqHeight, null);
	}

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight,
			ScalingBitmapCallback callback) {
		if (filename == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(filename, options);
		// Non-positive bounds mean the file is missing or not decodable, so no second pass runs.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		if (callback != null) {
			callback.getHeightAndWidth(options);
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Must be reset; otherwise the second pass would again return only the size.
		options.inJustDecodeBounds = false;
		return decodeFile(filename, options);
	}

	/**
	 * 从文件流解码，文件读不了时返回null
	 */
	static Bitmap decodeFile(String filename, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(filename));
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeStream(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/**
	 * 顺时针旋转degrees度，0度时返回原图
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// createBitmap sizes the result to the rotated bounds, so 90 degrees swaps width and
		// height.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotated;
	}

	/**
	 * 裁成圆形（取中间的正方形），用于头像
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// The crop is the centred square of the shorter side: a 300x200 bitmap gives size 200,
		// left 50, top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (size <= 0) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Transparent background, then an opaque circle. SRC_IN then keeps bitmap pixels only
		// where the circle was drawn, so the corners stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
