/*
 * Holds an article body in one of two shapes, either a list of paragraphs or an html string,
 * depending on the constructor used. Alongside it are the raw text, summary, images and an
 * optional video. Both full constructors replace a null image map with an empty one, while
 * imageUrls and videoHint are set only through setters. getType maps the server's numeric article
 * type to the Type enum, and isEmpty and containsVideo derive their answers from length and the
 * video hint.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 文章内容：原文、摘要、图片及生成的 html
 */
public class ArticleContent implements Serializable {

	/**
	 * A content length of zero or below makes isEmpty return true.
	 */
	int length;
	Type type;
	String rawText;
	String summary;
	HashMap<String, ImageInfo> images; // 图片id -> 图片
	List<Paragraph> paragraphs;
	String htmlContent;
	List<ImageInfo> imageInfos;
	List<String> imageUrls;
	VideoHint videoHint;

	public ArticleContent() {
	}

	public ArticleContent(int length, Type type, String rawText, String summary, HashMap<String, ImageInfo> images,
			List<Paragraph> paragraphs, List<ImageInfo> imageInfos) {
		this.length = length;
		this.type = type;
		this.rawText = rawText;
		this.summary = summary;
		// An empty map of capacity 0, so lookups by image id need no null check after
		// construction.
		this.images = images == null ? new HashMap<String, ImageInfo>(0) : images;
		this.paragraphs = paragraphs;
		this.imageInfos = imageInfos;
	}

	public ArticleContent(int length, Type type, String rawText, String summary, HashMap<String, ImageInfo> images,
			String htmlContent, List<ImageInfo> imageInfos) {
		this.length = length;
		this.type = type;
		this.rawText = rawText;
		this.summary = summary;
		this.images = images == null ? new HashMap<String, ImageInfo>(0) : images;
		this.htmlContent = htmlContent;
		this.imageInfos = imageInfos;
	}

	/**
	 * 服务器文章类型：0 html，1 文字带图，2 纯文字；其他按 html
	 */
	public static Type getType(int articleType) {
		// For example 1 gives RAW_WITH_IMAGE and 2 gives RAW_WITH_NOIMAGE, while 0, 3 or -1 all
		// give HTML.
		switch (articleType) {
			case 1:
				return Type.RAW_WITH_IMAGE;
			case 2:
				return Type.RAW_WITH_NOIMAGE;
			default:
				return Type.HTML;
		}
	}

	public boolean isEmpty() {
		return length <= 0;
	}

	public boolean containsVideo() {
		// True only when a hint is present and it has both an image id and a video url, as
		// VideoHint.isValid checks.
		return videoHint != null && videoHint.isValid();
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getRawText() {
		return rawText;
	}

	public void setRawText(String rawText) {
		this.rawText = rawText;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public HashMap<String, ImageInfo> getImages() {
		return images;
	}

	public void setImages(HashMap<String, ImageInfo> images) {
		this.images = images;
	}

	public List<Paragraph> getParagraphs() {
		return paragraphs;
	}

	public void setParagraphs(List<Paragraph> paragraphs) {
		this.paragraphs = paragraphs;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public void setImageInfos(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public VideoHint getVideoHint() {
		return videoHint;
	}

	public void setVideoHint(VideoHint videoHint) {
		this.videoHint = videoHint;
	}

	public enum Type {

		HTML, // 服务器的html
		/**
		 * getType never returns this value; it is set only through setType or a constructor
		 * argument.
		 */
		TRANSFORMED_HTML, // 已转换好的html
		RAW_WITH_IMAGE, // 文字带图
		RAW_WITH_NOIMAGE, // 纯文字
	}
}
