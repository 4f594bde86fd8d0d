/*
 * Shows the details of one grab order passed in as a serialized ArticleMeta: order number, image,
 * a title with a coloured bracketed prefix, the amount, fee and total, the creation time, an
 * optional wallet deduction row, and a status label with a status-specific action button. onCreate
 * reads the intent extras, then runs initHeader, initView and setData in that order. setData
 * depends on the view fields that initView binds. For status 1 the button runs a confirmed cancel
 * request through zhiyueModel. On success it rebuilds an Article from the response and calls
 * setData again, so the screen redraws with the new status.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabActionMessage;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.grab.ApplyGrabActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class PaymentDetailActivity extends FrameActivity {

	/**
	 * Extra keys written by the two launchers and read back in onCreate. A key that does not match
	 * would read back as null or as the default value.
	 */
	private static final String GRAB_META = "grabMeta";
	private static final String PAY_INFO_DATA = "payInfoData";

	/**
	 * Puts no wallet amount in the extras, so onCreate reads PAY_INFO_DATA as 0.
	 */
	public static final void start(Activity activity, ArticleMeta grabMeta) {
		Intent intent = new Intent(activity, PaymentDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(GRAB_META, grabMeta);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * PaymentPatternActivity calls this with its own request code. It closes itself when that code
	 * comes back in its onActivityResult.
	 */
	public static final void startForResult(Activity activity, ArticleMeta grabMeta, Float accountAmount, int requestCode) {
		Intent intent = new Intent(activity, PaymentDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(GRAB_META, grabMeta);
		bundle.putFloat(PAY_INFO_DATA,accountAmount);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	private TextView orderNum;
	private TextView orderStatus;

	private TextView orderTitle;
	private ImageView image_grab;
	private TextView red_packet_value;
	private TextView brokerage_value;
	private TextView total_value;
	private TextView create_time;
	private Button btn_pay;
	private ViewGroup lay_btn;

	private ZhiyueModel zhiyueModel;
	private LinearLayout layMyWallet;
	/**
	 * Set in onCreate from the PAY_INFO_DATA extra, then shown by setData in the wallet deduction
	 * row.
	 */
	private Float accountAmount;
	private TextView tvMyWalletValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_payment_detail);
		initSlidingMenu(false);
		zhiyueModel = ((ZhiyueApplication) getActivity().getApplication())
				.getZhiyueModel();

		final ArticleMeta grabMeta = (ArticleMeta) getIntent()
				.getSerializableExtra(GRAB_META);
		// getFloatExtra returns the default 0 when the key is absent, which happens after a launch
		// through start().
		accountAmount = getIntent().getFloatExtra(PAY_INFO_DATA,0);
		// initView must run before setData, because setData writes into the fields that initView
		// binds.
		initHeader();
		initView();
		setData(grabMeta);
	}

	/**
	 * Fills every view from grabMeta and rebinds the action button for the current status. The
	 * cancel callback calls it a second time with the rebuilt article, so each status branch sets
	 * the button row's visibility again.
	 */
	private void setData(final ArticleMeta grabMeta) {
		orderNum.setText(grabMeta.getId());
		// Assumes grabMeta has at least one image id, because only the first one is read.
		ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(
				grabMeta.getImageIds().get(0), image_grab);
		String title = grabMeta.getTitle();
		String prefix = grabMeta.getPrefix();
		// A non-blank prefix is wrapped in brackets unless it already has them, so "news" becomes
		// "[news]". The coloured text is then "[news] " followed by the title.
		if (StringUtils.isNotBlank(prefix)) {
			if (!(prefix.startsWith("[") && prefix.endsWith("]"))) {
				prefix = "[" + prefix + "]";
			}
			SpannableStringBuilder style = new SpannableStringBuilder(prefix
					+ " " + title);
			// The colour span runs from 0 to prefix.length(), so it covers only the bracketed
			// prefix; for "[news]" that is characters 0 to 6. The space and the title keep the
			// default colour.
			style.setSpan(new ForegroundColorSpan(getActivity().getResources()
							.getColor(R.color.iOS7_f0__district)), 0, prefix.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			orderTitle.setText(style);
		} else {
			orderTitle.setText(title);
		}

		// Amounts are held in hundredths and divided by 100 before formatting, so an amount of
		// 1250 is passed on as 12.5.
		float amount = grabMeta.getAmount();
		red_packet_value.setText(String.format(getString(R.string.pay_num),
				StringUtils.formatPrice(amount / 100f)));

		float fee = grabMeta.getFee();
		brokerage_value.setText(String.format(getString(R.string.pay_num),
				StringUtils.formatPrice(fee / 100f)));

		// The total is computed here as fee plus amount, not read from the meta. For example, a
		// fee of 50 plus an amount of 1250 gives 1300, shown as 13.0.
		float payMentValue = grabMeta.getFee() + grabMeta.getAmount();
		total_value.setText(String.format(getString(R.string.pay_num),
				StringUtils.formatPrice(payMentValue / 100f)));
		create_time.setText(DateUtils.dateyyyy_MM_dd_HH_mm(grabMeta
				.getArticleTime()));
		if (accountAmount!=null)
		{
			layMyWallet.setVisibility(View.VISIBLE);
			// The wallet amount is formatted without dividing by 100, unlike the three amounts
			// above. It is shown with a leading minus because it is deducted from the total.
			tvMyWalletValue.setText("-"+getString(R.string.char_money)+StringUtils.formatPrice(accountAmount) + "元");
		}

		// Each status code from the comments below picks the status text, the button row's
		// visibility, and the button's label and click action.
		switch (grabMeta.getStatus()) {
		case 0:// 0待付款
			orderStatus.setText("待付款");
			lay_btn.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every click handler in this class is wrapped in matching enter and exit
					// tracing calls around its real work.
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Opens the payment screen with statistics turned off and closes this detail
					// screen.
					PaymentPatternActivity.start(getActivity(), grabMeta, false);
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			break;

		case 1:// 1审核中
			orderStatus.setText("审核中");
			lay_btn.setVisibility(View.VISIBLE);
			btn_pay.setText("取消");
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);

					// The cancel request is only sent after the user confirms in this dialog.
					CuttDialog
							.createConfirmDialog(getActivity(),
									getActivity()
											.getLayoutInflater(),
									"您确定要取消该抢楼吗？", null, "确定",
									true, new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View v) {
											NBSEventTraceEngine.onClickEventEnter(v, this);
											new GenericAsyncTask<GrabActionMessage>() {

												@Override
												protected void query(Result result)
														throws Exception {
													// grabCancel runs inside the async task's query
													// step, and its GrabActionMessage becomes the result
													// passed to handle().
													result.result = zhiyueModel
															.grabCancel(grabMeta.getId());
												}

											}.setCallback(
													new GenericAsyncTask.Callback<GrabActionMessage>() {

														@Override
														public void onBegin() {
														}

														@Override
														public void handle(
																Exception e,
																GrabActionMessage result,
																int newCount) {

															// Four outcomes: an exception, a null result, a
															// non-zero code (its server message is shown), or
															// code 0, which counts as success.
															if (e != null) {
																Notice.notice(
																		getActivity(),
																		"操作失败");
															} else {

																if (result == null) {
																	Notice.notice(
																			getActivity(),
																			"获取数据失败");
																} else if (result
																		.getCode() != 0) {
																	Notice.notice(
																			getActivity(),
																			result.getMessage());
																} else {
																	Notice.notice(
																			getActivity(),
																			"抢楼已取消");
																	try {
																		// Rebuilds an Article from the response data. Any
																		// exception here is caught and ignored, so the
																		// screen keeps the data it had before.
																		Article article = ArticleBuilder
																				.make(result
																						.getData(), null, null, 0);
																		// Redraws the screen with the returned article, so
																		// the button switches to the branch for the new
																		// status.
																		setData(article);
																	} catch (Exception e2) {
																	}
																}
															}
														}
													}).execute();
											NBSEventTraceEngine.onClickEventExit();
										}
									});
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			break;

		case 2:// 2待上线
			orderStatus.setText("待上线");
			lay_btn.setVisibility(View.GONE);
			break;

		case 3:// 3进行中
			orderStatus.setText("进行中");
			lay_btn.setVisibility(View.GONE);
			break;

		case 4:// 4、9已结束
		case 9:
			orderStatus.setText("已结束");
			lay_btn.setVisibility(View.VISIBLE);
			btn_pay.setText("查看结果");
			// For statuses 4 and 9, a click runs only the tracing calls.
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			break;

		case 5:// 5未通过退款中
			orderStatus.setText("未通过退款中");
			lay_btn.setVisibility(View.VISIBLE);
			btn_pay.setText("重新发起");
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Statuses 5, 6 and 10 share this action: open ApplyGrabActivity and close
					// this screen.
					ApplyGrabActivity.start(getActivity());
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			break;

		case 6:// 6未通过已退款
			orderStatus.setText("未通过已退款");
			lay_btn.setVisibility(View.VISIBLE);
			btn_pay.setText("重新发起");
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					ApplyGrabActivity.start(getActivity());
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			break;

		case 7:// 7用户关闭退款中
			orderStatus.setText("用户关闭退款中");
			lay_btn.setVisibility(View.GONE);
			break;

		case 8:// 8用户关闭已退款
			orderStatus.setText("用户关闭已退款");
			lay_btn.setVisibility(View.GONE);
			break;

		case 10:// 10已取消
			orderStatus.setText("已取消");
			lay_btn.setVisibility(View.VISIBLE);
			btn_pay.setText("重新发起");
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					ApplyGrabActivity.start(getActivity());
					finish();
					NBSEventTraceEngine.onClickEventExit();

				}
			});
			break;

		default:
			// For an unknown status the status text itself is hidden as well as the button row.
			orderStatus.setVisibility(View.GONE);
			lay_btn.setVisibility(View.GONE);
			break;
		}
	}

	private void initView() {
		// Binds every view that setData writes to, including the wallet row, which stays in its
		// layout state unless setData shows it.
		orderNum = ((TextView) findViewById(R.id.tv_papd_serial_num));// 订单号
		orderStatus = ((TextView) findViewById(R.id.tv_order_status));
		orderTitle = ((TextView) findViewById(R.id.tv_papd_title));// 标题
		image_grab = ((ImageView) findViewById(R.id.image_grab));
		layMyWallet= (LinearLayout) findViewById(R.id.lay_my_wallet);//我的余额抵扣
		red_packet_value = ((TextView) findViewById(R.id.tv_papd_base_red_packet_value));// 金额
		brokerage_value = ((TextView) findViewById(R.id.tv_papd_base_brokerage_value));// 手续费
		total_value = ((TextView) findViewById(R.id.tv_papd_base_total_value));// 总金额
		create_time = ((TextView) findViewById(R.id.tv_papd_base_time_value));
		btn_pay = ((Button) findViewById(R.id.btn_pay));
		lay_btn = ((ViewGroup) findViewById(R.id.lay_btn));
		tvMyWalletValue= (TextView) findViewById(R.id.tv_my_wallet_offset_value);//我的余额抵扣的数值
	}

	/**
	 * Sets the header title to the order detail text.
	 */
	private void initHeader() {
		((TextView) findViewById(R.id.header_title)).setText(R.string.order_detail);
	}
}
