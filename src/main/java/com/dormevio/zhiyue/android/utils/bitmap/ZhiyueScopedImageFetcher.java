/*
 * Adds no behavior; a separate instance has its own task list, so its cancelAll stops only this
 * screen's requests.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;

import java.io.File;

/**
 * 单个界面使用的取图对象：与应用共用内存和磁盘缓存，界面关闭时用 cancelAll 取消自己发出的请求
 */
public class ZhiyueScopedImageFetcher extends ZhiyueImageFetcher {

	public ZhiyueScopedImageFetcher(Context context, File cacheDir) {
		super(context, cacheDir);
	}
}
