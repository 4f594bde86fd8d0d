/*
 * Lets the user share the app through a social-network share dialog, using share text from the
 * model and the app's QR image. The constructor reads the share text from the model's cache and
 * fetches it in the background when it is absent. Sharing and bind-result handling both use the
 * cached copy if present, or fetch it first and continue in the loader callback. Activity results
 * for the three bind request codes passed in are turned back into share actions.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.AppShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.ayncio.AppShareTextLoader;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.io.File;
import java.util.List;

public class ShareAppController {
	public ShareAppController(Activity activity, int bindSina,
			int bindQQWeibo, int bindRenren) {
		this.activity = activity;
		this.bindSina = bindSina;
		this.bindQQWeibo = bindQQWeibo;
		this.bindRenren = bindRenren;

		application = (ZhiyueApplication) activity.getApplication();
		appShareMaker = application.getBaseAppShareMaker();

		// QR image id, used as the share image in every AppShareInfo built here.
		imageid = appShareMaker.appInfo.appQrImage;

		appShareText = application.getBaseZhiyueModel().getAppShareText();
		// Prefetches in the background; a null result leaves the field unset, so later calls fetch
		// again.
		if (appShareText == null) {
			AppShareTextLoader loader = new AppShareTextLoader(application.getBaseZhiyueModel())
					.setCallback(new AppShareTextLoader.Callback() {

						@Override
						public void handle(AppShareText appShareTextRet) {
							if (appShareTextRet != null)
								appShareText = appShareTextRet;
						}
					});
			Void[] vs = new Void[0];
			// Loaders that are AsyncTasks are started through the instrumentation wrapper; the
			// other branch calls execute directly.
			if (!(loader instanceof AsyncTask)) {
				loader.execute(vs);
			} else {
				NBSAsyncTaskInstrumentation.execute((AsyncTask) loader, vs);
			}

		}

	}

	/**
	 * Filled either from the model's cache or by a loader callback; null until one of them
	 * succeeds.
	 */
	AppShareText appShareText;
	Activity activity;
	int bindSina;
	int bindQQWeibo;
	int bindRenren;
	ZhiyueApplication application;
	AppShareMaker appShareMaker;
	String imageid;

	/**
	 * Only the three bind codes are handled; other results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == bindSina || requestCode == bindQQWeibo
				|| requestCode == bindRenren) {
			startShareActivity(requestCode, resultCode, data);
		}
	}

	/**
	 * Shares right away when the text is cached. Otherwise the dialog opens from the loader
	 * callback once the text arrives, and a null result shows a share-failed notice instead.
	 */
	public void shareAppInfo() {
		if (appShareText != null) {
			shareAppInfoImpl();
		} else {
			AppShareTextLoader loader = new AppShareTextLoader(application.getBaseZhiyueModel())
					.setCallback(new AppShareTextLoader.Callback() {

						@Override
						public void handle(AppShareText appShareTextRet) {
							if (appShareTextRet != null) {
								appShareText = appShareTextRet;
								shareAppInfoImpl();
							} else {
								Notice.notice(activity, "分享失败,无法获取分享数据");
							}
						}
					});
			Void[] vs = new Void[0];
			if (!(loader instanceof AsyncTask)) {
				loader.execute(vs);
			} else {
				NBSAsyncTaskInstrumentation.execute((AsyncTask) loader, vs);
			}
		}
	}

	/**
	 * Synchronized on this controller, so a direct call and a loader callback cannot run it at the
	 * same time.
	 */
	private synchronized void shareAppInfoImpl() {
		String emailTitle = null;
		String emailBody = null;
		AppShareText.Email email = appShareText
				.getEmail();
		// Without an email section, both email fields stay null and go into the share info that
		// way.
		if (email != null) {
			emailTitle = email.getTitle();
			emailBody = email.getBody();
		}

		ShareInfo shareInfo = new AppShareInfo(emailTitle,
				appShareText.getWeibo(), imageid,
				appShareText.getUrl(),
				appShareText.getSms(), emailBody,
				application.getBaseAppParams().appChName());

		ZhiyueScopedImageFetcher imageFetcher = application
				.createScopedImageFetcher();
		// Downloads the app image to local storage only when the local file is missing, so
		// repeated shares reuse it.
		if (!new File(appShareMaker.appInfo.localImageFileName)
				.exists())
			imageFetcher.loadImageToLocal(appShareMaker.appInfo.imageRemote);

		List<ShareButton> shareButtons = new ShareTargetList(activity)
				.getAppSahreList();
		CuttDialog.createShareToSNSDialog(application, activity,
				activity.getLayoutInflater(), "", 204, 20, 26, 20, 26, 0,
				shareButtons, 5, 0, 0, 45, 3, 20, 3, shareInfo, 5, null, null,
				1, false, "", "");
	}

	/**
	 * Parameters are final because the loader callback captures them when the text must be fetched
	 * first.
	 */
	private void startShareActivity(final int requestCode, final int resultCode, final Intent data) {
		if (appShareText != null) {
			// Result handling uses only the weibo text and the image, so the other text fields are
			// empty strings.
			ShareInfo shareInfo = new AppShareInfo("",
					appShareText.getWeibo(), imageid,
					"", "", "", application
							.getBaseAppParams().appChName());
			ShareAction.onActivityResult(requestCode, resultCode, data,
					activity, shareInfo, bindSina, bindQQWeibo, bindRenren);
		} else {
			AppShareTextLoader loader = new AppShareTextLoader(application.getBaseZhiyueModel())
					.setCallback(new AppShareTextLoader.Callback() {

						@Override
						public void handle(AppShareText appShareTextRet) {
							if (appShareTextRet != null) {
								appShareText = appShareTextRet;
								ShareInfo shareInfo = new AppShareInfo(
										"",
										appShareText
												.getWeibo(), imageid,
										"", "", "",
										application.getBaseAppParams()
												.appChName());
								ShareAction.onActivityResult(
										requestCode, resultCode,
										data, activity, shareInfo,
										bindSina, bindQQWeibo,
										bindRenren);
								
							} else {
								Notice.notice(activity, "分享失败,无法获取分享数据");
							}
						}
					});
			Void[] vs = new Void[0];
			if (!(loader instanceof AsyncTask)) {
				loader.execute(vs);
			} else {
				NBSAsyncTaskInstrumentation.execute((AsyncTask) loader, vs);
			}
		}
	}

}
