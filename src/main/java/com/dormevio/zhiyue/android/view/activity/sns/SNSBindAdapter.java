/*
 * Lists the user's social accounts from zhiyueModel.getVendors(), limited to the four kinds that
 * have a request code and are not flagged isSnsSpaceForbade. A bind button opens the account's
 * bind page for a result under its request code. An unbind button calls zhiyueModel.unbind in the
 * background. After an unbind, or after updateVendors reloads the accounts from the server, the
 * list is rebuilt from the model and the listener is told.
 */
package com.dormevio.zhiyue.android.view.activity.sns;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's accounts on Sina Weibo, Tencent Weibo, QQ and Renren, each with a button to bind it
 * (the account's bind page, its result under that account's request code) or to unbind it.
 */
public class SNSBindAdapter extends BaseAdapter {

	/**
	 * Told when a binding changed here or the accounts were reloaded.
	 */
	public interface OnBindChangedListener {
		void onBindChanged();
	}

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	final Activity activity;
	final int requestCodeBindSina;
	final int requestCodeBindTengxunWeibo;
	final int requestCodeBindQQ;
	final int requestCodeBindRenren;
	final OnBindChangedListener listener;
	/**
	 * Filtered copy of the model's vendors that the list shows; it is rebuilt on every
	 * notifyDataSetChanged.
	 */
	final List<Vender> venders = new ArrayList<Vender>();

	public SNSBindAdapter(ZhiyueApplication application, ZhiyueModel zhiyueModel, Activity activity,
			int requestCodeBindSina, int requestCodeBindTengxunWeibo, int requestCodeBindQQ,
			int requestCodeBindRenren, OnBindChangedListener listener) {
		this.application = application;
		this.zhiyueModel = zhiyueModel;
		this.activity = activity;
		this.requestCodeBindSina = requestCodeBindSina;
		this.requestCodeBindTengxunWeibo = requestCodeBindTengxunWeibo;
		this.requestCodeBindQQ = requestCodeBindQQ;
		this.requestCodeBindRenren = requestCodeBindRenren;
		this.listener = listener;
		resetVenders();
	}

	/**
	 * 只列出可以通过绑定页绑定的账号
	 */
	private void resetVenders() {
		venders.clear();
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null) {
			for (int i = 0; i < vendors.size(); i++) {
				Vender vender = vendors.get(i);
				// requestCode gives -1 for any other vendor id, so those vendors are left out; a
				// caller passing a negative request code would also drop that account.
				if (requestCode(vender.getId()) >= 0 && !vender.isSnsSpaceForbade())
					venders.add(vender);
			}
		}
	}

	private int requestCode(String venderId) {
		if (Vender.SINA_WEIBO_TAG.equals(venderId))
			return requestCodeBindSina;
		if (Vender.TENGXUN_WEIBO_TAG.equals(venderId))
			return requestCodeBindTengxunWeibo;
		if (Vender.QQ_TAG.equals(venderId))
			return requestCodeBindQQ;
		if (Vender.RENREN_TAG.equals(venderId))
			return requestCodeBindRenren;
		return -1;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt before notifying so the views read the model's current vendors.
		resetVenders();
		super.notifyDataSetChanged();
	}

	/**
	 * Reloads the accounts from the server, e.g. after a bind page returned.
	 */
	public void updateVendors() {
		VenderLoader loader = new VenderLoader(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.REMOTE,
				application.isNav(), application.isFixNav()).setCallbak(new VenderLoader.Callbak() {
			@Override
			public void handle(Vendors vendors) {
				// The loaded Vendors argument is not used here; the list is rebuilt from
				// zhiyueModel.getVendors().
				notifyDataSetChanged();
				if (listener != null)
					listener.onBindChanged();
			}
		});
		// Runs the loader through the instrumentation wrapper with no parameters.
		NBSAsyncTaskInstrumentation.execute((AsyncTask) loader, new Void[0]);
	}

	@Override
	public int getCount() {
		return venders.size();
	}

	@Override
	public Object getItem(int position) {
		return venders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.sns_bind_item, parent, false);
		final Vender vender = venders.get(position);
		((TextView) convertView.findViewById(R.id.sns_name)).setText(vender.getName());
		Button button = (Button) convertView.findViewById(R.id.sns_bind);
		// A recycled row may carry a button disabled by an earlier unbind click, so the button is
		// enabled again on each bind.
		button.setEnabled(true);
		if (vender.isBinded()) {
			button.setText(R.string.sns_unbind);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled against repeat taps; the refresh after the unbind finishes redraws
					// the row with an enabled button.
					v.setEnabled(false);
					unbind(vender);
				}
			});
		} else {
			button.setText(R.string.sns_bind);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bind page's result comes back to the activity under this account's
					// request code, e.g. requestCodeBindQQ for a QQ account; the page title is 绑定
					// followed by the account name.
					InternalBrowserFactory.startForResult(activity, "绑定" + vender.getName(), vender.getUrl(),
							requestCode(vender.getId()), vender.needCookie());
				}
			});
		}
		return convertView;
	}

	private void unbind(final Vender vender) {
		new GenericAsyncTask<Boolean>() {
			@Override
			protected void query(GenericAsyncTask<Boolean>.Result result) throws Exception {
				result.result = zhiyueModel.unbind(vender.getId(), true, application.isNav(), application.isFixNav());
			}
		}.setCallback(new GenericAsyncTask.Callback<Boolean>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, Boolean result, int count) {
				// Three outcomes: true with no error means the account is unbound and the app is
				// told the user changed; an error is shown as such; false or null gives a plain
				// failure notice.
				if (e == null && result != null && result) {
					Notice.notice(activity, "已解除绑定");
					application.onUserChanged();
				} else if (e != null) {
					Notice.noticeException(activity, e);
				} else {
					Notice.notice(activity, "解除绑定失败");
				}
				// In every case the list is rebuilt and the listener told, which also re-enables
				// the button.
				notifyDataSetChanged();
				if (listener != null)
					listener.onBindChanged();
			}
		}).execute();
	}
}
