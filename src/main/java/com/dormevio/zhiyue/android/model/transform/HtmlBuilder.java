/*
 * Builds and parses the image-view links of article images, finds an image's position in a list,
 * and makes a javascript: URL that swaps an image's src.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * 文章页面中的图片链接：点击图片时打开 viewImg/图片id，加载完成后用脚本替换图片地址
 */
public class HtmlBuilder {

	/**
	 * 点击图片打开的链接
	 */
	public static String imageLink(String imageId) {
		return ZhiyueUrl.viewImageUrlBase() + imageId;
	}

	/**
	 * 从图片链接中取出图片id
	 */
	public static String getImageHint(String url) {
		if (url == null) {
			return null;
		}
		String base = ZhiyueUrl.viewImageUrlBase();
		// Without the base prefix the id is the last path segment: ".../p/abc?w=1" gives "abc"
		// once the query is cut below.
		String hint = url.startsWith(base) ? url.substring(base.length()) : url.substring(url.lastIndexOf('/') + 1);
		int q = hint.indexOf('?');
		if (q >= 0) {
			hint = hint.substring(0, q);
		}
		return hint;
	}

	/**
	 * 图片在列表中的位置，找不到时为0
	 */
	public static int findPos(String imageId, List<ImageInfo> images) {
		if (imageId != null && images != null) {
			for (int i = 0; i < images.size(); i++) {
				ImageInfo info = images.get(i);
				if (info != null && imageId.equals(info.getImageId())) {
					return i;
				}
			}
		}
		// An id that is not found also gives 0, the same as the first image.
		return 0;
	}

	/**
	 * 把id为elementId的图片换成url
	 */
	public static String buildchangeImageSrcScript(String elementId, String url) {
		return "javascript:(function(){var e=document.getElementById('" + jsEscape(elementId)
				+ "');if(e){e.src='" + jsEscape(url) + "';e.className='loaded';}})()";
	}

	static String jsEscape(String s) {
		if (s == null) {
			return "";
		}
		// Backslashes are doubled first so that the ones added before quotes are not doubled
		// again: a'b becomes a\'b.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
