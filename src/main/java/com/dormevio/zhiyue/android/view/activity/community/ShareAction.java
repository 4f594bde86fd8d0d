/*
 * Shows the share sheet for a ShareInfo and connects the share flow to weibo binding. The
 * constructor does all the work: it fetches the share image to a local file, then opens the
 * dialog. When a share through Sina, Tencent weibo or Renren is not completed and that account is
 * unbound, it hands the ShareInfo to the caller's callback. The caller is expected to call
 * gotoBindSns and later pass its onActivityResult through here with the same three request codes.
 * A successful bind reloads the vendor list and reopens the sheet.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.io.File;

/**
 * Opens the share sheet for a piece of share data. Without share data the app itself is shared.
 * A weibo target whose account is not bound is handed to the WeiboNotBindOnShareCallback, which
 * binds it through gotoBindSns; onActivityResult then reopens the sheet.
 */
public class ShareAction {

	/**
	 * Receives the share data and the vendor tag so the caller can start binding and share again
	 * afterwards.
	 */
	public interface WeiboNotBindOnShareCallback {
		void onNotBind(ShareInfo shareInfo, String venderId);
	}

	public ShareAction(final Activity activity, final ShareInfo shareInfo, ZhiyueScopedImageFetcher imageFetcher,
			final ZhiyueModel zhiyueModel, ArticleContentTransform articleContentTransform, LayoutInflater inflater,
			final WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
		// With no share data the app itself is shared, and no sheet is shown for content.
		if (shareInfo == null) {
			new ShareAppController(activity, 0, 0, 0).shareAppInfo();
			return;
		}

		// 分享的图片先下载到本地
		ShareInfo.ShareImageInfo imageInfo = shareInfo.loadCurrentShareImageInfo(articleContentTransform);
		// The image is fetched only when a local file name is known but that file does not exist
		// yet, and a remote URL is available.
		if (imageInfo != null && StringUtils.isNotBlank(imageInfo.imageLocalFileName)
				&& !new File(imageInfo.imageLocalFileName).exists()
				&& StringUtils.isNotBlank(imageInfo.imageRemoteUrl)) {
			imageFetcher.loadImageToLocal(imageInfo.imageRemoteUrl);
		}

		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		CuttDialog.createShareToSNSDialog(application, activity, inflater, "", 204, 20, 26, 20, 26, 0,
				new ShareTargetList(activity).getArticleSahreList(), 5, 0, 0, 45, 3, 20, 3, shareInfo, 0,
				new ShareToSNSAction.ShareActionDialogCallback() {
					@Override
					public void onBackDialogDo(boolean isShared, String platformName) {
						// This fires only when nothing was shared, a callback exists and the
						// platform is one of the three weibo-like vendors. It also needs that
						// vendor to be unbound, so a failed share on a bound account is not
						// redirected.
						if (!isShared && weiboNotBindOnShareCallback != null && isWeibo(platformName)
								&& !isBinded(zhiyueModel, platformName)) {
							weiboNotBindOnShareCallback.onNotBind(shareInfo, platformName);
						}
					}
				});
	}

	/**
	 * Renren is treated as a weibo here too, so it takes the same bind path.
	 */
	private static boolean isWeibo(String venderId) {
		return StringUtils.equals(venderId, Vender.SINA_WEIBO_TAG)
				|| StringUtils.equals(venderId, Vender.TENGXUN_WEIBO_TAG)
				|| StringUtils.equals(venderId, Vender.RENREN_TAG);
	}

	/**
	 * An absent vendor list or an unknown vendor counts as unbound.
	 */
	private static boolean isBinded(ZhiyueModel zhiyueModel, String venderId) {
		Vendors vendors = zhiyueModel.getVendors();
		Vender vender = vendors == null ? null : vendors.getVendor(venderId);
		return vender != null && vender.isBinded();
	}

	/**
	 * Opens the bind page of the account; its result comes back under the request code of that
	 * weibo.
	 */
	public static void gotoBindSns(Activity activity, String venderId, int requestCodeBindSina,
			int requestCodeBindQQWeibo, int requestCodeBindRenren) {
		ZhiyueModel zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
		Vendors vendors = zhiyueModel.getVendors();
		Vender vender = vendors == null ? null : vendors.getVendor(venderId);
		// Without vendor data there is no bind URL, so the user is told the bind failed.
		if (vender == null) {
			Notice.notice(activity, "绑定失败");
			return;
		}
		int requestCode;
		// Any vendor other than Sina or Tencent weibo falls through to the Renren request code.
		if (StringUtils.equals(venderId, Vender.SINA_WEIBO_TAG))
			requestCode = requestCodeBindSina;
		else if (StringUtils.equals(venderId, Vender.TENGXUN_WEIBO_TAG))
			requestCode = requestCodeBindQQWeibo;
		else
			requestCode = requestCodeBindRenren;
		InternalBrowserFactory.startForResult(activity, "绑定" + vender.getName(), vender.getUrl(), requestCode,
				vender.needCookie());
	}

	/**
	 * After a bind page returns: on success the accounts are reloaded and the share sheet shown
	 * again; any other result only tells the user.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
			ShareInfo shareInfo, int requestCodeBindSina, int requestCodeBindQQWeibo, int requestCodeBindRenren) {
		// Results for other request codes are ignored, so the caller can forward every result
		// here.
		if (requestCode != requestCodeBindSina && requestCode != requestCodeBindQQWeibo
				&& requestCode != requestCodeBindRenren)
			return;
		if (resultCode != Activity.RESULT_OK) {
			Notice.notice(activity, "绑定失败");
			return;
		}
		Notice.notice(activity, "绑定成功");
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		// The vendor list is reloaded from the server so the new binding shows in later isBinded
		// checks.
		NBSAsyncTaskInstrumentation.execute((AsyncTask) new VenderLoader(zhiyueModel,
				ContentProviderTemplateMethod.ExcuteType.REMOTE, application.isNav(), application.isFixNav()),
				new Void[0]);
		if (shareInfo != null) {
			// The sheet is reopened with a null callback, so a second failed share does not start
			// another bind.
			new ShareAction(activity, shareInfo, application.createScopedImageFetcher(), zhiyueModel,
					application.getArticleContentTransform(), activity.getLayoutInflater(), null);
		}
	}
}
