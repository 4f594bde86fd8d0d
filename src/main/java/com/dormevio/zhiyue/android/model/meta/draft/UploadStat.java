package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Upload state of a draft. A failed upload has its own state, apart from one never started.
 */
public enum UploadStat {

	UN_PROCESS, // 未上传
	UPLOADING, // 上传中
	UPLOAD_FAILED, // 上传失败
	UPLOAD_SUCCESS, // 上传成功
}
