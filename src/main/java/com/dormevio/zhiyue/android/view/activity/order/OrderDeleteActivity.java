/*
 * Shows the balance and bank details of a shop that is being removed and, on confirmation, asks
 * the server to remove it. start packs every display value into the intent. onCreate formats each
 * value into its row through setText and wires the delete button to removeOrderInfo with the shop
 * id and the amount passed in. The commiting flag is set when the request begins and cleared when
 * it ends, so repeated taps do not send a second removal.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * 删除账户中还有余额的店铺: 显示余额和提现的银行账户, 确认后提现全部余额并删除店铺。
 */
public class OrderDeleteActivity extends FrameActivity {

	static final String ITEM_ID = "ITEM_ID";
	static final String TITLE = "TITLE";
	static final String ACCOUNT_NO = "ACCOUNT_NO";
	static final String NAME = "NAME";
	static final String AMOUNT = "AMOUNT";
	static final String BANK_NAME = "BANK_NAME";

	boolean commiting = false;

	public static void start(Activity activity, String itemId, String title, String accountNo, String name,
			String amount, String bankName) {
		Intent intent = new Intent(activity, OrderDeleteActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(TITLE, title);
		intent.putExtra(ACCOUNT_NO, accountNo);
		intent.putExtra(NAME, name);
		intent.putExtra(AMOUNT, amount);
		intent.putExtra(BANK_NAME, bankName);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_delete);
		setHeaderTitle(R.string.order_delete_title_text);
		// The generic header OK button is hidden; the only action on this screen is the dedicated
		// delete button below.
		findViewById(R.id.btn_ok).setVisibility(View.GONE);

		Intent intent = getIntent();
		final String itemId = intent.getStringExtra(ITEM_ID);
		final String amount = intent.getStringExtra(AMOUNT);
		setText(R.id.order_delete_title, R.string.order_delete_shop, intent.getStringExtra(TITLE));
		setText(R.id.order_delete_amount, R.string.order_delete_amount, amount);
		setText(R.id.order_delete_bank, R.string.order_delete_bank, intent.getStringExtra(BANK_NAME));
		setText(R.id.order_delete_name, R.string.order_delete_name, intent.getStringExtra(NAME));
		// The account number is shown masked by getCoveredCardNum rather than in full.
		setText(R.id.order_delete_account, R.string.order_delete_account,
				StringUtils.getCoveredCardNum(intent.getStringExtra(ACCOUNT_NO)));

		findViewById(R.id.order_delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commiting) {
					return;
				}
				// The amount sent is the exact string received from the caller, not anything read
				// back from the screen.
				new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).removeOrderInfo(itemId,
						amount, new GenericAsyncTask.Callback<OrderRemoveMeta>() {
							@Override
							public void onBegin() {
								commiting = true;
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception e, OrderRemoveMeta result, int count) {
								commiting = false;
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								if (e != null) {
									Notice.noticeException(getActivity(), e);
								} else if (result == null || !StringUtils.equals("0", result.getResult() + "")) {
									notice(result != null && StringUtils.isNotBlank(result.getMessage())
											? result.getMessage() : getString(R.string.action_fail));
								} else {
									notice(R.string.action_success);
									setResult(Activity.RESULT_OK);
									finish();
								}
							}
						});
			}
		});
	}

	/**
	 * Fills a format string resource with one value; a null value becomes an empty string, so a
	 * missing extra shows as blank rather than as the text null.
	 */
	private void setText(int viewId, int formatRes, String value) {
		((TextView) findViewById(viewId)).setText(String.format(getString(formatRes), value == null ? "" : value));
	}
}
