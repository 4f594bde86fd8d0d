/*
 * Shows a wallet summary of balance, score, the tail of the bound card and the coupon count, and
 * each row opens its own screen. onCreate checks connectivity and then requests the wallet data
 * asynchronously, showing the header progress while the request runs. On success, init fills the
 * rows and attaches their click handlers. The bank card row appears only when orders are enabled
 * for the app.
 */
package com.dormevio.zhiyue.android.view.activity.vip.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.WalletMeta;
import com.dormevio.zhiyue.android.utils.NetworkUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.MyCouponActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipScoreMallActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 用户金融
 * 
 * 
 */
public class MyWalletActivity extends FrameActivity {
	public static void start(Context context) {
		Intent intent = new Intent(context, MyWalletActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initHeader(R.string.title_activity_wallet);
		// Without a network, no request is made and init never runs. The rows keep their layout
		// text and get no click handlers.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Notice.notice(this, "当前网络不可用,请检查您的网络设置");

		} else {
			new UserScore(
					ZhiyueApplication.getApplication().getZhiyueModel())
					.myWallet(new GenericAsyncTask.Callback<WalletMeta>() {

						@Override
						public void onBegin() {
							findViewById(R.id.header_progress).setVisibility(
									View.VISIBLE);
						}

						@Override
						public void handle(Exception ex, WalletMeta result,
								int action) {
							// Skips all view updates once the activity is finishing, so a late
							// response does not touch a closing screen.
							if (!isFinishing()) {
								findViewById(R.id.header_progress).setVisibility(
										View.GONE);
								// Any exception or a null result counts as failure. Only a notice
								// is shown, and the rows stay unfilled.
								if (ex != null || result == null) {
									Notice.notice(MyWalletActivity.this, "请求失败");
								} else {
									init(result);
								}
							}
						}
					});
		}

	}

	/**
	 * The row click handlers are attached only here, after data arrives, so no row can be tapped
	 * before a successful load.
	 */
	private void init(final WalletMeta result) {
		TextView remaining = (TextView) findViewById(R.id.tv_amw_remaining);
		TextView score = (TextView) findViewById(R.id.tv_amw_score);
		TextView bankCard = (TextView) findViewById(R.id.tv_amw_bank_card);
		TextView welf = (TextView) findViewById(R.id.tv_amw_welfare);
		// A null or empty accountNO shows the unbound label. Otherwise the tail label is followed
		// by the value from the getter.
		bankCard.setText(TextUtils.isEmpty(result.accountNO) ? "未绑定" : "尾号"
				+ result.getAccountNO());
		remaining.setText(result.account + "元");
		score.setText(String.valueOf(result.score));
		welf.setText(String.valueOf(result.couponCount) + "张");

		findViewById(R.id.fl_amw_remaining).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						MyRemainingActivity.start(MyWalletActivity.this.getActivity());
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		findViewById(R.id.fl_amw_score).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						VipScoreMallActivity.start(MyWalletActivity.this.getActivity());
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		// The card row's visibility is set explicitly in both branches. Its click handler is
		// attached only when the row is shown.
		if (!app.getAppContext().isOrderEnabled()) {
			findViewById(R.id.fl_amw_bank_card).setVisibility(View.GONE);
		} else {
			findViewById(R.id.fl_amw_bank_card).setVisibility(View.VISIBLE);
			findViewById(R.id.fl_amw_bank_card).setOnClickListener(
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					MyCardActivity.start(MyWalletActivity.this.getActivity());
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		
		findViewById(R.id.fl_amw_welfare).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						MyCouponActivity.start(MyWalletActivity.this.getActivity());
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

}
