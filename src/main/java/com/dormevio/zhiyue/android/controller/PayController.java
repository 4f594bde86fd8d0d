package com.dormevio.zhiyue.android.controller;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.model.meta.pay.PayInfoMeta;
import com.dormevio.zhiyue.android.model.meta.pay.PayReportRespMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * Pays one order (of the given type: goods, grab or service order): loads what is due and the
 * pay methods, asks the server for the payment of the chosen method and, once the payment left
 * the app (the pay page) or needed nothing more (the account covers it all), asks the server for
 * the result and tells the screen.
 */
public class PayController {

	/**
	 * Client-side outcomes sent with the result report; SUCCESS and FAIL are also passed to the
	 * callback as webCb.
	 */
	static final String CLIENT_RESULT_SUCCESS = "success";
	static final String CLIENT_RESULT_BACK = "back";
	static final String CLIENT_RESULT_FAIL = "fail";

	/**
	 * What is to pay: the order's amount, the part the user's account covers and the rest.
	 */
	public interface IPayInfo {
		float getOrderAmount();

		float getAccountAmount();

		float getPayAmount();
	}

	public interface PayCallback {
		void handlePayedSuccess(String webCb);

		void handlePayedFailed(String msg, String webCb);

		/**
		 * The pay method refused the payment; code is its error code.
		 */
		void handlePayedFailedFromMethod(String code, String methodId);
	}

	public interface IProgress {
		void beginLoading();

		void endLoading();
	}

	public interface LoadPayInfoCallback {
		void handle(IPayInfo iPayInfo);
	}

	public interface LoadPayMethodCallback {
		void handle(List<AppPayItem> payMethodList);
	}

	final Activity activity;
	final String orderId;
	final String type;
	final PayCallback payCallback;
	final IProgress iProgress;
	final ZhiyueModel zhiyueModel;

	/**
	 * Replaced by loadPayInfo when the server answers; pay refuses to run while this is null.
	 */
	IPayInfo iPayInfo;
	/**
	 * The method whose payment left the app; its result is asked for when the screen shows again.
	 */
	String waitingMethodId;
	/**
	 * Set while the pay request runs, so a second tap cannot send a second payment.
	 */
	boolean paying;

	public PayController(Activity activity, String orderId, String type, IPayInfo iPayInfo, PayCallback payCallback,
			IProgress iProgress) {
		this.activity = activity;
		this.orderId = orderId;
		this.type = type;
		this.iPayInfo = iPayInfo;
		this.payCallback = payCallback;
		this.iProgress = iProgress;
		this.zhiyueModel = ZhiyueApplication.getApplication().getZhiyueModel();
	}

	void beginLoading() {
		if (iProgress != null) {
			iProgress.beginLoading();
		}
	}

	void endLoading() {
		if (iProgress != null) {
			iProgress.endLoading();
		}
	}

