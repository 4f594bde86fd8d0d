/*
 * Lets the user pick a bank from a list fetched from the server and hands the chosen bank's id and
 * name back to the caller as a RESULT_OK result. startForResult passes the current bank id and
 * name in, and onCreate reads them from the intent. onCreate then builds a list controller:
 * genericHolderView caches each row's views, and the setData callback fills a row and finishes
 * with that row's bank when it is tapped. If saved state points to a list already held in
 * ZhiyueBundle, that list is shown. Otherwise loadData fetches the banks asynchronously, shows the
 * header progress view while it runs, and closes the screen on an error or an empty reply.
 */
package com.dormevio.zhiyue.android.view.activity.vip.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.SimpleSetViewCallBack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class VipAccountCardBankListActivity extends FrameActivityBase {
	/**
	 * BANK_ID and BANK_NAME name the extras both in the launching intent and in the result intent;
	 * the bind screen reads the result with its own constants that hold the same strings.
	 */
	static final String BANK_ID = "BANK_ID";
	static final String BANK_NAME = "BANK_NAME";
	static final String BANK_INFOS = "BANK_INFOS";
	String bankID;
	String bankName;
	/**
	 * Stays null until loadData succeeds or a list is restored from ZhiyueBundle; onCreate fetches
	 * again whenever it is null or empty.
	 */
	List<BankInfoMeta> bankInfos;
	GenericListController<BankInfoMeta> listController;

	/**
	 * 启动当前界面
	 * 
	 * @param activity
	 *            activity
	 * @param bankID
	 *            银行ID
	 * @param bankName
	 *            银行名
	 * @param request
	 *            请求码
	 */
	public static void startForResult(Activity activity, String bankID,
			String bankName, int request) {
		Intent intent = new Intent(activity, VipAccountCardBankListActivity.class);
		intent.putExtra(BANK_ID, bankID);
		intent.putExtra(BANK_NAME, bankName);
		activity.startActivityForResult(intent, request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_account_card_bank_list);
		initSlidingMenu(true);
		View progress = findViewById(R.id.header_progress);
		// Hidden at first; loadData's onBegin shows it and handle hides it again.
		progress.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.account_bank_list_title);
		bankID = getIntent().getStringExtra(BANK_ID);
		bankName = getIntent().getStringExtra(BANK_NAME);

		listController = new GenericListController<BankInfoMeta>(getActivity(),
				R.layout.vip_account_bank_list_item, null, null,
				(ListView) findViewById(R.id.list),
				new SimpleSetViewCallBack<BankInfoMeta>() {
					@Override
					public void setData(View itemView, final BankInfoMeta data) {
						// Null rows are left unbound, with no icon, name or click listener set.
						if (data != null) {
							// Casts the row's tag to the HolderView that genericHolderView below
							// creates, so setData can reach the icon and name views without
							// another lookup.
							HolderView holderView = (HolderView) itemView
									.getTag();
							ImageLoaderZhiyue.getInstance()
									.displayImagePortrait25to25(data.getIcon(),
											holderView.img_bank_ico);
							holderView.text_bank_name.setText(data.getName());
							itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									// Returns the tapped bank's id and name to the caller and
									// closes this screen.
									finish(data);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						}
					}
				}) {
			@Override
			public GenericListController.BaseHolderView genericHolderView(View convertView) {
				// Runs once per row view; the three child views are looked up here and reused each
				// time the row is bound.
				HolderView holder = new HolderView();
				holder.img_bank_ico = (ImageView) convertView
						.findViewById(R.id.img_bank_ico);
				holder.text_bank_name = (TextView) convertView
						.findViewById(R.id.text_bank_name);
				holder.line_space = convertView.findViewById(R.id.line_space);
				return holder;
			}
		};
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(BANK_INFOS)) {
				// Saved state holds only a long id; the list itself is looked up with peek in the
				// ZhiyueBundle singleton.
				long bankInfosID = savedInstanceState.getLong(BANK_INFOS);
				bankInfos = (List<BankInfoMeta>) ZhiyueBundle.getInstance()
						.peek(bankInfosID);
			}
		}

		if (bankInfos == null || bankInfos.size() <= 0) {
			loadData();
		} else {
			listController.setData(bankInfos);
		}
	}

	private void loadData() {
		// 请求银行列表

		new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel())
				.withdrawBanks(new GenericAsyncTask.Callback<List<BankInfoMeta>>() {
					@Override
					public void onBegin() {
						View progress = findViewById(R.id.header_progress);
						progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception ex,
							List<BankInfoMeta> result, int requestID) {
						View progress = findViewById(R.id.header_progress);
						progress.setVisibility(View.GONE);
						// On error the message is appended to the failure text and the screen
						// closes; with no setResult call, the caller gets Android's default
						// RESULT_CANCELED.
						if (ex != null) { // failed
							notice(getString(R.string.get_fail)
									+ ex.getMessage());
							finish();
						} else { // success and deliver data
							// An empty or null list counts as a failure too, so the user never
							// sees an empty picker.
							if (result != null && result.size() > 0) {
								bankInfos = result;
								listController.setData(result);
							} else {
								notice(R.string.get_fail);
								finish();
							}
						}
					}
				});
	}

	/**
	 * setResult must come before finish for the caller's onActivityResult to receive the bank id
	 * and name.
	 */
	private void finish(BankInfoMeta bank) {
		Intent data = new Intent();
		data.putExtra(BANK_ID, bank.getId());
		data.putExtra(BANK_NAME, bank.getName());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Row view cache filled by genericHolderView and read back through the row's tag in setData.
	 */
	class HolderView extends GenericListController.BaseHolderView {
		public ImageView img_bank_ico;
		public TextView text_bank_name;
		public View line_space;
	}
}
