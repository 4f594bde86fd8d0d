/*
 * Shows one account history entry that the launching intent passes under ACCOUNT_HISTORY_ITEM: its
 * serial number, title, signed amount, formatted time and memo. When the extra is absent, only the
 * header is set up and the fields keep their layout defaults.
 */
package com.dormevio.zhiyue.android.view.activity.vip.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.AccountHistoryItem;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 明细详情
 * @see RemainingListActivity
 *
 */
public class RemainingDetailActivity extends FrameActivity implements View.OnClickListener{

	/**
	 * Intent key. RemainingListActivity puts the clicked Serializable AccountHistoryItem under it.
	 */
	public static final String ACCOUNT_HISTORY_ITEM = "account_history_item";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_activity_remaining_detail);
		initHeader();
		
		details();
	}

	private void details() {
		AccountHistoryItem item = (AccountHistoryItem) getIntent().getSerializableExtra(ACCOUNT_HISTORY_ITEM);
		if(item != null){
			// 序列号
			TextView serialNum = (TextView) findViewById(R.id.tv_vard_serial_num_value);
			serialNum.setText(item.getSeqId());
			
			//类型
			TextView type = (TextView) findViewById(R.id.tv_vard_type_value);
			type.setText(item.getTitle());
			
			//转账金额
			TextView moneyText = (TextView) findViewById(R.id.tv_vard_money_value);
			String money = item.getAmount();
			// The amount string is divided by 100, so "1250" shows as 12.5. A type above zero adds
			// a plus sign, giving "+12.5". Otherwise the value prints as is, so a negative amount
			// keeps its own minus sign. Amount and type must parse as numbers, or valueOf throws.
			double moneyD = Double.valueOf(money)/100;
			Integer moneyType = Integer.valueOf(item.getType());
			
			if(moneyType > 0){
				moneyText.setText("+"+String.valueOf(moneyD));
			}else{
				moneyText.setText(String.valueOf(moneyD));
			}
			
			//时间
			TextView time = (TextView) findViewById(R.id.tv_vard_time_value);
			// The time string is parsed as a long before it is formatted, so it must be numeric.
			time.setText(DateUtils.dateyyyy_MM_dd_HH_mm(Long.parseLong(item.getTime())));
			
			//备注
			TextView remark = (TextView) findViewById(R.id.tv_vard_remark_value);
			remark.setText(item.getMemo());
			
		}
		
		
	}

	private void initHeader() {
		findViewById(R.id.btn_header_left).setOnClickListener(this);

		TextView headerTitle = (TextView) findViewById(R.id.header_title);

		headerTitle.setText(R.string.order_detail);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (v.getId() == R.id.btn_header_left) {
			this.finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
