/*
 * Launches the system crop screen for an image URI and asks for a square result.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * 调用系统裁剪界面，裁好的图片在返回结果的 extras 的 "data" 中
 */
public class ImageCrop {

	public static void cropImageUri(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The 1:1 aspect ratio makes a square crop scaled to outputX by outputY. return-data asks
		// for the bitmap in the result rather than in a file.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Notice.notice(activity, "没有可以裁剪图片的应用");
		}
	}
}
