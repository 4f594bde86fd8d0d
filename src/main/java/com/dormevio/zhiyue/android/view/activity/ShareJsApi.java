/*
 * doJsApi turns the page's arguments into an ArticleShareInfo, stores it, and opens the share
 * dialog with the app's article share targets. The hosting activity must forward its results to
 * onActivityResult. That method hands them to ShareAction together with the stored share data and
 * the three binding request codes.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * share/&lt;title&gt;/&lt;text&gt;/&lt;url&gt;[/&lt;imageUrl&gt;]: shares the page through the
 * share dialog; a share waiting for an account binding goes on when the binding comes back.
 */
public class ShareJsApi extends JsApi {
	final ZhiyueScopedImageFetcher imageFetcher;
	final ZhiyueModel model;
	final ArticleContentTransform articleContentTransform;
	final LayoutInflater inflater;
	/**
	 * Passed unchanged to ShareAction.onActivityResult with every forwarded result.
	 */
	final int requestCodeSinaBind;
	final int requestCodeQQWeiboBind;
	final int requestCodeRenrenBind;
	/**
	 * Replaced by each share call, so a forwarded result is always paired with the most recent
	 * share.
	 */
	private ShareInfo shareInfo;

	public ShareJsApi(Activity context, ZhiyueScopedImageFetcher imageFetcher, ZhiyueModel model,
			ArticleContentTransform articleContentTransform, LayoutInflater inflater, int requestCodeSinaBind,
			int requestCodeQQWeiboBind, int requestCodeRenrenBind) {
		super(context);
		this.imageFetcher = imageFetcher;
		this.model = model;
		this.articleContentTransform = articleContentTransform;
		this.inflater = inflater;
		this.requestCodeSinaBind = requestCodeSinaBind;
		this.requestCodeQQWeiboBind = requestCodeQQWeiboBind;
		this.requestCodeRenrenBind = requestCodeRenrenBind;
	}

	@Override
	protected String getName() {
		return "share";
	}

	@Override
	public void doJsApi() {
		ZhiyueApplication application = (ZhiyueApplication) context.getApplication();
		List<String> images = new ArrayList<String>(1);
		// Only a non-blank image address is added, so a share without one builds an empty image
		// list.
		String imageUrl = getParam(3);
		if (StringUtils.isNotBlank(imageUrl)) {
			images.add(imageUrl);
		}
		// Arguments the page leaves out arrive as null, because getParam returns null past the end
		// of the call.
		shareInfo = new ArticleShareInfo("", getParam(0), "", "", getParam(1), 0, getParam(2),
				ShareInfo.buildImageList(images), null, application.getBaseAppParams().appChName());
		// The dialog offers the article share targets that ShareTargetList lists for this
		// activity.
		List<ShareButton> shareButtons = new ShareTargetList(context).getArticleSahreList();
		CuttDialog.createShareToSNSDialog(application, context, inflater, "", 204, 20, 26, 20, 26, 0, shareButtons, 5,
				0, 0, 45, 3, 20, 3, shareInfo, 0);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before any share call are ignored.
		if (shareInfo != null) {
			ShareAction.onActivityResult(requestCode, resultCode, data, context, shareInfo, requestCodeSinaBind,
					requestCodeQQWeiboBind, requestCodeRenrenBind);
		}
	}
}
