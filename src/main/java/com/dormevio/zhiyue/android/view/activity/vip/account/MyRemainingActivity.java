/*
 * Shows the user's withdrawable balance and runs a multi-step withdrawal flow. create() fetches
 * the account info asynchronously, and initByMeta stores it in accountInfoMeta, fills in the
 * balance and help text, and enables the withdraw button only when the amount qualifies.
 * goToApplyWithdraw chooses the next screen from the user's phone, the bound account and the
 * account status. onActivityResult feeds the results of phone binding, phone verification, card
 * binding and the withdrawal screen back into that flow, redrawing or reloading the view between
 * steps. accountInfoMeta is the state these methods share, and the withdraw click handler exists
 * only after a successful load.
 */
package com.dormevio.zhiyue.android.view.activity.vip.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.AccountBankInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountVerifyPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MyRemainingActivity extends FrameActivity implements View.OnClickListener {

	/**
	 * These request codes tell onActivityResult which child screen returned, so each code must
	 * stay distinct from the others.
	 */
	private final int REQUEST_CODE_BIND_PHONE_FOR_WITHDRAW = 1;
	private final int REQUEST_VERIFY_PHONE = 2;

	private final int REQUEST_CODE_WITHDRAW = 3;

	private final int REQUEST_CODE_BIND_CAR_FOR_WITHDRAW = 4;

	private TextView mTextViewAccount;
	private TextView mTextWithdrawApply;
	private TextView mTextAmountHelp;

	/**
	 * Last account info loaded or returned from card binding. It is null until the first
	 * successful fetch and is read by goToApplyWithdraw.
	 */
	private AccountInfoMeta accountInfoMeta;

	/**
	 * Starts the screen without extras, because the screen loads all its data itself.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, MyRemainingActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_activity_myremaining);

		initHeader();

		// Runs after initHeader, so the header views are wired before the network request starts.
		create();
	}

	/**
	 * Binds the text views and requests the account info. It runs again after a successful
	 * withdrawal to reload the balance.
	 */
	private void create() {

		mTextViewAccount = (TextView) findViewById(R.id.tv_vam_account);
		mTextWithdrawApply = (TextView) findViewById(R.id.tv_vam_withdraw_deposit);
		mTextAmountHelp = (TextView) findViewById(R.id.tv_amount_help);

		new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel())
				.getAccountInfo(String.valueOf(0), new GenericAsyncTask.Callback<AccountInfoMeta>() {

					@Override
					public void onBegin() {
						longNotice(R.string.loading);
					}

					@Override
					public void handle(Exception ex, AccountInfoMeta result, int action) {

						// Success needs no exception, a non-null result and a code of "0". Any
						// other outcome shows the failure text plus whichever of the exception
						// message and the server message exists, so with both missing only the
						// failure text appears.
						if (ex == null && result != null && StringUtils.equals(result.getCode(), "0")) {

							initByMeta(result);
						} else {

							longNotice(getString(R.string.load_data_failed)
									+ (ex == null ? "" : ex.getMessage())
									+ (result == null ? "" : result.getMessage()));
						}

					}
				});
	}

	private void initByMeta(AccountInfoMeta result) {
		// The meta is stored before the view is filled, so the click handler acts on the same data
		// the screen shows.
		accountInfoMeta = result;
		float amount = result.getAmount();
		mTextViewAccount.setText("￥" + StringUtils.formatPrice(amount));
		mTextAmountHelp.setText(result.getIntro());
		// Withdrawal needs a positive amount that is at least the minimum. For example, an amount
		// of 5.0 against a minimum of 10.0 disables the button, and 12.0 enables it. A minimum of
		// zero still needs an amount above zero. The listener is attached only in the enabled
		// branch.
		if (amount > 0 && amount >= result.getMinAmount()) {
			mTextWithdrawApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					goToApplyWithdraw();

					// 统计提现page of click
					StatisticalUtil.traceOpL2(
							StatisticalUtil.TraceOpL2Group.GRAB,
							StatisticalUtil.TraceOpL2GroupFunc.WITHDRAW);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			mTextWithdrawApply.setEnabled(true);
		} else {
			mTextWithdrawApply.setEnabled(false);
		}
		
	}

	private void initHeader() {
		findViewById(R.id.btn_header_left).setOnClickListener(this);
		TextView headerRight = (TextView) findViewById(R.id.header_right);
		headerRight.setOnClickListener(this);
		TextView headerTitle = (TextView) findViewById(R.id.header_title);

		headerTitle.setText(R.string.vip_my_remaining);
		headerRight.setText(R.string.btn_coupon_dialog_text);

	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// The right header button opens the history list and the left one closes the screen. Any
		// other view only passes through the trace enter and exit calls.
		if (view.getId() == R.id.header_right) {
			// 明细列表
			Intent intent = new Intent(this, RemainingListActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.btn_header_left) {
			this.finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Starts whatever intent the caller built. The target class is not fixed to this screen.
	 */
	public static void start(Context context, Intent intent) {
		context.startActivity(intent);
	}
	
	/**
	 * Checks run in this order: anonymous users leave the screen; a user without a phone goes to
	 * phone binding; a user with no bound account goes to phone verification; a status of 1 only
	 * shows a notice; otherwise the withdrawal form opens with the amount, bank and account
	 * details. When bank info is null, nothing opens.
	 */
	private void goToApplyWithdraw() {
		if (((ZhiyueApplication) this.getApplicationContext()).getZhiyueModel().isUserAnonymous()) {
			// finish() does not return by itself, so return here for anonymous users.
			finish();
			return;
		}

		User user = ((ZhiyueApplication) this.getApplicationContext()).getZhiyueModel().getUser();
		if (StringUtils.isNotBlank(user.getPhone())) {
			if (StringUtils.isBlank(accountInfoMeta.getAccount())) {
				ShopAccountVerifyPhoneActivity.startForResult(getActivity(),
						REQUEST_VERIFY_PHONE);
			} else {
				
				if(accountInfoMeta.getStatus() == 1){
					notice(R.string.account_withdrawing);
				}else {
					
					AccountBankInfoMeta bankInfoMeta = accountInfoMeta.getBank();
					if (bankInfoMeta != null) {
						VipAccountWithdrawApplyActivity
								.startForResult(
										getActivity(),
										accountInfoMeta.getAmount(),
										bankInfoMeta.getId(),
										bankInfoMeta.getName(),
										bankInfoMeta.getIcon(),
										accountInfoMeta.getAccount(),
										accountInfoMeta.getAccountType(), REQUEST_CODE_WITHDRAW);
					}
				}
			}
		} else {
			VipBindPhoneActivity.startForResult(
					getActivity(),
					REQUEST_CODE_BIND_PHONE_FOR_WITHDRAW,
					getString(R.string.account_bind_phone), "bind");
		}
	}

	// 绑定手机回调 求转账请求
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each branch must match both a request code and an accepted result code. Any other pair,
		// including a cancelled child screen, is ignored.
		super.onActivityResult(requestCode, resultCode, data);

		// 绑定手机后 胡返回的
		if (requestCode == REQUEST_CODE_BIND_PHONE_FOR_WITHDRAW
				&& resultCode == Activity.RESULT_OK) {

			// 跳转到绑定卡 传递验证码
			String identifyingCode = data.getStringExtra("VERIFY_CODE");

			// The code returned by phone binding is handed to the card binding screen, and its
			// result comes back under REQUEST_CODE_BIND_CAR_FOR_WITHDRAW.
			VipAccountCardBindActivity.startForResult(getActivity(), "ITEM_ID",
					identifyingCode, REQUEST_CODE_BIND_CAR_FOR_WITHDRAW);

		} else if (requestCode == REQUEST_VERIFY_PHONE
				&& resultCode == Activity.RESULT_OK) {
			// 跳到绑定车 绑定后要跳申请提现页
			String verifyCode = data.getStringExtra("VERIFY_CODE");

			VipAccountCardBindActivity.startForResult(getActivity(),
					"ITEM_ID", verifyCode,
					REQUEST_CODE_BIND_CAR_FOR_WITHDRAW);
		} else if (requestCode == REQUEST_CODE_BIND_CAR_FOR_WITHDRAW
				&& (resultCode == Activity.RESULT_OK || resultCode == VipAccountCardBindActivity.RESULT_GO_WITHDRAW || resultCode == VipAccountCardBindActivity.RESULT_BACK_MY_REMAIN)) {

			String strAccountInfo = data
					.getStringExtra("");
			// When the returned text is blank or fails to parse, the earlier accountInfoMeta is
			// kept, because the parse error is caught silently. The view is then redrawn from the
			// old data.
			if (StringUtils.isNotBlank(strAccountInfo)) {
				try {
					accountInfoMeta = JsonParser.getValue(
							JsonObjectMapper.getObjectMapper(), strAccountInfo, AccountInfoMeta.class);

				} catch (Exception e) {
				}
			}

			// 更新页面的数据

			initByMeta(accountInfoMeta);
			// Only RESULT_GO_WITHDRAW goes straight into the withdrawal checks with the refreshed
			// meta. RESULT_OK and RESULT_BACK_MY_REMAIN stop at the redrawn view.
			if( resultCode == VipAccountCardBindActivity.RESULT_GO_WITHDRAW){
				goToApplyWithdraw();
			}
			

		}else if( requestCode==REQUEST_CODE_WITHDRAW && resultCode == Activity.RESULT_OK){
			// 成功回来更新页面 
			create();
		}else if( requestCode==REQUEST_CODE_WITHDRAW && resultCode == VipAccountWithdrawApplyActivity.RESULT_CHANGE_CARD){
			// 不可提现 到绑定
			ShopAccountVerifyPhoneActivity.startForResult(getActivity(),
					REQUEST_VERIFY_PHONE);
		}
	}

	
}
