package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

/**
 * Loads the signed-in user, and with him his SNS bindings ("vendors"), as the type says; the
 * callback gets the bindings on the main thread, null when no user could be had. The static checks
 * let a screen go on only for a signed-in, or not blocked, user.
 */
public class VenderLoader extends AsyncTask<Void, Void, Vendors> {

	static final String TAG = "VenderLoader";

	final ZhiyueModel zhiyueModel;
	final ContentProviderTemplateMethod.ExcuteType excuteType;
	final boolean navi;
	final boolean fixNav;
	Callbak callbak;

	public interface Callbak {
		void handle(Vendors vendors);
	}

	public interface AnonymousCheckCallback {
		void onNotAnonymous(Object context);

		void onAnonymous(Object context);
	}

	/**
	 * An anonymous user is sent to sign in, under the request code this returns.
	 */
	public interface AnonymousCheckCallback2 {
		void onNotAnonymous(Object context);

		int getAnonymousRequestCode(Object context);
	}

	public VenderLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType excuteType, boolean navi,
			boolean fixNav) {
		this.zhiyueModel = zhiyueModel;
		this.excuteType = excuteType;
		this.navi = navi;
		this.fixNav = fixNav;
	}

	public VenderLoader setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	@Override
	protected Vendors doInBackground(Void... params) {
		try {
			// A failed load is only logged; the bindings are then whatever the model already
			// holds, possibly null.
			zhiyueModel.queryUser(excuteType, navi, fixNav);
		} catch (Exception e) {
			Log.d(TAG, "query user failed: " + e.getMessage());
		}
		// Read from the model rather than from the load, so a user held before a failed load still
		// yields his bindings.
		return zhiyueModel.getVendors();
	}

	@Override
	protected void onPostExecute(Vendors vendors) {
		super.onPostExecute(vendors);
		if (callbak != null) {
			callbak.handle(vendors);
		}
	}

	/**
	 * Tells the callback whether a signed-in user is there. When no user is known yet, up to
	 * tries loads are made first: the first as the type says, the others from the server.
	 */
	public static void checkAnonymous(final ZhiyueModel zhiyueModel, final ContentProviderTemplateMethod.ExcuteType type,
			final int tries, final AnonymousCheckCallback callback, final Object context, final boolean navi,
			final boolean fixNav) {
		// With a user already held, or tries at 0 or below, no load is made and the answer rests
		// on the model as it is.
		if (zhiyueModel.getUser() != null || tries <= 0) {
			decide(zhiyueModel, callback, context);
			return;
		}
		new VenderLoader(zhiyueModel, type, navi, fixNav).setCallbak(new Callbak() {
			@Override
			public void handle(Vendors vendors) {
				// tries counts this load too. With tries 3 there is one load as the type says,
				// then at most two from the server.
				if (zhiyueModel.getUser() != null || tries <= 1) {
					decide(zhiyueModel, callback, context);
				} else {
					// Every later try asks the server, whatever the first type was.
					checkAnonymous(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.REMOTE, tries - 1, callback,
							context, navi, fixNav);
				}
			}
		}).execute();
	}

	/**
	 * As above, sending an anonymous user from the activity to sign in.
	 */
	public static void checkAnonymous(ZhiyueModel zhiyueModel, final Activity activity,
			final AnonymousCheckCallback2 callback, Object context, boolean navi, boolean fixNav) {
		// One try, local first: a user never loaded is read once before deciding.
		checkAnonymous(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1,
				new AnonymousCheckCallback() {
					@Override
					public void onNotAnonymous(Object context) {
						callback.onNotAnonymous(context);
					}

					@Override
					public void onAnonymous(Object context) {
						// The sign-in result comes back to the activity under the request code the
						// callback chooses.
						VipLoginActivity.startForResult(activity, callback.getAnonymousRequestCode(context));
					}
				}, context, navi, fixNav);
	}

	/**
	 * A null callback drops the answer. Whether the user is anonymous is the model's judgement,
	 * not whether getUser is null.
	 */
	static void decide(ZhiyueModel zhiyueModel, AnonymousCheckCallback callback, Object context) {
		if (callback == null) {
			return;
		}
		if (zhiyueModel.isUserAnonymous()) {
			callback.onAnonymous(context);
		} else {
			callback.onNotAnonymous(context);
		}
	}

	/**
	 * True, after telling the user, when he was barred from posting.
	 */
	public static boolean checkBlocked(User user, Context context) {
		// A null user counts as not blocked, so nothing is shown.
		if (user != null && user.isBlocked()) {
			Notice.notice(context, "您已被禁言，暂时不能发布内容");
			return true;
		}
		return false;
	}
}
