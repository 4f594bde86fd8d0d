/*
 * Report screen: loads report reasons in the background, shows them as radio buttons with a
 * trailing free-text choice, and submits the chosen reason for the item id and type taken from the
 * intent. getInformReasons fills the group through initDatas once the query returns, and the
 * description box and counter stay hidden until then. Submitting runs InformCommentTask and closes
 * the screen after its result notice.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.util.List;

public class InformActivity extends FrameActivity {
	private ZhiyueApplication application;
	private RadioGroup rg;
	private AutoHideSoftInputEditView et_desc;
	private TextView tv_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);
		final String id = getIntent().getStringExtra("id");
		final int type = getIntent().getIntExtra("type", 0);
		application = ZhiyueApplication.getApplication();
		rg = (RadioGroup) findViewById(R.id.rg);
		et_desc = (AutoHideSoftInputEditView) findViewById(R.id.desc);
		tv_count = (TextView) findViewById(R.id.text_count_hint);
		getInformReasons();
		// Live character counter for the description box, with a limit of 100.
		ViewUtils.addTextCountUpdater(et_desc, tv_count, 100, this);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A negative id means no reason is checked yet.
						final int rg_id = rg.getCheckedRadioButtonId();
						if (rg_id < 0) {
							return;
						}
						String text = "";
						RadioButton rb = (RadioButton) findViewById(rg_id);
						Object tag = rb.getTag();
						// The appended 其它 entry takes its text from the trimmed description, which
						// must not be empty; the other buttons send their tag, which is the reason
						// text.
						if ("其它".equals(tag)) {
							text = et_desc.getText().toString().trim();
							if (TextUtils.isEmpty(text)) {
								notice(R.string.inform_et_hint);
								return;
							}
						} else if (tag != null) {
							text = (String) tag;
						}
						if(TextUtils.isEmpty(text))return;
						new InformCommentTask(InformActivity.this, id, type,
								text, application.getZhiyueModel())
								.setCallbak(
										new InformCommentTask.Callbak() {
											@Override
											public void handle(
													Integer resultCode) {
												// Result code 0 counts as success, and the screen
												// closes either way.
												Notice.notice(
														application,
														resultCode.intValue() == 0 ? "举报成功"
																: "举报失败");
												finish();
											}
										}).execute();
					}
				});
	}

	private void initDatas(List<String> reasons) {
		rg.removeAllViews();
		for (int i = 0; i < reasons.size(); i++) {
			String reason = reasons.get(i);
			RadioButton rb = (RadioButton) View.inflate(this,
					R.layout.inform_item, null);
			rb.setText(reason);
			rb.setTag(reason);
			// Ids run from 10000 + i. A divider is inflated between buttons but not after the last
			// one, so the group's last child is the last reason button, the 其它 entry.
			rb.setId(10000 + i);
			rg.addView(rb);
			if (i != reasons.size() - 1) {
				View.inflate(this, R.layout.layout_secondary_line, rg);
			}
		}
		// Focusing the description checks the last button. Checking the last button focuses the
		// description; checking any other calls hideSoftInputMode with true, clears that focus and
		// focuses the group.
		et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (rg.getChildAt(rg.getChildCount() - 1).getId() != rg
						.getCheckedRadioButtonId() && hasFocus) {
					rg.check(rg.getChildAt(rg.getChildCount() - 1).getId());
				}
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getChildAt(group.getChildCount() - 1).getId() == checkedId) {
					et_desc.requestFocus();
					ViewUtils.hideSoftInputMode(et_desc, InformActivity.this,
							false);
				} else {
					ViewUtils.hideSoftInputMode(et_desc, InformActivity.this,
							true);
					et_desc.clearFocus();
					rg.requestFocus();
				}
			}
		});
		((RadioButton) rg.getChildAt(0)).setChecked(true);
	}

	private void getInformReasons() {
		new GenericAsyncTask<List<String>>() {

			@Override
			protected void query(GenericAsyncTask<List<String>>.Result r)
					throws Exception {
				List<String> reasons = application.getZhiyueModel()
						.informReasons();
				// informReasons must return a mutable list; the free-text choice is added last.
				reasons.add("其它");
				r.result = reasons;
			}
		}.setCallback(new GenericAsyncTask.Callback<List<String>>() {
			@Override
			public void onBegin() {
				et_desc.setVisibility(View.GONE);
				tv_count.setVisibility(View.GONE);
			};

			@Override
			public void handle(Exception exception, List<String> r, int code) {
				et_desc.setVisibility(View.VISIBLE);
				tv_count.setVisibility(View.VISIBLE);
				// If the query failed, r may be null; there is nothing to choose from, so close.
				if (exception != null || r == null) {
					finish();
					return;
				}
				initDatas(r);
			}
		}).execute();
	}

	/**
	 * Opens the report screen with the id and type that onCreate reads back; type defaults to 0
	 * when it is absent.
	 */
	public static void start(Context context, String id, int type) {
		final Intent intent = new Intent(context, InformActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
}
