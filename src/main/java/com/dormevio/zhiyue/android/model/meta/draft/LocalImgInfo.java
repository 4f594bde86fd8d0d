/*
 * Describes one picked image for a draft: path is a file path when local is true and an uploaded
 * image id when false, beside width, height and a rotation angle. Every field is plain and
 * defaults to null, false or 0; width and height stay 0 unless set, as they also are for ImageInfo
 * entries built from bare ids in ContribItem.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.io.Serializable;

/**
 * 选中的图片：本地文件路径，或已上传图片的编号
 */
public class LocalImgInfo implements Serializable {

	String path;
	boolean local;
	int width;
	int height;
	int rotate; // 旋转角度

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
}
