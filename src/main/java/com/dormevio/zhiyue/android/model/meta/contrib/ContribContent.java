/*
 * Holds the displayable body of a community item, filled by both builders through the
 * three-argument constructor. ContribItem takes imageId from the first entry of imageInfos,
 * whereas CommunityCardMetaAtom takes it from the article separately, so the two need not agree
 * there.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 投稿内容：文字、首图及所有图片
 */
public class ContribContent implements Serializable {

	/**
	 * May hold full text rather than a short summary: CommunityCardMetaAtom puts the article's raw
	 * text here whenever the article has content.
	 */
	String summary;
	String imageId;
	List<ImageInfo> imageInfos;

	public ContribContent() {
	}

	public ContribContent(String summary, String imageId, List<ImageInfo> imageInfos) {
		this.summary = summary;
		this.imageId = imageId;
		this.imageInfos = imageInfos;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public void setImageInfos(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}
}
