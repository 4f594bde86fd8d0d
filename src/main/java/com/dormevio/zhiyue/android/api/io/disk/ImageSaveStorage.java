/*
 * Copies an image file that is already on disk into the system gallery through MediaStore, and
 * shows the user a Notice with the outcome. It returns true only when insertImage hands back a
 * URI; a null or missing path, a null URI and a FileNotFoundException all return false.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import android.content.Context;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.utils.Notice;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把已缓存的图片保存到系统相册
 */
public class ImageSaveStorage {

	public boolean save(Context context, String srcFilename, String title) {
		File src = srcFilename == null ? null : new File(srcFilename);
		if (src == null || !src.exists()) {
			Notice.notice(context, "图片还没有下载完成");
			return false;
		}
		try {
			// The same title is used as both the image's title and its description.
			String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), src.getAbsolutePath(),
					title, title);
			if (uri == null) {
				Notice.notice(context, "保存图片失败");
				return false;
			}
			Notice.notice(context, "图片已保存到相册");
			return true;
		} catch (FileNotFoundException e) {
			Notice.notice(context, "保存图片失败");
			return false;
		}
	}
}
