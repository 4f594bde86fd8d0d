/*
 * Form for creating or editing an address, chosen by whether the launching intent carries an
 * AddressDetailMeta. In edit mode that meta fills the fields and is the object sent back; in
 * create mode a fresh one is filled. A wheel popup picks province, city and area, writing their
 * names and ids into the meta and the area label. On save, the same checks run in both modes, in a
 * fixed order, and the first failure shows a tip. Otherwise the meta is completed and sent to
 * createAddress or modifyAddress; a result code of 0 sets RESULT_OK and closes.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.controller.AddrWheelController;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.AddressDetailMeta;
import com.dormevio.zhiyue.android.model.meta.serviceAccount.IdNameMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ServiceAccountAsync;

import java.util.ArrayList;

public class AddrCreateActivity extends FrameActivity implements View.OnClickListener {
	/**
	 * Extra key for the serialized address; its presence in the launching intent switches the
	 * screen into edit mode.
	 */
	public static final String KEY_ADDR_META = "com.dormevio.zhiyue.android.addrmeta";
	/**
	 * Request codes callers can pass to startForResult for the create and edit cases.
	 */
	public static final int REQUESTCODE_ADDR_CREATE = 10;
	public static final int REQUESTCODE_ADDR_EDIT = 11;
	private LinearLayout root;
	private LinearLayout llArea;
	private TextView tvArea;
	private EditText etDetailAddr;
	private EditText etCustomerName;
	private EditText etCustomerTel;
	private TextView tvTips;
	private AddrWheelController addrWheelController;
	private ZhiyueApplication application;
	private ServiceAccountAsync task;
	private boolean createorEdit;
	private AddressDetailMeta addressDetailMeta;

	public static void start(Activity context) {
		Intent intent = new Intent(context, AddrCreateActivity.class);
		context.startActivity(intent);
	}

	public static void startForResult(Activity context, int requesCode) {
		Intent intent = new Intent(context, AddrCreateActivity.class);
		context.startActivityForResult(intent, requesCode);
	}

	public static void startForResult(Activity context, AddressDetailMeta addressDetailMeta, int requesCode) {
		Intent intent = new Intent(context, AddrCreateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ADDR_META, addressDetailMeta);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, requesCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_create);
		initSlidingMenu(false);
		application = (ZhiyueApplication) getActivity().getApplication();
		// A fresh meta is made first so create mode has an object to fill; checkCreateorEdit may
		// swap it for the passed-in one.
		addressDetailMeta = new AddressDetailMeta();
		task = new ServiceAccountAsync(application);
		// The mode must be known before initTitle and initView, which both read createorEdit.
		createorEdit = checkCreateorEdit();
		initTitle();
		initView();
		initData();
	}

	private void initData() {
		// The area row is unclickable while the province list loads. Success or failure, the
		// callback ends by hiding the progress bar and making the row clickable again.
		task.getProvinceList(new GenericAsyncTask.Callback<ArrayList<IdNameMeta>>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				llArea.setClickable(false);
			}

			@Override
			public void handle(Exception e, ArrayList<IdNameMeta> result, int what) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				llArea.setClickable(true);
			}
		});

	}

	// Returns true when no address was passed in (create mode), otherwise keeps it for editing
	private boolean checkCreateorEdit() {
		Intent intent = getIntent();
		AddressDetailMeta detailMeta = (AddressDetailMeta) intent.getSerializableExtra(KEY_ADDR_META);
		boolean create = false;
		if (detailMeta == null) {
			create = true;
		} else {
			addressDetailMeta = detailMeta;
		}
		return create;
	}

	private void initView() {
		root = (LinearLayout) findViewById(R.id.root);
		llArea = (LinearLayout) findViewById(R.id.ll_area);
		tvArea = (TextView) findViewById(R.id.tv_area);
		etDetailAddr = (EditText) findViewById(R.id.et_detail_addr);
		etCustomerName = (EditText) findViewById(R.id.et_customer_name);
		etCustomerTel = (EditText) findViewById(R.id.et_customer_tel);
		TextView btnSave = (TextView) findViewById(R.id.btn_save);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		if (!createorEdit) {
			// Zone, city and region are joined with no separator to form the area label.
			tvArea.setText(addressDetailMeta.getZone() + addressDetailMeta.getCity() + addressDetailMeta.getRegion());
			etDetailAddr.setText(addressDetailMeta.getAddress());
			etCustomerTel.setText(addressDetailMeta.getShipping_telephone());
			etCustomerName.setText(addressDetailMeta.getFullname());
		}
		btnSave.setOnClickListener(this);
		llArea.setOnClickListener(this);
		tvTips.setVisibility(View.GONE);
		// The wheel popup is attached to the root layout and shown when the area row is clicked.
		addrWheelController = new AddrWheelController(getActivity(), root);
		addrWheelController.setOnAddrSelectListener(new AddrWheelController.OnAddrSelectListener() {
			@Override
			public void onAddrSelect(IdNameMeta province, IdNameMeta city, IdNameMeta area) {
				// The label joins the non-null parts in order; province "A", city "B" and no area
				// give "AB". With no area, the region name and id are set to null so an earlier
				// district is not kept.
				StringBuffer sb = new StringBuffer();
				if (province != null) {
					sb.append(province.getName());
					addressDetailMeta.setZone(province.getName());
					addressDetailMeta.setZone_id(province.getId());
				}
				if (city != null) {
					sb.append(city.getName());
					addressDetailMeta.setCity(city.getName());
					addressDetailMeta.setCity_id(city.getId());
				}
				if (area != null) {
					sb.append(area.getName());
					addressDetailMeta.setRegion(area.getName());
					addressDetailMeta.setRegion_id(area.getId());
				} else {
					addressDetailMeta.setRegion(null);
					addressDetailMeta.setRegion_id(null);
				}
				tvArea.setText(sb.toString());
			}
		});
	}

	private void initTitle() {
		TextView tvHeaderTitle = (TextView) findViewById(R.id.header_title);
		if (createorEdit) {
			tvHeaderTitle.setText(getString(R.string.addr_create_title));
		} else {
			tvHeaderTitle.setText(getString(R.string.addr_edit_title));
		}
	}

	private void editAddr() {
		tvTips.setVisibility(View.GONE);
		// Checks run in order and stop at the first failure, each showing its own tip: area label
		// and street detail non-blank, detail 5 to 60 characters after trimming ("Rm 1" fails,
		// "Room1" passes), name non-blank and 2 to 15 characters, phone accepted by
		// isMobileNumber.
		String addr = tvArea.getText().toString().trim();
		String detailAddr = etDetailAddr.getText().toString().trim();
		String customerName = etCustomerName.getText().toString().trim();
		String customerTel = etCustomerTel.getText().toString().trim();
		if (StringUtils.isBlank(addr) || StringUtils.isBlank(detailAddr)) {
			showTips(getString(R.string.tips_addr));
			return;
		}
		int lenAddrDetail = detailAddr.length();
		if (lenAddrDetail < 5 || lenAddrDetail > 60) {
			showTips(getString(R.string.tips_addr_invalid_length));
			return;
		}

		if (StringUtils.isBlank(customerName)) {
			showTips(getString(R.string.tips_name));
			return;
		}
		int lenCustomerName = customerName.length();
		if (lenCustomerName < 2 || lenCustomerName > 15) {
			showTips(getString(R.string.tips_name_invalid_length));
			return;
		}

		if (!StringUtils.isMobileNumber(customerTel)) {
			showTips(getString(R.string.tips_tel));
			return;
		}
		addressDetailMeta.setFullname(customerName);
		addressDetailMeta.setShipping_telephone(customerTel);
		addressDetailMeta.setAddress(detailAddr);
		// The street id is always cleared before the edit is sent.
		addressDetailMeta.setStreet_id(null);
		// A region id of "0" is sent as null instead.
		if ("0".equals(addressDetailMeta.getRegion_id())) {
			addressDetailMeta.setRegion_id(null);
		}
		task.modifyAddress(addressDetailMeta, new GenericAsyncTask.Callback<ActionMessage>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, ActionMessage result, int what) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// An exception or a null result shows the generic failure notice; the screen stays
				// open so the user can retry.
				if (e != null || result == null) {
					notice(getString(R.string.addr_edit_msg_fail));
				} else {
					// Only code 0 counts as success and closes with RESULT_OK; any other code
					// shows the server's own message and keeps the form open.
					switch (result.getCode()) {
					case 0:
						notice(getString(R.string.addr_edit_msg_success));
						setResult(RESULT_OK);
						finish();
						break;
					default:
						notice(result.getMessage());
						break;
					}
				}
			}
		});
	}

	private void createAddr() {
		// Same validation as editAddr, with the same order and limits, so a change to one rule
		// must be made in both methods.
		tvTips.setVisibility(View.GONE);
		String addr = tvArea.getText().toString().trim();
		String detailAddr = etDetailAddr.getText().toString().trim();
		String customerName = etCustomerName.getText().toString().trim();
		String customerTel = etCustomerTel.getText().toString().trim();
		if (StringUtils.isBlank(addr) || StringUtils.isBlank(detailAddr)) {
			showTips(getString(R.string.tips_addr));
			return;
		}
		int lenAddrDetail = detailAddr.length();
		if (lenAddrDetail < 5 || lenAddrDetail > 60) {
			showTips(getString(R.string.tips_addr_invalid_length));
			return;
		}

		if (StringUtils.isBlank(customerName)) {
			showTips(getString(R.string.tips_name));
			return;
		}
		int lenCustomerName = customerName.length();
		if (lenCustomerName < 2 || lenCustomerName > 15) {
			showTips(getString(R.string.tips_name_invalid_length));
			return;
		}

		if (!StringUtils.isMobileNumber(customerTel)) {
			showTips(getString(R.string.tips_tel));
			return;
		}
		addressDetailMeta.setFullname(customerName);
		addressDetailMeta.setShipping_telephone(customerTel);
		addressDetailMeta.setAddress(detailAddr);
		// Create mode always sends this fixed country id; edit mode leaves the country id as it
		// came in.
		addressDetailMeta.setCountry_id("44");

		task.createAddress(addressDetailMeta, new GenericAsyncTask.Callback<ActionMessage>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, ActionMessage result, int what) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null || result == null) {
					notice(getString(R.string.addr_create_msg_fail));
				} else {
					switch (result.getCode()) {
					case 0:
						notice(getString(R.string.addr_create_msg_success));
						setResult(RESULT_OK);
						finish();
						break;
					default:
						notice(result.getMessage());
						break;
					}
				}
			}
		});
	}

	/**
	 * Only one tip shows at a time, and each save attempt hides it again before validating.
	 */
	private void showTips(String tips) {
		tvTips.setVisibility(View.VISIBLE);
		tvTips.setText(tips);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_area:
			addrWheelController.showPop();
			break;
		case R.id.btn_save:
			// The save button runs create or edit according to the mode fixed in onCreate.
			if (createorEdit) {
				createAddr();
			} else {
				editAddr();
			}

			break;

		default:
			break;
		}
	}
}
