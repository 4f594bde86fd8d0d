/*
 * Lets the user choose a service address and add a free-text detail, then returns both to the
 * caller. Tapping the name row opens the map activity for a result. When it returns, the JSON
 * extra is parsed into locationAddressInfoMeta and its where text is shown. Save needs a parsed
 * location: it copies the detail text into that meta, writes it as JSON under
 * LOCATION_ADDRESS_INFO and finishes with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.serviceProvider.LocationAddressInfoMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 服务地址编辑页
 * 
 */
public class ServiceProductEditAddrActivity extends ZhiyueActivity {

	/**
	 * Request code for the map activity, matched in onActivityResult.
	 */
	final static int REQUEST_ADDR_MAP = 1;

	/**
	 * Same string as the map activity's key, so the JSON it returns is read back under this name.
	 */
	static final String LOCATION_ADDRESS_INFO = "LOCATION_ADDRESS_INFO";

	/**
	 * Stays null until a map result parses; save refuses to finish while it is null.
	 */
	private LocationAddressInfoMeta locationAddressInfoMeta;

	private TextView tv_laspa_where_name;
	private EditText ev_laspa_where_detail;
	private LinearLayout ll_laspa_where_name;
	private Button b_laspa_save;

	/**
	 * The result reaches the caller's onActivityResult with the request code given here.
	 */
	public static void startForResult(Fragment fragment, int request_code) {
		Intent intent = new Intent(fragment.getActivity(), ServiceProductEditAddrActivity.class);
		fragment.startActivityForResult(intent, request_code);
	}

	public static void startForResult(Activity activity, int request_code) {
		Intent intent = new Intent(activity, ServiceProductEditAddrActivity.class);
		activity.startActivityForResult(intent, request_code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_service_product_addr);
		((TextView) findViewById(R.id.header_title)).setText(R.string.select_address);
		// Hides the keyboard on touch-down anywhere in the body; returning false leaves the touch
		// unconsumed, so child views still receive it.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				return false;
			}
		});
		initView();
	}

	private void initView() {
		tv_laspa_where_name = (TextView) findViewById(R.id.tv_laspa_where_name);
		ev_laspa_where_detail = (EditText) findViewById(R.id.ev_laspa_where_detail);
		ll_laspa_where_name = (LinearLayout) findViewById(R.id.ll_laspa_where_name);
		b_laspa_save = (Button) findViewById(R.id.b_laspa_save);

		ll_laspa_where_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// The chosen place comes back through onActivityResult with REQUEST_ADDR_MAP.
				ServiceProductEditAddrMapActivity.startForResult(ServiceProductEditAddrActivity.this.getActivity(), REQUEST_ADDR_MAP);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		ev_laspa_where_detail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The LengthFilter is installed only once the text first goes past 128 characters;
				// from then on it caps further input at 128.
				if (ev_laspa_where_detail.getText().toString().length() > 128) {
					Notice.notice(ServiceProductEditAddrActivity.this.getActivity(), "最多允许128个字");
					InputFilter[] filters = { new InputFilter.LengthFilter(128) };
					ev_laspa_where_detail.setFilters(filters);
				}
			}
		});

		b_laspa_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// Hides the keyboard before a notice or finish.
				ViewUtils.hideSoftInputMode(ev_laspa_where_detail, getApplicationContext(), true);
				// A location from the map is required; detail text alone cannot be saved.
				if (locationAddressInfoMeta == null) {
					notice(R.string.need_where);
					NBSEventTraceEngine.onClickEventExit();
				} else {
					Intent result = new Intent();
					// The detail is copied at save time, so the last edit is included; an empty
					// detail is accepted.
					locationAddressInfoMeta.setDetail(ev_laspa_where_detail.getText().toString());
					try {
						result.putExtra(LOCATION_ADDRESS_INFO, JsonWriter.writeValue(locationAddressInfoMeta));
					} catch (Exception e) {}
					setResult(Activity.RESULT_OK, result);
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled map result leaves the current selection and label as they are.
		if (REQUEST_ADDR_MAP == requestCode && Activity.RESULT_OK == resultCode) {
			String json = data.getStringExtra(LOCATION_ADDRESS_INFO);
			try {
				// If parsing throws, the assignment is skipped and any earlier choice is kept; the
				// exception message is shown.
				locationAddressInfoMeta = JsonParser.getValueEx(json, LocationAddressInfoMeta.class);
			} catch (Exception e) {
				notice(e.getMessage());
			}
			// Covers a parser that returns null and a failed parse with no earlier choice.
			if (locationAddressInfoMeta != null) {
				tv_laspa_where_name.setText(locationAddressInfoMeta.getWhere());
			}
		}
	}
}
