/*
 * Holds the data for one share action (article, shop, coupon, app and other kinds keyed by
 * shareType) and turns it into what each share channel needs: an email subject and HTML body,
 * WeChat text, length-capped shop and coupon texts, and the image to attach. Every constructor
 * chains into the fourteen-argument one. The app-share constructor then overrides imageUrl,
 * shareType, sms and email after chaining. loadCurrentShareImageInfo picks the image from
 * candiateImages, shareImageIndex, shareType and imageUrl, and asks the supplied
 * ArticleContentTransform for local file names and remote URLs. Subclasses supply the message body
 * through buildMessageBody.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareInfo {
	/**
	 * Cap on share-text characters kept in an email subject when there is no title; longer text
	 * keeps maxLen - 1 characters plus "...".
	 */
	public static final int MAX_TEXT_LENGTH_IN_EMAIL_TITLE= 20;
	public static final int SHARE_TYPE_APP = -1;
	public static final int SHARE_TYPE_TEXT = 0;
	public static final int SHARE_TYPE_ARTICLE = 1;
	public static final int SHARE_TYPE_SHOP = 2;
	public static final int SHARE_TYPE_COUPON = 3;
	public static final int SHARE_TYPE_SERVICE_PRODUCT = 4;
	public static final int SHARE_TYPE_GRAB = 5;
	public static final int SHARE_TYPE_GRAB_WIN = 6;
	public static final int SHARE_TYPE_SEVICE = 7;
	public static final int SHARE_TYPE_GRADE = 98;
	public static final int SHARE_TYPE_USER = 99;

	private static final String TAG = "ShareAction";

	/**
	 * Side length written into a candidate image whose width and height are both zero, before its
	 * URL is built.
	 */
	private static int DEFAULT_SHARE_IMAGE_SIZE = 350;

	private final String title;
	private final String shareText;
	private final String articleId;
	private final String shareUrl;
	private final String couponId;
	private final String description;
	private String articleItemId;
	private String detail;

	private String imageUrl;
	private String sharePicUrl;
	private String sms;
	private String email;
	private String appName;

	/**
	 * Position in candiateImages of the image to share. loadCurrentShareImageInfo reads it with no
	 * range check, so it must be a valid index whenever the list is non-empty.
	 */
	private final int shareImageIndex;
	private List<ImageInfo> candiateImages;
	private int shareType;
	private final Bitmap shareBitmap;


	/**
	 * 分享文章
	 */
	public ShareInfo(String detail, String title, String articleId, String shareText, int shareImageIndex, String shareUrl, List<ImageInfo> candiateImages, Bitmap shareBitmap, String appName) {
		// Article share: articleItemId and description are empty, couponId is null and shareType
		// is SHARE_TYPE_ARTICLE (1). The thirteen-argument constructor then sets sms to the empty
		// string.
		this(detail, title, articleId, "", shareText, shareImageIndex, shareUrl, candiateImages, shareBitmap, 1, "", null, appName);
	}

	public ShareInfo(String detail, String title, String articleId, String articleItemId, String shareText, int shareImageIndex, String shareUrl, List<ImageInfo> candiateImages,
			Bitmap shareBitmap, int shareType, String description, String couponId, String appName, String sms) {
		this.detail = detail;
		this.title = title;
		this.articleId = articleId;
		this.articleItemId = articleItemId;
		this.shareImageIndex = shareImageIndex;
		this.shareText = shareText;
		this.shareUrl = shareUrl;
		this.candiateImages = candiateImages;
		this.shareBitmap = shareBitmap;
		this.description = description;
		this.shareType = shareType;
		this.couponId = couponId;
		this.appName = appName;
		this.sms = sms;
	}

	public ShareInfo(String detail, String title, String articleId, String articleItemId, String shareText, int shareImageIndex, String shareUrl, List<ImageInfo> candiateImages,
			Bitmap shareBitmap, int shareType, String description, String couponId, String appName) {
		// Same as the full constructor, with sms set to the empty string.
		this(detail, title, articleId, articleItemId, shareText, shareImageIndex, shareUrl, candiateImages, shareBitmap, shareType, description, couponId, appName, "");
	}

	public ShareInfo(String shareTitle, String shareText, String imageUrl, String shareUrl, String sms, String email, String appName) {
		// App share: the candidate list is the single "qr" image, so it is never empty. shareType
		// is then forced to SHARE_TYPE_APP (-1), which makes loadCurrentShareImageInfo use
		// imageUrl as the image id.
		this("", shareTitle, "", shareText, 0, shareUrl, buildQrImageList(), null, appName);
		this.imageUrl = imageUrl;
		this.shareType = -1;
		this.sms = sms;
		this.email = email;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public static List<ImageInfo> buildQrImageList() {
		return buildSingleImageList("qr");
	}

	public static List<ImageInfo> buildImageList(List<String> imageUrls) {
		// Blank URLs are skipped, so the result can be shorter than the input. Each kept URL is
		// reduced to an image id by ArticleContentTransform.getImageId, and no size is set.
		List<ImageInfo> images = new ArrayList<ImageInfo>(imageUrls.size());
		for (String imageUrl : imageUrls) {
			if (!StringUtils.isBlank(imageUrl)) {
				ImageInfo imageInfo = new ImageInfo();
				String imageId = ArticleContentTransform.getImageId(imageUrl);
				imageInfo.setImageId(imageId);
				images.add(imageInfo);
			}
		}

		return images;
	}

	public static List<ImageInfo> buildSingleImageList(String imageId) {
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setImageId(imageId);
		List<ImageInfo> images = new ArrayList<ImageInfo>(1);
		images.add(imageInfo);
		return images;
	}

	public String getDetail() {
		return detail;
	}

	public Bitmap getShareBitmap() {
		return shareBitmap;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getShareText() {
		return shareText;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<ImageInfo> getCandiateImages() {
		return candiateImages;
	}

	public int getShareImageIndex() {
		return shareImageIndex;
	}

	public int getShareType() {
		return shareType;
	}

	public boolean isShareApp() {
		return shareType == SHARE_TYPE_APP;
	}

	public boolean isShareArticle() {
		return shareType == SHARE_TYPE_ARTICLE;
	}

	public boolean isShareShop() {
		return shareType == SHARE_TYPE_SHOP;
	}

	public boolean isShareCoupon() {
		return shareType == SHARE_TYPE_COUPON;
	}

	public abstract String buildMessageBody();

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getSharePicUrl() {
		return sharePicUrl;
	}

	public void setSharePicUrl(String sharePicUrl) {
		this.sharePicUrl = sharePicUrl;
	}

	public ShareImageInfo loadCurrentShareImageInfo(ArticleContentTransform articleContentTransform) {
		ShareImageInfo info = null;
		// No candidates means no image, returned as null; callers must handle a null result.
		if (candiateImages == null || candiateImages.isEmpty()) {
			return info;
		}

		// The index must be in range; an out-of-range value throws rather than returning null.
		ImageInfo imageInfo = candiateImages.get(getShareImageIndex());
		if (imageInfo == null) {
			return info;
		}

		// Non-app share with no explicit imageUrl uses the candidate image. A zero-by-zero image
		// gets 350x350 written into the shared ImageInfo itself, so the change persists in
		// candiateImages.
		if (!this.isShareApp() && StringUtils.isBlank(imageUrl)) {
			if (imageInfo.getWidth() == 0 && imageInfo.getHeight() == 0) {
				imageInfo.setHeight(DEFAULT_SHARE_IMAGE_SIZE);
				imageInfo.setWidth(DEFAULT_SHARE_IMAGE_SIZE);
			}

			info = new ShareImageInfo(articleContentTransform.getLocalImageFileName(imageInfo), articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo));
		} else if (this.isShareApp()) {
			// App logo
			ImageInfo appImageInfo = new ImageInfo();
			// The app logo is addressed by treating imageUrl as an image id and requesting it at a
			// fixed 200x200.
			appImageInfo.setImageId(imageUrl);
			appImageInfo.setWidth(200);
			appImageInfo.setHeight(200);

			info = new ShareImageInfo(articleContentTransform.getLocalImageFileName(appImageInfo), articleContentTransform.getImageUrl(appImageInfo.getImageId(), appImageInfo));
		} else {
			// Non-app share with an explicit imageUrl: the URL is used as-is for the remote
			// address, and only the local file name is derived from it.
			info = new ShareImageInfo(articleContentTransform.getLocalImageFileName(imageUrl), imageUrl);
		}

		return info;
	}

	public static String buildShopShareText(Context context, String shopName, String comment, String url, String appName) {
		// Formats once to measure, then shortens only the comment so the final text fits 140
		// characters. Example: a 150-character result gives cutLength 150 - 140 + 3 = 13. A
		// 50-character comment then becomes its first 36 characters plus "...", 39 characters in
		// all, so the text drops to 139. A comment of 13 characters or fewer is replaced by "..."
		// alone.
		String tempString = String.format(context.getString(R.string.shop_share_text), shopName, comment, url, appName);
		String ellipsis = "...";
		if (tempString.length() > 140) {
			int cutLength = tempString.length() - 140 + ellipsis.length();
			if (comment.length() > cutLength) {
				comment = comment.substring(0, comment.length() - cutLength - 1) + ellipsis;
			} else {
				comment = ellipsis;
			}
		}
		return String.format(context.getString(R.string.shop_share_text), shopName, comment, url, appName);
	}

	public static String buildCouponShareText(Context context, String name, String shopName, String url, String appName) {
		// Same 140-character fit as buildShopShareText, but here the shop name is the part that is
		// shortened or replaced by "...".
		String tempString = String.format(context.getString(R.string.coupon_share_text), name, shopName, url, appName);
		String ellipsis = "...";
		if (tempString.length() > 140) {
			int cutLength = tempString.length() - 140 + ellipsis.length();
			if (shopName.length() > cutLength) {
				shopName = shopName.substring(0, shopName.length() - cutLength - 1) + ellipsis;
			} else {
				shopName = ellipsis;
			}
		}
		return String.format(context.getString(R.string.coupon_share_text), name, shopName, url, appName);
	}

	/**
	 * A non-blank title is used whole. Otherwise the share text is cut to maxLen - 1 characters
	 * plus "..." when it is longer than maxLen; with maxLen 20, a 30-character text yields 19
	 * characters plus "...". A null or blank outcome becomes "".
	 */
	protected String buildEmailSubTittle(int maxLen) {
		String subTitle= null;
		if (StringUtils.isBlank(getTitle())) {
			if (getShareText() != null) {
				if (getShareText().length() > maxLen) {
					subTitle = getShareText().substring(0, maxLen - 1) + "...";
				} else {
					subTitle = getShareText();
				}
			}
		} else {
			subTitle = getTitle();
		}
		
		if (StringUtils.isBlank(subTitle)) {
			subTitle= "";
		}
		return subTitle;
	}
	
	public String buildEmailTitle() {
		String subTitle= buildEmailSubTittle(MAX_TEXT_LENGTH_IN_EMAIL_TITLE);
		// The subject is followed by the "shared from" marker carrying appName inside 【】 brackets.
		return subTitle + "【分享自" + appName + "】";
	}

	@SuppressWarnings("deprecation")
	public Spanned buildEmailBody() {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(getTitle())) {
			sb.append("<p><b>").append(getTitle()).append("</b></p>");
		}
		if (StringUtils.isNotBlank(getDetail())) {
			// 文章批注
			sb.append("<p>" + getDetail() + "</p>");
		}
		if (StringUtils.isNotBlank(getShareText())) {
			sb.append("<p>" + getShareText() + "</p>");
		}
		sb.append("<br /><p><a href=\"").append(getShareUrl()).append("\">查看原文</a></p>");
		Spanned spanned = Html.fromHtml(sb.toString());
		Log.d(TAG, spanned.toString());
		return spanned;
	}

	public String buildQQShareText() {
		return "";
	}

	public String buildWxShareText() {
		// A null share text becomes "", so callers never receive null.
		return getShareText() != null? getShareText(): "";
	}

	public String getArticleItemId() {
		return articleItemId;
	}

	public void setArticleItemId(String articleItemId) {
		this.articleItemId = articleItemId;
	}

	/**
	 * Pairs the local cache file name with the remote URL for one share image. As a non-static
	 * inner class, it is created through a ShareInfo instance.
	 */
	public class ShareImageInfo {
		public String imageLocalFileName;
		public String imageRemoteUrl;

		public ShareImageInfo(String imageLocalFileName, String imageRemoteUrl) {
			this.imageLocalFileName = imageLocalFileName;
			this.imageRemoteUrl = imageRemoteUrl;
		}
	}
}
