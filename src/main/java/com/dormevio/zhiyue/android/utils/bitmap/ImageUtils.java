/*
 * Computes display and fetch sizes for an image from its original dimensions and a target box, and
 * renders a string as a black-and-white QR bitmap. Both size methods return an ImageDrawInfo whose
 * fetch size always equals its display size, and the layout-param overload builds on the four-int
 * version. setLayoutParamsForCropHead applies the same cover scaling directly to a decoded bitmap.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片显示尺寸的计算，以及二维码生成
 */
public class ImageUtils {

	/**
	 * imageWidth/imageHeight 是显示尺寸，imageFetcherWidth/imageFetcherHeight 是向服务器要的图片尺寸
	 */
	public static class ImageDrawInfo {
		public int imageWidth;
		public int imageHeight;
		public int imageFetcherWidth;
		public int imageFetcherHeight;
	}

	/**
	 * 宽度固定为width，高度按原图比例；原图尺寸未知时按正方形
	 */
	public static ImageDrawInfo fixWidthOptimizeDrawInfoForStart(int originalWidth, int originalHeight, int width) {
		ImageDrawInfo info = new ImageDrawInfo();
		info.imageWidth = width;
		if (originalWidth > 0 && originalHeight > 0) {
			// The long cast keeps originalHeight * width from overflowing int; e.g. 400x300 at
			// width 200 gives 300*200/400 = 150.
			info.imageHeight = (int) ((long) originalHeight * width / originalWidth);
		} else {
			// An unknown or invalid original size falls back to a square.
			info.imageHeight = width;
		}
		info.imageFetcherWidth = info.imageWidth;
		info.imageFetcherHeight = info.imageHeight;
		return info;
	}

	/**
	 * 把原图等比缩放到刚好盖满 width x height 的区域（从左上角开始裁剪）。
	 * 原图宽高都为0时返回全0，表示取原图
	 */
	public static ImageDrawInfo fixRectOptimizeDrawInfoForStart(int originalWidth, int originalHeight, int width,
			int height) {
		ImageDrawInfo info = new ImageDrawInfo();
		// A single non-positive side (e.g. 0x300 or -1x-1) falls through to the target box; only
		// exactly 0x0 returns the all-zero info.
		if (originalWidth <= 0 || originalHeight <= 0) {
			if (originalWidth == 0 && originalHeight == 0) {
				return info;
			}
			info.imageWidth = width;
			info.imageHeight = height;
		} else {
			// Cover scale: taking the larger ratio makes both sides reach at least the target,
			// e.g. 400x300 into 200x200 uses max(0.5, 0.667) and gives 267x200.
			float scale = Math.max((float) width / originalWidth, (float) height / originalHeight);
			// Clamped to 1 so a very small scale never yields a zero-sized side.
			info.imageWidth = Math.max(1, Math.round(originalWidth * scale));
			info.imageHeight = Math.max(1, Math.round(originalHeight * scale));
		}
		info.imageFetcherWidth = info.imageWidth;
		info.imageFetcherHeight = info.imageHeight;
		return info;
	}

	/**
	 * 同上，并设置布局：外框为 width x height 加内边距，图片按计算出的显示尺寸
	 */
	public static ImageDrawInfo fixRectOptimizeDrawInfoForStart(ViewGroup.LayoutParams frameLp, int paddingX,
			int paddingY, ViewGroup.LayoutParams imgLp, int originalWidth, int originalHeight, int width, int height) {
		ImageDrawInfo info = fixRectOptimizeDrawInfoForStart(originalWidth, originalHeight, width, height);
		// The all-zero "use original" result is replaced by the target box, so callers of this
		// overload always get a usable size.
		if (info.imageWidth == 0 && info.imageHeight == 0) {
			info.imageWidth = width;
			info.imageHeight = height;
			info.imageFetcherWidth = width;
			info.imageFetcherHeight = height;
		}
		if (frameLp != null) {
			// Padding is added on both sides: width 200 with paddingX 5 gives a frame 210 wide.
			frameLp.width = width + paddingX * 2;
			frameLp.height = height + paddingY * 2;
		}
		if (imgLp != null) {
			imgLp.width = info.imageWidth;
			imgLp.height = info.imageHeight;
		}
		return info;
	}

	/**
	 * 背景图铺满 frameWidth x frameHeight，多出的部分从下方和右边裁掉
	 */
	public static void setLayoutParamsForCropHead(ViewGroup.LayoutParams lp, int frameWidth, int frameHeight,
			Bitmap bitmap) {
		// An invalid bitmap leaves lp untouched; otherwise lp must be non-null.
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		float scale = Math.max((float) frameWidth / bitmap.getWidth(), (float) frameHeight / bitmap.getHeight());
		lp.width = Math.round(bitmap.getWidth() * scale);
		lp.height = Math.round(bitmap.getHeight() * scale);
	}

	/**
	 * 生成二维码图片
	 */
	public static Bitmap create2DCode(String content, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII content be encoded; margin 1 keeps a one-module quiet zone.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		// The size is read back from the matrix so the pixel array matches what the encoder
		// produced.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major index with stride w, matching the setPixels call below.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