	/**
	 * What is due for the order, from the server; the callback gets null when it could not be
	 * loaded (the reason is shown).
	 */
	public void loadPayInfo(final LoadPayInfoCallback callback) {
		new GenericAsyncTask<PayInfoMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.payPayInfo(orderId, type);
			}
		}.setCallback(new GenericAsyncTask.Callback<PayInfoMeta>() {
			@Override
			public void onBegin() {
				beginLoading();
			}

			@Override
			public void handle(Exception e, PayInfoMeta result, int count) {
				endLoading();
				if (e != null) {
					Notice.noticeException(activity, e);
				} else if (result == null || result.getCode() != 0 || result.getData() == null) {
					// A null result, a non-zero code or missing data all show the server's
					// message, or the default text when it is blank.
					Notice.notice(activity, result != null && StringUtils.isNotBlank(result.getMessage()) ? result
							.getMessage() : "获取支付信息失败");
				} else {
					// Only a successful load replaces the pay info; on failure the earlier value,
					// maybe null, stays.
					iPayInfo = result.getData();
				}
				if (callback != null) {
					// The callback gets the data only when there was no exception and the code is
					// 0; the data can still be null then.
					callback.handle(e == null && result != null && result.getCode() == 0 ? result.getData() : null);
				}
			}
		}).execute();
	}

	/**
	 * The pay methods the app offers; the callback gets null when they could not be loaded.
	 */
	public void loadPayMethods(final LoadPayMethodCallback callback) {
		new GenericAsyncTask<List<AppPayItem>>() {
			@Override
			protected void query(Result result) throws Exception {
				// LOCAL_FIRST: a cached method list is used when one is stored.
				result.result = zhiyueModel.getAppPay(ExcuteType.LOCAL_FIRST);
				result.count = result.result == null ? 0 : result.result.size();
			}
		}.setCallback(new GenericAsyncTask.Callback<List<AppPayItem>>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, List<AppPayItem> result, int count) {
				if (e != null) {
					Notice.noticeException(activity, e);
				}
				if (callback != null) {
					callback.handle(result);
				}
			}
		}).execute();
	}

	public boolean isWXAppInstalled() {
		String wxKey = ZhiyueApplication.getApplication().getWxKey();
		// Without a key no check is made, and the app counts as not installed.
		if (StringUtils.isBlank(wxKey)) {
			return false;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(activity, wxKey, true);
		return api != null && api.isWXAppInstalled();
	}

	/**
	 * Pays with the chosen method (may be blank when the account covers everything).
	 */
	public void pay(final String payMethodId) {
		// A request is already running; the tap is ignored.
		if (paying) {
			return;
		}
		if (iPayInfo == null) {
			Notice.notice(activity, "支付信息还未加载");
			return;
		}
		// Amounts are read now, so the request sends what was shown when the user tapped, even if
		// loadPayInfo replaces iPayInfo meanwhile.
		final float accountAmount = iPayInfo.getAccountAmount();
		final float payAmount = iPayInfo.getPayAmount();
		// A method is required only when something remains to pay; with payAmount 0 the account
		// covers all and a blank method is allowed.
		if (payAmount > 0 && StringUtils.isBlank(payMethodId)) {
			Notice.notice(activity, "请选择支付方式");
			return;
		}
		paying = true;
		new GenericAsyncTask<OrderPayParams>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.payPay(orderId, type, payMethodId, accountAmount, payAmount);
			}
		}.setCallback(new GenericAsyncTask.Callback<OrderPayParams>() {
			@Override
			public void onBegin() {
				beginLoading();
			}

			@Override
			public void handle(Exception e, OrderPayParams result, int count) {
				endLoading();
				// Cleared before any outcome is handled, so every failure below lets the user try
				// again.
				paying = false;
				if (e != null) {
					fail(e.getMessage() == null ? "支付失败" : e.getMessage());
				} else if (result == null) {
					fail("支付失败");
				} else if (result.getCode() != 0) {
					if (payCallback != null) {
						// The server's non-zero code is passed on as the method's error code, then
						// the general failure follows too.
						payCallback.handlePayedFailedFromMethod(String.valueOf(result.getCode()), payMethodId);
					}
					fail(StringUtils.isNotBlank(result.getMessage()) ? result.getMessage() : "支付失败");
				} else if (payAmount <= 0) {
					// Nothing leaves the app, so the result is reported at once as a client
					// success.
					reportResult(payMethodId, CLIENT_RESULT_SUCCESS);
				} else if (StringUtils.isNotBlank(result.getUrl())) {
					// Set before the pay page opens, so onResume reports the result when the user
					// comes back.
					waitingMethodId = payMethodId;
					InternalBrowserFactory.start(activity, result.getUrl(), "支付");
				} else {
					if (payCallback != null) {
						// No pay page was returned for this method; "-1" is used as its error
						// code.
						payCallback.handlePayedFailedFromMethod("-1", payMethodId);
					}
					fail("暂不支持该支付方式");
				}
			}
		}).execute();
	}

	/**
	 * Back from the pay page: the server says whether the order is paid.
	 */
	public void onResume() {
		if (waitingMethodId != null) {
			// Cleared before reporting, so a later onResume does not report the same payment
			// twice.
			String methodId = waitingMethodId;
			waitingMethodId = null;
			reportResult(methodId, CLIENT_RESULT_BACK);
		}
	}

	void reportResult(final String payMethodId, final String clientResult) {
		new GenericAsyncTask<PayReportRespMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.payReportPayResult(orderId, type, payMethodId, clientResult);
			}
		}.setCallback(new GenericAsyncTask.Callback<PayReportRespMeta>() {
			@Override
			public void onBegin() {
				beginLoading();
			}

			@Override
			public void handle(Exception e, PayReportRespMeta result, int count) {
				endLoading();
				// Only code 0 with status 1 counts as paid; anything else, even with code 0, ends
				// in fail.
				if (e == null && result != null && result.getCode() == 0 && result.getStatus() == 1) {
					if (payCallback != null) {
						payCallback.handlePayedSuccess(CLIENT_RESULT_SUCCESS);
					}
				} else if (e != null) {
					fail(e.getMessage() == null ? "支付未完成" : e.getMessage());
				} else {
					// Uses the server's message when there is one, otherwise the default text.
					fail(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage() : "支付未完成");
				}
			}
		}).execute();
	}

	void fail(String msg) {
		if (payCallback != null) {
			payCallback.handlePayedFailed(msg, CLIENT_RESULT_FAIL);
		}
	}
}
