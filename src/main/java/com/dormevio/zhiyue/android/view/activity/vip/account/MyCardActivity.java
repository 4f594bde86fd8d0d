/*
 * Shows the user's bound bank card, or an add-card prompt when none is bound, and drives the phone
 * checks and card binding behind it. onCreate sizes the card background and calls create, which
 * loads account info asynchronously and renders it through initByMeta. accountInfoMeta holds the
 * last rendered data. Both the add and change buttons go through phone verification or phone
 * binding first. onActivityResult chains the returned verification code into
 * VipAccountCardBindActivity, re-renders with the data that activity returns, and may continue to
 * the balance or withdraw screen.
 */
package com.dormevio.zhiyue.android.view.activity.vip.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.order.AccountBankInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountVerifyPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class MyCardActivity extends FrameActivityBase {

	private AccountInfoMeta accountInfoMeta;
	/**
	 * Four distinct request codes let onActivityResult tell which child screen returned.
	 */
	private final int REQUEST_BIND_PHONE = 1;

	private final int REQUEST_VERIFY_PHONE = 2;

	private final int REQUEST_BIND_CARD = 3;

	private final int REQUEST_CODE_WITHDRAW = 4;

	public static void start(Activity act) {
		Intent intent = new Intent(act, MyCardActivity.class);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_my_card);
		// Height follows width at a fixed ratio, rounded half up. For example, a 1080 px screen
		// with a 30 px margin gives width 1020 and height (int)(1020 × 0.3742 + 0.5) = 382.
		float radio = 0.3742f;
		ImageView imgCardBack = (ImageView) findViewById(R.id.img_bank_background);
		int imgWidth = ((ZhiyueApplication) getApplication()).getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelSize(
						R.dimen.table_desc_margin_left) * 2;
		int imgHeight = (int) (imgWidth * radio + 0.5);
		imgCardBack.getLayoutParams().width = imgWidth;
		imgCardBack.getLayoutParams().height = imgHeight;
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.account_my_card);
		create();
	}

	private void create() {
		new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
				.getZhiyueModel()).getAccountInfo(
				String.valueOf(0),
				new GenericAsyncTask.Callback<AccountInfoMeta>() {
					@Override
					public void onBegin() {
						longNotice(R.string.loading);
					}

					@Override
					public void handle(Exception e, AccountInfoMeta result,
							int ttl) {
						if (e == null && result != null
								&& StringUtils.equals(result.getCode(), "0")) {
							initByMeta(result);
						} else {
							// Appends the exception text and then the server message, skipping
							// whichever is null, so both can appear together.
							longNotice(getString(R.string.load_data_failed)
									+ (e != null ? e.getMessage() : "")+(result != null ? result.getMessage() : ""));
						}
					}
				});
	}

	private void initByMeta(AccountInfoMeta result) {
		accountInfoMeta = result;
		// Without an account number or without bank details, the card is treated as not bound and
		// the add-card layout is shown.
		if (!StringUtils.isNotBlank(accountInfoMeta.getAccount())
				|| accountInfoMeta.getBank() == null) {
			findViewById(R.id.lay_card_info)
					.setVisibility(View.GONE);
			findViewById(R.id.lay_card_none)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.lay_add_card)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Anonymous users cannot bind a card, so the screen simply closes.
							if (((ZhiyueApplication) MyCardActivity.this.getApplicationContext())
									.getZhiyueModel().isUserAnonymous()) {
								finish();
								return;
							}
							User user = ((ZhiyueApplication) MyCardActivity.this.getApplicationContext())
									.getZhiyueModel().getUser();
							// A user who already has a phone only verifies it. A user without one
							// binds a phone first. Both routes return a verification code to
							// onActivityResult.
							if (StringUtils.isNotBlank(user.getPhone())) {
								ShopAccountVerifyPhoneActivity
										.startForResult(getActivity(),
												REQUEST_VERIFY_PHONE);
							} else {
								VipBindPhoneActivity.startForResult(
										getActivity(),
										REQUEST_BIND_PHONE,
										getString(R.string.account_bind_phone),
										"bind");
							}
						}
					});
		} else {
			findViewById(R.id.lay_card_info)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.lay_card_none)
					.setVisibility(View.GONE);
			// The icon and background load only when their URLs are not blank; otherwise the views
			// keep whatever the layout gives them.
			if (StringUtils.isNotBlank(accountInfoMeta.getBank().getIcon()))
				ImageLoaderZhiyue.getInstance()
						.displayImagePortrait37to37(accountInfoMeta.getBank().getIcon(),(ImageView)findViewById(R.id.img_bank_ico));
			if (StringUtils.isNotBlank(accountInfoMeta.getBank().getBg())) {
				ImageView imgCardBack = (ImageView) findViewById(R.id.img_bank_background);
				ImageLoaderZhiyue.getInstance().displayImageSize(
						imgCardBack, accountInfoMeta.getBank().getBg(),
						imgCardBack.getWidth(), imgCardBack.getHeight());
			}
			((TextView) findViewById(R.id.text_bank_name))
					.setText(accountInfoMeta.getBank().getName());
			((TextView) findViewById(R.id.text_card_type))
					.setText(accountInfoMeta.getAccountType());
			((TextView) findViewById(R.id.text_card_num)).setText(StringUtils.formatCardBitReplaceNum(accountInfoMeta.getAccount()));
			// Uses the same routing as the add-card button, so changing a card also needs a
			// verified or newly bound phone.
			findViewById(R.id.lay_change_card)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (((ZhiyueApplication) MyCardActivity.this.getApplicationContext())
									.getZhiyueModel().isUserAnonymous()) {
								finish();
								return;
							}
							User user = ((ZhiyueApplication) MyCardActivity.this.getApplicationContext())
									.getZhiyueModel().getUser();
							if (StringUtils.isNotBlank(user.getPhone())) {
								ShopAccountVerifyPhoneActivity
										.startForResult(getActivity(),
												REQUEST_VERIFY_PHONE);
							} else {
								VipBindPhoneActivity.startForResult(
										getActivity(),
										REQUEST_BIND_PHONE,
										getString(R.string.account_bind_phone),
										"bind");
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whether the phone was bound or verified, the resulting VERIFY_CODE is passed to the
		// card-binding screen under REQUEST_BIND_CARD.
		if (requestCode == REQUEST_BIND_PHONE
				&& resultCode == RESULT_OK) {
			String verifyCode = data.getStringExtra("VERIFY_CODE");
			VipAccountCardBindActivity.startForResult(this.getActivity(), "ITEM_ID", verifyCode, REQUEST_BIND_CARD);
		} else if (requestCode == REQUEST_VERIFY_PHONE
				&& resultCode == RESULT_OK) {
						String verifyCode = data.getStringExtra("VERIFY_CODE");
						VipAccountCardBindActivity.startForResult(this.getActivity(), "ITEM_ID", verifyCode, REQUEST_BIND_CARD);
		}else if (requestCode == REQUEST_BIND_CARD
				&& (resultCode == RESULT_OK || resultCode == VipAccountCardBindActivity.RESULT_GO_WITHDRAW || resultCode == VipAccountCardBindActivity.RESULT_BACK_MY_REMAIN)) {
			// When the binding screen returns account JSON, it replaces accountInfoMeta. A parse
			// failure is ignored, and the previously loaded data is rendered instead.
			String strAccountInfo = data.getStringExtra("");
			if (StringUtils.isNotBlank(strAccountInfo)) {
				try {
					accountInfoMeta = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), strAccountInfo, AccountInfoMeta.class);
					
				} catch (Exception e) {}
			}
			initByMeta(accountInfoMeta);
			// 101 opens the balance page, 100 goes on to the withdraw form
			if(resultCode == VipAccountCardBindActivity.RESULT_BACK_MY_REMAIN){
				MyRemainingActivity.start(getActivity());
			}else if(resultCode == VipAccountCardBindActivity.RESULT_GO_WITHDRAW && StringUtils.isNotBlank(accountInfoMeta.getAccount())){
				AccountBankInfoMeta bankInfoMeta = accountInfoMeta.getBank();
				if(bankInfoMeta != null)
					VipAccountWithdrawApplyActivity.startForResult(getActivity(), accountInfoMeta.getAmount(), 
							bankInfoMeta.getId(), bankInfoMeta.getName(), bankInfoMeta.getIcon(), accountInfoMeta.getAccount(), accountInfoMeta.getAccountType(), REQUEST_CODE_WITHDRAW);
			}
		}else if (requestCode == REQUEST_CODE_WITHDRAW && resultCode == VipAccountWithdrawApplyActivity.RESULT_CHANGE_CARD)
		{
			// Asking to change the card from the withdraw form restarts phone verification, which
			// leads back into card binding through the branches above.
			ShopAccountVerifyPhoneActivity.startForResult(getActivity(), REQUEST_VERIFY_PHONE);
		}
	}
}
