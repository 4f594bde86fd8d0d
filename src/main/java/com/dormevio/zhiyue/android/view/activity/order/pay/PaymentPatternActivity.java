/*
 * Payment method screen for a grab order, built on PayFrameActivity. onCreate takes the order id
 * from the serialized ArticleMeta and passes it to init as the grab order type, with an optional
 * PayInfoDataMeta. The base class then reports outcomes through payedSuccess, payedFailed and
 * payedFailedFromMethod. When isDataStatistic is set, these also log to the application-wide
 * statistics object. showPayResult replaces the payment panel with a result panel. After a
 * success, "view details" opens PaymentDetailActivity for a result, passing the wallet amount
 * cached by initPayInfo. When that result returns, this screen finishes, and finish always reports
 * RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.controller.PayController;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.model.meta.pay.PayInfoDataMeta;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.pay.PayFrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class PaymentPatternActivity extends PayFrameActivity {
	private static final String GRAB_ID = "grabId";
	private static final String IS_DATASTATISTIC = "isDataStatistic";
	private static final String GRAB_META = "grabMeta";
	private static final String PAY_INFO_DATA = "payInfoData";
	private TextView header_title;
	/**
	 * Taken from the grab meta in onCreate. Used as the order id for init, the statistics good id
	 * and the details lookup.
	 */
	private String grabId;
	private boolean isDataStatistic;
	private ViewGroup lay_pay_info;
	private ViewGroup lay_result;
	private ImageView image_result_icon;
	private TextView text_reason;
	private TextView text_result;
	private ViewGroup lay_btn_double;
	private TextView btn_right;
	private TextView btn_left;
	private TextView btn_single;
	/**
	 * Request code used to open PaymentDetailActivity. A result with this code closes this screen.
	 */
	private static final int REQUESTCODE_PAYDETAIL = 10;
	/**
	 * Starts at 0 and is replaced by initPayInfo whenever a non-null pay info arrives.
	 */
	Float accountAmount=0.0f;

	public static void start(Activity activity, ArticleMeta grabMeta,
			boolean isDataStatistic) {
		// Launches without pre-filled pay info; null goes into the extras.
		start(activity, grabMeta, isDataStatistic,null);
	}

	public static void start(Activity activity, ArticleMeta grabMeta,
			boolean isDataStatistic, PayInfoDataMeta payInfoDataMeta) {
		Intent intent = new Intent(activity, PaymentPatternActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(GRAB_META, grabMeta);
		bundle.putBoolean(IS_DATASTATISTIC, isDataStatistic);
		bundle.putSerializable(PAY_INFO_DATA,payInfoDataMeta);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Puts no PAY_INFO_DATA in the extras, so onCreate reads it as null.
	 */
	public static void startForResult(Activity activity,
			ArticleMeta grabMeta, boolean isDataStatistic, int requestCode) {
		Intent intent = new Intent(activity, PaymentPatternActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(GRAB_META, grabMeta);
		bundle.putBoolean(IS_DATASTATISTIC, isDataStatistic);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_pattern);
		initSlidingMenu(false);
		isDataStatistic = getIntent().getBooleanExtra(IS_DATASTATISTIC, false);
		final ArticleMeta grabMeta = (ArticleMeta) getIntent()
				.getSerializableExtra(GRAB_META);
		PayInfoDataMeta payInfoDataMeta= (PayInfoDataMeta) getIntent().getSerializableExtra(PAY_INFO_DATA);
        // grabMeta must be present, because its id is dereferenced here before anything else runs.
        grabId = grabMeta.getId();
		initHeader();

		// Both panels are bound before init so that showPayResult and the retry button can toggle
		// them.
		lay_result = ((ViewGroup) findViewById(R.id.lay_result));
		lay_pay_info = ((ViewGroup) findViewById(R.id.ll_pi_body));
		// The order type is passed as the enum's ordinal converted to a string.
		init(grabId, String.valueOf(OrderPayParams.OrderType.GRAB_ORDER.ordinal()),payInfoDataMeta);
	}

	private void initHeader() {
		header_title = ((TextView) findViewById(R.id.header_title));
		header_title.setText(R.string.payment_type);
		findViewById(R.id.btn_header_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						finish();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	/**
	 * Tells the base class whether this payment should be counted for statistics, using the flag
	 * from the intent.
	 */
	@Override
	protected boolean staticPayOperation() {
		return isDataStatistic;
	};

	@Override
	protected void payedFailedFromMethod(String errCode, String methodId) {
		super.payedFailedFromMethod(errCode, methodId);
		// Only method ids "101" and "102" are logged here; any other id gets only the base
		// handling. For grabId "42" the shared goodId becomes ";42" before the pay log is written.
		if (StringUtils.equals("101", methodId)) {
			ZhiyueApplication.instance.getDataStatistic().goodId = ";" + grabId;
			StatisticalUtil.collectPayLog(
					"1",
					"101",
					errCode,
					ZhiyueApplication.instance.getDataStatistic().goodId);
		} else if (StringUtils.equals("102", methodId)) {
			ZhiyueApplication.instance.getDataStatistic().goodId = ";" + grabId;
			StatisticalUtil.collectPayLog(
					"1",
					"102",
					errCode,
					ZhiyueApplication.instance.getDataStatistic().goodId);
		}
	}

	@Override
	protected void payedFailed(String errMsg, String webCb) {
		// Writes action id "15" into the shared statistics object before reporting the entrance
		// event. This happens only when the launch asked for statistics.
		if (isDataStatistic) {
			ZhiyueApplication.instance.getDataStatistic().actionId = "15";
			StatisticalUtil.collectGoodsEntrance(
					"1",
					ZhiyueApplication.instance.getDataStatistic().serialNum,
					ZhiyueApplication.instance.getDataStatistic().entranceId,
					ZhiyueApplication.instance.getDataStatistic().goodId,
					ZhiyueApplication.instance.getDataStatistic().actionId);
		}
		showPayResult(false, errMsg);
	}

	@Override
	protected void payedSuccess(String webCb) {
		if (isDataStatistic) {
			// Same reporting as payedFailed, but with action id "14".
			ZhiyueApplication.instance.getDataStatistic().actionId = "14";
			StatisticalUtil.collectGoodsEntrance(
					"1",
					ZhiyueApplication.instance.getDataStatistic().serialNum,
					ZhiyueApplication.instance.getDataStatistic().entranceId,
					ZhiyueApplication.instance.getDataStatistic().goodId,
					ZhiyueApplication.instance.getDataStatistic().actionId);
		}
		showPayResult(true, "");
	}

	/**
	 * Hides the payment panel and shows the result panel. The success and failure branches each
	 * set their own buttons and listeners, so repeated calls replace the earlier listeners.
	 */
	private void showPayResult(boolean isSucceed, String errMsg) {
		lay_pay_info.setVisibility(View.GONE);
		lay_result.setVisibility(View.VISIBLE);
		// The result views are looked up on every call rather than in onCreate.
		image_result_icon = ((ImageView) findViewById(R.id.image_result_icon));
		text_reason = ((TextView) findViewById(R.id.text_reason));
		text_result = ((TextView) findViewById(R.id.text_result));
		lay_btn_double = ((ViewGroup) findViewById(R.id.lay_btn_double));
		btn_right = ((TextView) findViewById(R.id.btn_right));
		btn_left = ((TextView) findViewById(R.id.btn_left));
		btn_single = ((TextView) findViewById(R.id.btn_single));
		if (isSucceed) {// 支付成功
			header_title.setText("支付成功");
			image_result_icon.setImageResource(R.drawable.qs_ok);
			text_result.setText("付款成功!");
			text_reason.setText("等待活动审核(1个工作日)");
			lay_btn_double.setVisibility(View.VISIBLE);
			btn_single.setVisibility(View.GONE);
			btn_left.setText("查看详情");
			btn_right.setText("返回广场");
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Loads the full article for grabId with the base progress indicator. An
					// exception shows its message, a null article shows an unknown-error notice,
					// and otherwise the detail screen opens.
					new ArticleJumper(getActivity()).loadGrabArticle(grabId,
							new GenericAsyncTask.Callback<Article>() {

								@Override
								public void onBegin() {
									if (iProgress != null) {
										iProgress.beginLoading();
									}
								}

								@Override
								public void handle(Exception e,
										Article result, int newCount) {
									if (iProgress != null) {
										iProgress.endLoading();
									}
									if (e != null) {
										notice(e.getMessage());
									} else if (result != null) {
										PaymentDetailActivity.startForResult(getActivity(), result,accountAmount,REQUESTCODE_PAYDETAIL);
									} else {
										notice(R.string.error_unknown);
									}
								}
							});
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			// Closes this screen, which through finish also sets RESULT_OK.
			btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {// 支付失败
			header_title.setText("支付失败");
			image_result_icon.setImageResource(R.drawable.qs_no);
			text_result.setText("啊哦，付款失败了!");
			// A blank error message hides the reason line instead of showing an empty one.
			if (StringUtils.isBlank(errMsg)) {
				text_reason.setVisibility(View.GONE);
			} else {
				text_reason.setVisibility(View.VISIBLE);
				text_reason.setText(errMsg);
			}
			lay_btn_double.setVisibility(View.GONE);
			btn_single.setVisibility(View.VISIBLE);
			btn_single.setText("重新支付");
			// Retry only restores the payment panel and its header; it sends no new payment
			// request.
			btn_single.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					header_title.setText(getString(R.string.payment_type));
					lay_pay_info.setVisibility(View.VISIBLE);
					lay_result.setVisibility(View.GONE);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code under REQUESTCODE_PAYDETAIL closes this screen.
		if (requestCode == REQUESTCODE_PAYDETAIL) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Every way of closing sets RESULT_OK, including the header back button and the retry-free
		// exits.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void initPayInfo(PayController.IPayInfo iPayInfo) {
		super.initPayInfo(iPayInfo);
      // A null pay info leaves accountAmount at its earlier value.
      if (iPayInfo!=null)
      {
		  accountAmount = iPayInfo.getAccountAmount();
	  }
	}
}
