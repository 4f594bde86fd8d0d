/*
 * Shows one toggle button for each of four sharing vendors and keeps targets, a string of vendor
 * ids each followed by a comma, in step with which buttons are active. initShareController reads
 * the model's vendors, hides buttons for vendors that are missing or forbidden, and draws each
 * remaining button as active only if its id is in targets and the vendor is bound. Every change to
 * targets is reported through Callback. Tapping an unbound vendor opens a bind page;
 * bindVenderSuccess then activates that vendor and reloads the vendors from the remote source, and
 * the reload calls initShareController again.
 */
package com.dormevio.zhiyue.android.view.activity.sub;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

public class ShareController {

	Callback callback;
	/**
	 * Comma-terminated ids, for example "3,7,"; membership tests look for the id followed by a
	 * comma.
	 */
	private String targets;

	private final ZhiyueModel zhiyueModel;
	private final ImageView renrenBtn;
	private final ImageView qqBtn;
	private final ImageView tengXunWeiBoBtn;
	private final ImageView sinaWeiBoBtn;

	private Activity activity;

	public ShareController(Activity activity, ImageView sinaWeiBoBtn, ImageView tengXunWeiBoBtn,
			ImageView qqBtn, ImageView renrenBtn, ZhiyueModel zhiyueModel, String targets) {

		this.activity = activity;
		this.sinaWeiBoBtn = sinaWeiBoBtn;
		this.tengXunWeiBoBtn = tengXunWeiBoBtn;
		this.qqBtn = qqBtn;
		this.renrenBtn = renrenBtn;
		this.zhiyueModel = zhiyueModel;
		this.targets = targets;

	}

	public String getTargets() {
		return targets;
	}

	public ShareController setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Does nothing when the model has no vendors; returns this so calls can be chained.
	 */
	public ShareController initShareController() {
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null) {
			Vender vendor = vendors.getVendor(Vender.SINA_WEIBO_TAG);
			initImageView(vendor, sinaWeiBoBtn);

			vendor = vendors.getVendor(Vender.TENGXUN_WEIBO_TAG);
			initImageView(vendor, tengXunWeiBoBtn);

			vendor = vendors.getVendor(Vender.QQ_TAG);
			initImageView(vendor, qqBtn);

			vendor = vendors.getVendor(Vender.RENREN_TAG);
			initImageView(vendor, renrenBtn);
		}

		return this;
	}

	/**
	 * Adds the vendor to targets right away, then reloads vendors; the redraw after the reload
	 * sees the new binding state.
	 */
	public void bindVenderSuccess(String venderId) {
		updateTargets(venderId, true);
		updateVenders(); // 重新更新vendors
	}

	private void updateVenders() {
		InnerVenderLoader innerVenderLoader = new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE);
		Void[] params = {};
		// An AsyncTask loader is started through NBSAsyncTaskInstrumentation.execute, any other
		// loader through its own execute; both get an empty parameter array.
		if (innerVenderLoader instanceof AsyncTask) {
			NBSAsyncTaskInstrumentation.execute((AsyncTask) innerVenderLoader, params);
		} else {
			innerVenderLoader.execute(params);
		}
	}

	private void initImageView(Vender vender, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// A missing vendor or one with its SNS space forbidden hides the button, and targets stay
		// as they are.
		if (vender == null || vender.isSnsSpaceForbade()) {
			imageView.setVisibility(View.GONE);
			return;
		}

		boolean active = false;
		boolean binded = vender.isBinded();
		String venderId = vender.getId();
		String target = venderId + ",";
		// An id in targets only counts as active when the vendor is also bound.
		if (targets.contains(target) && binded) {
			active = true;
		}
		updateImageView(imageView, vender, active, binded);
		// Brings targets in line with the computed state. For example, with targets "3," and
		// vendor 3 not bound, active is false, so targets becomes "".
		updateTargets(venderId, active); // 更新targets 初始的
	}

	private void updateImageView(ImageView imageView, Vender vender, Boolean active, Boolean binded) {
		int imageResourceId = getImageResourceId(vender.getId(), active);

		imageView.setImageResource(imageResourceId);

		bindListener(imageView, vender, active, binded);
	}

	/**
	 * Changes targets only when the wanted state differs from the current one, so repeated calls
	 * never duplicate an id; the callback fires only on a real change.
	 */
	private void updateTargets(String venderId, Boolean active) {
		String target = venderId + ",";

		Boolean oldActive = targets.contains(target);
		if (active != oldActive) {
			if (active) {
				targets += (venderId + ",");
			} else {
				targets = targets.replaceAll(target, "");
			}

			if (callback != null) {
				callback.onUpdateTargets(targets); // 更新targets状态
			}
		}
	}

	/**
	 * Three tap behaviours: active turns off, bound but inactive turns on, and unbound starts
	 * binding. The state is captured when the listener is set and changes after each redraw.
	 */
	private void bindListener(ImageView imageVew, final Vender vender, boolean active, boolean binded) {
		if (active) { // 点击前为可分享状态
			imageVew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateImageView((ImageView) v, vender, false, true);

					updateTargets(vender.getId(), false);
				}
			});
		} else {
			if (binded) { // 点击前为不可分享状态
				imageVew.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateImageView((ImageView) v, vender, true, true);

						updateTargets(vender.getId(), true);
					}
				});
			} else {
				// 点击前为取消绑定状态
				imageVew.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a callback there is no request code, so tapping an unbound
						// vendor does nothing.
						if (callback != null) {
							callback.onUpdateTargets(targets); // 先把当前的targets传给callback

							InternalBrowserFactory.startForResult(activity, "绑定" + vender.getName(), vender.getUrl(),
									callback.getRequestCode(vender.getId()), vender.needCookie());
						}
					}
				});
			}
		}
	}

	/**
	 * An unknown vendor id gives -1.
	 */
	private int getImageResourceId(String venderId, boolean active) {
		int resourceId;
		if (Vender.SINA_WEIBO_TAG.equals(venderId)) {
			resourceId = active ? R.drawable.sns_sina_active__ios7 : R.drawable.sns_sina__ios7;
		} else if (Vender.TENGXUN_WEIBO_TAG.equals(venderId)) {
			resourceId = active ? R.drawable.sns_tengxun_active__ios7 : R.drawable.sns_tengxun__ios7;
		} else if (Vender.QQ_TAG.equals(venderId)) {
			resourceId = active ? R.drawable.sns_qq_active__ios7 : R.drawable.sns_qq__ios7;
		} else if (Vender.RENREN_TAG.equals(venderId)) {
			resourceId = active ? R.drawable.sns_renren_active__ios7 : R.drawable.sns_renren__ios7;
		} else {
			resourceId = -1;
		}
		return resourceId;

	}

	private class InnerVenderLoader extends VenderLoader {
		public InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType excuteType) {
			// The activity's application must be a ZhiyueApplication; its two nav flags are passed
			// to the loader.
			super(zhiyueModel, excuteType, ((ZhiyueApplication) activity.getApplication()).isNav(),
					((ZhiyueApplication) activity.getApplication()).isFixNav());
		}

		@Override
		protected void onPostExecute(Vendors voVendors) {
			super.onPostExecute(voVendors);
			/* 初始化 */
			initShareController();
		}
	}

	/**
	 * Receives each new targets string and supplies the request code used to open a vendor's bind
	 * page.
	 */
	public interface Callback {
		void onUpdateTargets(String TargetsID);

		int getRequestCode(String venderId);

	}

}
