/*
 * Lets a user type a numeric app id and either open that app's splash screen directly or preview
 * the app's info card. The preview first asks the portal apps manager for a cached AppInfo. Only
 * when that returns null does it load a BuildParam on a background task and wrap it in an AppInfo.
 * setAppInfo fills the app_info view, which can then be tapped to open the app or starred. Any
 * star toggle sets markUpdated, which finish turns into a result code for the caller.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.square.SquareItemStarClickListener.OnStarClickListener;

/**
 * 进入app
 */
public class AppEntryActivity extends FrameActivity {

	EditText inputer;
	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Set by either star callback and read only in finish, to tell the calling activity that
	 * starred state may have changed.
	 */
	private boolean markUpdated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_entry);

		application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		imageFetcher = application.createScopedImageFetcher();

		inputer = (EditText) this.findViewById(R.id.app_id_input);
		// The phone input type brings up a numeric keypad, which matches the all-digits check
		// applied to the id.
		inputer.setInputType(InputType.TYPE_CLASS_PHONE);

		Button entry = (Button) this.findViewById(R.id.enter);
		entry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String appId = inputer.getText().toString();
				// Input that is not all digits is silently ignored here, with no notice shown.
				if (StringUtils.isAllNumber(appId)) {
					SquareSplashActivityFactory.start(getActivity(), appId);
				}
			}

		});
		entry.setText("进入app");

		this.findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);
		final TextView headerTitle = (TextView) this
				.findViewById(R.id.header_title);

		headerTitle.setText("app神入口");
		initSlidingMenu();

		Button getAppInfo = (Button) findViewById(R.id.get_info);
		getAppInfo.setText("获取app信息");

		getAppInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// getCurAppId returns null for input that is not all digits, so the blank check
				// below reports letters as well as an empty field.
				final String appId = getCurAppId();

				if (StringUtils.isBlank(appId)) {
					notice("appId不能为空");
				} else {
					// Cached lookup comes first; a hit is shown at once without any background
					// work.
					AppInfo appInfos = zhiyueModel.getPortalAppsManager()
							.getAppInfo(appId);

					if (appInfos != null) {
						setAppInfo(appInfos);
					} else {
						new AsyncTask<Void, Void, BuildParam>() {

							@Override
							protected BuildParam doInBackground(Void... params) {
								BuildParam buildParam = null;

								// Any exception is swallowed and leaves buildParam null, which
								// onPostExecute then reports as a load failure.
								try {
									// LOCAL_FIRST asks the model to try its local copy before
									// anything else.
									ExcuteType lcnf = ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST;
									buildParam = application.getZhiyueModel()
											.loadBuildParam(lcnf, appId);
								} catch (Exception e) {
								}

								return buildParam;
							}

							@Override
							protected void onPostExecute(BuildParam buildParam) {
								super.onPostExecute(buildParam);

								// onPostExecute runs on the UI thread, so the result can be bound
								// straight into the views.
								if (buildParam != null) {
									AppInfo appInfo = new AppInfo(buildParam);
									AppEntryActivity.this.setAppInfo(appInfo);
								} else {
									notice("获取数据失败");
								}

							}

						}.execute();
					}
				}

			}
		});
	}

	/**
	 * Turns the field text into an id or null: "12345" is returned as is, while "12a45" gives
	 * null.
	 */
	private String getCurAppId() {
		String curInputText = inputer.getText().toString();
		String appId = StringUtils.isAllNumber(curInputText) ? curInputText
				: null;
		return appId;
	}

	private void setAppInfo(AppInfo appInfo) {
		View view = findViewById(R.id.app_info);
		Object tag = view.getTag();
		AppListAdapter.ViewHolder viewHolder;
		// The first call builds a ViewHolder and stores it in the view's tag. Later calls reuse
		// that holder and recycle the previously loaded icon before the new one is loaded.
		if (tag == null) {
			viewHolder = new AppListAdapter.ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (AppListAdapter.ViewHolder) view.getTag();
			ImageWorker.recycleImageViewChilds(view);
		}

		viewHolder.appInfo = appInfo;

		imageFetcher.loadImage(appInfo.getIcon(), 0, 0,
				viewHolder.appAvatar);
		viewHolder.appName.setText(appInfo.getName());
		viewHolder.appDesc.setText(appInfo.getDesc());

		if (appInfo.isMarked())
			viewHolder.appStar.setImageDrawable(
					StarDrawable.getActiveStarDrawble(getActivity()));
		else
			viewHolder.appStar.setImageDrawable(
					StarDrawable.getStarDrawble(getActivity()));

		viewHolder.appStar.setTag(appInfo);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the ViewHolder stored above, so the app opened is whichever AppInfo
				// was bound last.
				Object tag = v.getTag();
				AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder) tag;
				AppInfo appInfo = viewHolder.getAppInfo();
				SquareSplashActivityFactory.start(getActivity(),
						appInfo.getId());
			}
		});

		viewHolder.appStar.setOnClickListener(
				new SquareItemStarClickListener(
						new OnStarClickListener() {
							@Override
							public void onStaredListener(AppInfo appInfo) {
								// Both toggle directions count as a change, and nothing here sets
								// the flag back to false.
								markUpdated = true;
							}

							@Override
							public void onUnStaredListener(AppInfo appInfo) {
								markUpdated = true;
							}
						}, getActivity(), zhiyueModel.getPortalAppsManager()));
	}

	@Override
	public void finish() {
		// RESULT_FIRST_USER is set only when a star changed; otherwise the caller gets whatever
		// result was set before.
		if (markUpdated) {
			setResult(RESULT_FIRST_USER);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		View view = findViewById(R.id.app_info);
		// Releases icon bitmaps held by the info card's image views before the activity goes away.
		ImageWorker.recycleImageViewChilds(view);
		super.onDestroy();
	}

}
