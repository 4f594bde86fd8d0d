/*
 * Shows the about screen: a header titled "关于" plus the app name, the about text, the app version
 * and a QR code image that opens a full-size viewer when tapped. onCreate reads the base app
 * params once to decide whether this is a portal app. That flag then picks every data source that
 * follows: the share maker, the name, the about text, the version code and the model holding the
 * share text. The image fetcher is created before displayQr runs because both QR loading paths use
 * it.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.AppShareTextLoader;

public class AboutActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	private static final String TAG = "AboutActivity";

	protected ZhiyueScopedImageFetcher imageFetcher = null;

	private ImageView qrImage;

	private AppShareMaker appShareMaker;

	/**
	 * Set at most once, in onCreate, before any method that reads it. When true, data comes from
	 * the portal getters (getAppParams, getAboutText, getZhiyueModel, getVersionCode); when false,
	 * it comes from the matching base getters.
	 */
	private boolean isPortal = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		ZhiyueApplication zy = (ZhiyueApplication) getApplication();
		if (zy.getBaseAppParams().appType().equals(AppParams.AppType.PORTAL))
			isPortal = true;

		appShareMaker = isPortal ? zy.getAppShareMaker() : zy.getBaseAppShareMaker();
		
		initHeader1Btn(R.string.title_activity_about, R.drawable.ico_arrowleft);

		String appName;
		if (isPortal)
			appName = zy.getAppParams().appChName();
		else
			appName = zy.getBaseAppParams().appChName();

		setHeaderTitle("关于" + appName);

		String aboutText = isPortal ? zy.getAboutText() : zy.getBaseAboutText();
		Log.d(TAG, aboutText);
		((TextView) findViewById(R.id.about_text)).setText(aboutText);

		initSlidingMenu();

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// Must exist before displayQr below, which calls loadImage on it directly and again inside
		// the loader callback.
		imageFetcher = application.createScopedImageFetcher();

		displayVersionName();

		displayQr();
		
	}

	/**
	 * Fills two text views: a short "v " plus the formatted versionName, and a longer identity
	 * string that stays out of sight until the short one is tapped.
	 */
	private void displayVersionName() {
		String packageVersion = "";
		String packageName = "";

		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String versionName = pi.versionName;

			// For a non-portal app with package "com.x", versionName "1.2.3" and base version code
			// 45, this yields "com.x, 完整版本号：1.2.3(45)"; a portal app also has its app id appended
			// directly after the package name.
			packageName = getPackageName()
					+ (isPortal ? ((ZhiyueApplication) getApplication())
							.getAppId() : "") + ", 完整版本号：" + versionName + "("
					+ (isPortal ? ((ZhiyueApplication) getApplication())
							.getVersionCode() : ((ZhiyueApplication) getApplication())
							.getBaseVersionCode()) + ")";
			packageVersion = "v " + StringUtils.formatVersion(versionName);

		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, both strings keep their empty initial values, so the
			// two views are set to empty text.
			e.printStackTrace();
		}
		TextView tv = (TextView) findViewById(R.id.version);
		tv.setText(packageVersion);

		final TextView fullv = (TextView) findViewById(R.id.full_version);
		fullv.setText(packageName);

		// The tap only makes the full version visible; nothing in this class hides it again.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullv.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * If share text is already in the model, the QR image is loaded right away. Otherwise the
	 * share text is fetched in the background, and the QR image is loaded and the click handler
	 * attached once it arrives.
	 */
	private void displayQr() {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();

		AppShareText appShareText = isPortal ? application.getZhiyueModel().getAppShareText() : application.getBaseZhiyueModel().getAppShareText();

		qrImage = (ImageView) findViewById(R.id.logo);
		if (appShareText != null) {
			String imageUrl = appShareMaker.appInfo.appQrImage;
			imageFetcher.loadImage(imageUrl, qrImage);
			
			// Copied into a final local so the anonymous click listener can capture it and pass
			// its weibo text to the viewer.
			final AppShareText shareText = appShareText;
			
			qrImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImgViewerActivityFactory.start(AboutActivity.this, appShareMaker.appInfo.imageRemote, "0", "应用二维码", shareText.getWeibo(), true);
				}
			});
		} else {
			// The loader uses the same portal or base model that the cached share text was just
			// read from.
			AppShareTextLoader loader = new AppShareTextLoader(isPortal ? application.getZhiyueModel() : application.getBaseZhiyueModel());
			loader.setCallback(new AppShareTextLoader.Callback() {
				@Override
				public void handle(final AppShareText result) {
					// A null result leaves the QR image unloaded and without a click listener.
					if (result != null) {
						imageFetcher.loadImage(appShareMaker.appInfo.appQrImage, qrImage);
						qrImage.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ImgViewerActivityFactory.start(AboutActivity.this, appShareMaker.appInfo.imageRemote, "0", "应用二维码", result.getWeibo(), true);
							}
						});
					}
				}
			});
			loader.execute();
		}

	}
	
}
