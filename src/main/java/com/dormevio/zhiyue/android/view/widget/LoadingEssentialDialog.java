/*
 * Makes sure the shared ZhiyueModel held by the application has a user and a non-empty list of app
 * clips, and loads whichever is missing. createDialog builds a full-screen loading dialog that
 * does not close on outside touches. checkAndLoad shows that dialog and loads clips, then the
 * user, on the calling thread; if no user results, it starts a remote VendorQueryTask, reports
 * through Callback whether clips now exist, and dismisses the dialog. asyncCheckAndLoad runs the
 * same checks and loads in a background task, with no dialog and no callback.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;

public class LoadingEssentialDialog {
	private static final String TAG = "LoadingEssentialDialog";

	public static interface Callback {
		void onLoadingFinished(boolean succcess);
	}

	public static Dialog createDialog(Context context, LayoutInflater layoutInflater) {
		Dialog dialog = new Dialog(context, R.style.order_good_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		View view = layoutInflater.inflate(R.layout.layout_dialog_loading_full_screen, null);
		Window dialogWindow = dialog.getWindow();
		// The context is cast to Activity, so callers must pass an Activity or this throws
		// ClassCastException.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		((RelativeLayout) view.findViewById(R.id.lay_root)).setMinimumHeight(d.getHeight());
		((RelativeLayout) view.findViewById(R.id.lay_root)).setMinimumWidth(d.getWidth());
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Only the width set by setLayout above is replaced, with the display's pixel width; the
		// height keeps the value setLayout gave it.
		p.width = d.getWidth() ; // 宽度为屏幕宽度
		dialogWindow.setAttributes(p);
		return dialog;
	}

	/**
	 * 异步load app中必要的数据并且更新ZhiyueModel
	 * 
	 * @param activity
	 */
	public static void asyncCheckAndLoad(final Activity activity) {
		final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		boolean queryUser = false;
		boolean queryClip = false;
		if (zhiyueModel.getUser() == null || zhiyueModel.getUserId() == null) {
			queryUser = true;
			Log.d(TAG, "no user");
		}
		// The condition amounts to "clips are null or empty"; the repeated null check changes
		// nothing.
		if (zhiyueModel.getAppClips() == null || (zhiyueModel.getAppClips() == null || zhiyueModel.getAppClips().size() == 0)) {
			queryClip = true;
			Log.d(TAG, "no appclip");
		}
		// Final copies are needed because the anonymous task below can only capture final locals.
		final boolean loadClip = queryClip;
		final boolean loadUser = queryUser;
		if (queryUser || queryClip) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (loadClip) {
							// Clips are loaded before the user, in the same order as checkAndLoad.
							new LocalAppClipLoader((ZhiyueApplication) activity.getApplication()).syncLoad();
							Log.d(TAG, "load app");
						}
						if (loadUser) {
							// LOCAL_FIRST is used here, while the blocking path uses LOCAL.
							zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
									application.isNav(),
									application.isFixNav());
							Log.d(TAG, "load user");
						}
					} catch (Exception e) {
					}
					// Any exception in either load ends the task quietly, and the caller is told
					// nothing.
					return null;
				}
			}.execute();
		}
	}


	/**
	 * Everything runs synchronously on the caller's thread, so the dialog is shown and dismissed
	 * within this one call. The callback may be null.
	 */
	public static void checkAndLoad(final Activity activity, Callback callback) {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		boolean queryUser = false;
		boolean queryClip = false;
		if (zhiyueModel.getUser() == null || zhiyueModel.getUserId() == null) {
			queryUser = true;
			Log.d(TAG, "no user");
		}
		if (zhiyueModel.getAppClips() == null || (zhiyueModel.getAppClips() == null || zhiyueModel.getAppClips().size() == 0)) {
			queryClip = true;
			Log.d(TAG, "no appclip");
		}
		if (queryUser || queryClip) {
			Dialog dialog = createDialog(activity, activity.getLayoutInflater());
			dialog.show();
			try {
				if (queryClip) {
					new LocalAppClipLoader((ZhiyueApplication) activity.getApplication()).syncLoad();
					Log.d(TAG, "load app");
				}
				if (queryUser) {
					zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL,
							application.isNav(),
							application.isFixNav());
					Log.d(TAG, "load user");
				}
				// This is a fallback when the local query left no user. The remote task's success
				// only logs, and it does not change the value passed to the callback.
				if (zhiyueModel.getUser() == null) {
					Log.d(TAG, "load user remote");
					VendorQueryTask vendorQueryTask = new VendorQueryTask(activity);
					vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
						@Override
						public void success() {
							Log.d(TAG, "load user remote success");
						}
					});
					vendorQueryTask.execute();
				} else if (zhiyueModel.getUser().isAnonymous()) {
					Log.d(TAG, "anonymous");
				} else {
					Log.d(TAG, "not anonymous");
				}

				// Success depends only on clips being non-null, so an empty list still reports
				// true.
				if (zhiyueModel.getAppClips() == null) {
					if (callback != null) {
						callback.onLoadingFinished(false);
					}
				} else {
					if (callback != null) {
						callback.onLoadingFinished(true);
					}
				}
			} catch (Exception e) {
				// A failure during either load still reports false, and execution then reaches the
				// dismiss below.
				if (callback != null) {
					callback.onLoadingFinished(false);
				}
			}
			dialog.dismiss();
		} else {
			// Nothing was missing, so true is reported at once and no dialog is shown.
			if (callback != null) {
				callback.onLoadingFinished(true);
			}
		}
	}

}
