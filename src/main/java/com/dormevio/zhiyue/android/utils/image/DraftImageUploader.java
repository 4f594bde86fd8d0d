/*
 * Uploads one draft image through the model with the given rotation and wraps the model's response
 * in an ImagePostResult. The declared HttpException and DataParserException pass through
 * unchanged.
 */
package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;

import org.apache.http.HttpException;

/**
 * 上传草稿中的图片，结果的消息里是图片id（code为0时）
 */
public class DraftImageUploader {

	final ZhiyueModel zhiyueModel;

	public DraftImageUploader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public ImagePostResult upload(String filePath, int degrees) throws HttpException, DataParserException {
		return new ImagePostResult(zhiyueModel.uploadImage(filePath, degrees));
	}
}
