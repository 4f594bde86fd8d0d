package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 文章内容转成页面html，以及图片地址与本地缓存文件的对应（缓存文件名为图片地址的MD5，与取图的磁盘缓存一致）
 */
public class ArticleContentTransform {

	/**
	 * The inline styles fit images to the page width and set the text size, so the page needs no
	 * outside stylesheet.
	 */
	static final String PAGE_HEAD = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
			+ "<style>body{font-size:17px;line-height:1.6;margin:12px;color:#333;word-wrap:break-word;}"
			+ "p{margin:0 0 12px 0;}img{max-width:100%;height:auto;display:block;margin:8px auto;}"
			+ "a{color:#3c7bc4;text-decoration:none;}</style></head><body>";
	static final String PAGE_TAIL = "</body></html>";

	final File imageDir;

	public ArticleContentTransform(File imageDir) {
		this.imageDir = imageDir;
	}

	/**
	 * 文章页面的基地址：本地图片缓存目录
	 */
	public String imageUrlBase() {
		return "file://" + imageDir.getAbsolutePath() + "/";
	}

	/**
	 * 从图片地址中取出图片id
	 */
	public static String getImageId(String url) {
		if (url == null) {
			return null;
		}
		String path = url;
		// For an address made of the native base followed by "abc/def", the id is "abc", the
		// segment up to the first slash.
		String nativeBase = ZhiyueUrl.nativeImgUrl();
		String qnBase = ZhiyueUrl.qnBaseImgUrl();
		if (path.startsWith(nativeBase)) {
			path = path.substring(nativeBase.length());
			int slash = path.indexOf('/');
			return slash >= 0 ? path.substring(0, slash) : path;
		}
		if (path.startsWith(qnBase)) {
			path = path.substring(qnBase.length());
		} else if (path.startsWith("http://") || path.startsWith("https://")) {
			path = path.substring(path.lastIndexOf('/') + 1);
		}
		// Input that matches no base and is not http(s), such as a bare id, falls through here
		// with only its query removed.
		int q = path.indexOf('?');
		return q >= 0 ? path.substring(0, q) : path;
	}

	/**
	 * 图片地址：知道宽高时取该尺寸，否则取原图
	 */
	public String getImageUrl(String imageId, ImageInfo imageInfo) {
		if (imageInfo != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
			return ZhiyueUrl.genImageUrl0(imageId, imageInfo.getWidth(), imageInfo.getHeight());
		}
		return ZhiyueUrl.genImageUrl0(imageId);
	}

	public String getLocalImageFileName(String url) {
		// The file is named by the MD5 of the full address, so one image fetched at two sizes gets
		// two files.
		return new File(imageDir, MD5String.getMD5(url)).getAbsolutePath();
	}

	public String getLocalImageFileName(ImageInfo imageInfo) {
		// imageInfo must not be null. The name comes from the sized address when width and height
		// are positive, so it can differ from the one imageHtml derives from the original address.
		return getLocalImageFileName(getImageUrl(imageInfo.getImageId(), imageInfo));
	}

	/**
	 * 页面中显示的图片取原图
	 */
	String pageImageUrl(String imageId) {
		return getImageUrl(imageId, null);
	}

	/**
	 * 页面中图片元素的id：下载后本地文件地址（file://...）的MD5，用于下载完成后替换图片
	 */
	String imageElementId(String url) {
		return MD5String.getMD5("file://" + getLocalImageFileName(url));
	}

	public List<String> genRemoteImageUrls(List<ImageInfo> imageInfos) {
		List<String> urls = new ArrayList<String>();
		if (imageInfos != null) {
			for (ImageInfo info : imageInfos) {
				if (info != null && StringUtils.isNotBlank(info.getImageId())) {
					// This is the same original-size address transform records, but ids are not
					// deduplicated, so a repeated id appears more than once.
					urls.add(pageImageUrl(info.getImageId()));
				}
			}
		}
		return urls;
	}

	/**
	 * 一张图片的html：点击打开图片浏览，已下载过的直接显示本地文件
	 */
	String imageHtml(String imageId) {
		String url = pageImageUrl(imageId);
		String local = getLocalImageFileName(url);
		// Checks the disk only when the HTML is built, so a file cached afterwards is shown only
		// on a rebuild.
		String src = new File(local).exists() ? "file://" + local : url;
		return "<a href=\"" + escape(HtmlBuilder.imageLink(imageId)) + "\"><img id=\"" + imageElementId(url)
				+ "\" src=\"" + escape(src) + "\"/></a>";
	}

	/**
	 * 文字（带图）文章转成页面，页面中用到的图片地址加入imageUrls
	 */
	public String transform(ArticleContent content, List<String> imageUrls, int maxImageWidth) {
		StringBuilder sb = new StringBuilder(PAGE_HEAD);
		// Shared by paragraph images and trailing images, so each id is emitted once per page.
		Set<String> shown = new HashSet<String>();
		List<Paragraph> paragraphs = content.getParagraphs();
		if (paragraphs != null) {
			for (Paragraph p : paragraphs) {
				if (StringUtils.isNotBlank(p.getText())) {
					// Text is escaped before newlines become <br/>, so the inserted tags
					// themselves stay unescaped.
					sb.append("<p>").append(escape(p.getText()).replace("\n", "<br/>")).append("</p>");
				}
				if (p.getImages() != null && content.getType() != ArticleContent.Type.RAW_WITH_NOIMAGE) {
					for (ImageInfo info : p.getImages()) {
						appendImage(sb, info, imageUrls, shown);
					}
				}
			}
		}
		// Only RAW_WITH_IMAGE appends the content-level images after the paragraphs, and ids
		// already shown inline are skipped.
		if (content.getType() == ArticleContent.Type.RAW_WITH_IMAGE && content.getImageInfos() != null) {
			for (ImageInfo info : content.getImageInfos()) {
				appendImage(sb, info, imageUrls, shown);
			}
		}
		sb.append(PAGE_TAIL);
		return sb.toString();
	}

	private void appendImage(StringBuilder sb, ImageInfo info, List<String> imageUrls, Set<String> shown) {
		// shown.add returns false for a repeated id, which causes the skip; a blank id is dropped
		// before it is recorded.
		if (info == null || StringUtils.isBlank(info.getImageId()) || !shown.add(info.getImageId())) {
			return;
		}
		sb.append(imageHtml(info.getImageId()));
		if (imageUrls != null) {
			imageUrls.add(pageImageUrl(info.getImageId()));
		}
	}

	/**
	 * 已处理过的html正文放入页面
	 */
	public String transformHtml(ArticleContent content) {
		String body = content.getHtmlContent();
		// The body goes in without escape, so it must already be HTML; a null body gives an empty
		// page.
		return PAGE_HEAD + (body == null ? "" : body) + PAGE_TAIL;
	}

	/**
	 * Escapes &, <, > and double quote, so "a<b&\"c\"" becomes "a&lt;b&amp;&quot;c&quot;"; single
	 * quotes pass through unchanged, and null gives "".
	 */
	static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
