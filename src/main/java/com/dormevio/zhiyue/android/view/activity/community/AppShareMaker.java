package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * What sharing the app needs: its QR code image (id, address, and the local file it is cached
 * in) and the text that goes with it.
 */
public class AppShareMaker {
	// 二维码图片的尺寸
	private static final int QR_IMAGE_SIZE = 200;

	public static class AppInfo {
		// 二维码图片 id
		public final String appQrImage;
		public final String imageRemote;
		public final String localImageFileName;

		AppInfo(String appQrImage, String imageRemote, String localImageFileName) {
			this.appQrImage = appQrImage;
			this.imageRemote = imageRemote;
			this.localImageFileName = localImageFileName;
		}
	}

	public final AppInfo appInfo;
	private final String appName;

	/**
	 * The QR image is addressed at the size ShareInfo asks for an app's image, so the file the
	 * share reads is the one cached here.
	 */
	public AppShareMaker(String appName, String appQrImage, ArticleContentTransform articleContentTransform) {
		this.appName = appName;
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setImageId(appQrImage);
		imageInfo.setWidth(QR_IMAGE_SIZE);
		imageInfo.setHeight(QR_IMAGE_SIZE);
		// The remote address and the local file name come from the same 200×200 ImageInfo, so they
		// name the same image.
		this.appInfo = new AppInfo(appQrImage, articleContentTransform.getImageUrl(appQrImage, imageInfo),
				articleContentTransform.getLocalImageFileName(imageInfo));
	}

	/**
	 * 分享应用到微博的文字，url 为空时不带下载地址
	 */
	public String getWeiboAppShareInfoText(String url) {
		// For appName "A" and url "u", this gives "推荐一个好用的应用「A」，下载地址：u".
		String text = "推荐一个好用的应用「" + appName + "」";
		if (StringUtils.isNotBlank(url))
			text += "，下载地址：" + url;
		return text;
	}
}
