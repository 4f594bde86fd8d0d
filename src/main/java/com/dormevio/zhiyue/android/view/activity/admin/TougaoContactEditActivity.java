/*
 * Lets the user edit a contact's name, address and phone, and hands the result back to the
 * launching activity as an activity result. onCreate reads the needContact extra, attaches the
 * save-button colour watchers and the delete row, then loadContactInfo fetches the stored contact
 * in the background into origContact and the three fields. Saving validates first. If nothing
 * changed it returns origContact's values; otherwise it sends the typed values through
 * ContactTask.updateContact and returns the contact the task hands back. Callers read the reply
 * through the static getters, which fall back to false or "" when an extra is absent.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

public class TougaoContactEditActivity extends FrameActivity implements
		FrameActivity.FrameHeader2btn {

	/**
	 * Extra keys shared by the launch intent and the result intent; NEED_CONTACT is read in both
	 * directions.
	 */
	static final String NEED_CONTACT = "needContact";
	static final String CONTACT_ADDRESS = "needContactAddress";
	static final String CONTACT_NAME = "contactName";
	static final String CONTACT_TEL = "needContactTel";

	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	AutoHideSoftInputEditView textName, textAddress, textTel;
	/**
	 * Boxed flag, assigned in onCreate from the launch extra with a default of false; it is
	 * unboxed in the if checks below and in the load callback.
	 */
	Boolean needContact;
	/**
	 * Stays null when loading fails or yields no contact; checkContactInfoChanged then reports a
	 * change, so saving always goes through updateContact.
	 */
	Contact origContact = null;

	/**
	 * Sends no NEED_CONTACT extra, so onCreate reads false and hides the delete row.
	 */
	public static void start(Activity context, int requestCode) {
		Intent intent = new Intent(context, TougaoContactEditActivity.class);

		context.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity context, boolean needContact,
			int requestCode) {
		Intent intent = new Intent(context, TougaoContactEditActivity.class);
		intent.putExtra(NEED_CONTACT, needContact);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * The hasExtra guard plus the false default make a result without the key read as false.
	 */
	public static boolean getNeedContactForResult(Intent data) {
		return data.hasExtra(NEED_CONTACT) ? data.getBooleanExtra(NEED_CONTACT,
				false) : false;
	}

	/**
	 * Falls back to "" when the result carries no name; the address and phone getters below work
	 * the same way.
	 */
	public static String getContactNameForResult(Intent data) {
		return data.hasExtra(CONTACT_NAME) ? data.getStringExtra(CONTACT_NAME)
				: "";
	}

	public static String getContactAddressForResult(Intent data) {
		return data.hasExtra(CONTACT_ADDRESS) ? data
				.getStringExtra(CONTACT_ADDRESS) : "";
	}

	public static String getContactTelForResult(Intent data) {
		return data.hasExtra(CONTACT_TEL) ? data.getStringExtra(CONTACT_TEL)
				: "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.post_contact_edit);

		initSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();

		textName = (AutoHideSoftInputEditView) findViewById(R.id.text_name);
		textAddress = (AutoHideSoftInputEditView) findViewById(R.id.text_address);
		textTel = (AutoHideSoftInputEditView) findViewById(R.id.text_tel);
		needContact = getIntent().getBooleanExtra(NEED_CONTACT, false);

		// Must come after the findViewById calls, because it attaches watchers to textName and
		// textTel, which are null before that.
		setBtnSaveStatus();

		// The delete row is shown only when the caller passed true; confirming returns RESULT_OK
		// with needContact false and empty strings, which the getters read back as false and "".
		if (needContact) {
			findViewById(R.id.lay_delete).setVisibility(View.VISIBLE);

			findViewById(R.id.lay_delete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							CuttDialog.createDeleteDialog(
									getActivity(),
											 getLayoutInflater(),
									getString(R.string.ask_contact_delete),
									textName.getText().toString(),
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View view) {
											NBSEventTraceEngine.onClickEventEnter(view, this);
											setResult(
													Activity.RESULT_OK,
													buildIntentForResult(false,
															"", "", ""));
											finish();
											NBSEventTraceEngine.onClickEventExit();
										}
									});
							NBSEventTraceEngine.onClickEventExit();
						}
					});

		} else {
			findViewById(R.id.lay_delete).setVisibility(View.GONE);
		}

		// Runs after the watchers are attached, so filling the fields in the callback also
		// switches the save button to its active colour.
		loadContactInfo();

		// ACTION_DOWN anywhere in the body hides the keyboard; returning false leaves the touch
		// for child views to handle.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(),
							true);
				}
				return false;
			}
		});

	}

	/**
	 * Picks an inactive and an active text colour for the current theme and starts the save button
	 * on the inactive one, since the fields are empty before loading. For example, under the Blue
	 * theme the button shows text_btn_trans__blue until both name and phone hold text, then
	 * nav_btn_text__blue.
	 */
	private void setBtnSaveStatus() {
		int color;
		int actColor;
		 if(zhiyueApplication.getThemeRes() == R.style.cuttThemeStyle_Blue){
			 color = getResources().getColor(R.color.text_btn_trans__blue);
			 actColor = getResources().getColor(R.color.nav_btn_text__blue);
		     Button btnSave = (Button) findViewById(R.id.btn_header_right);
			btnSave.setTextColor(color);
		}else if (zhiyueApplication.getThemeRes() == R.style.cuttThemeStyle_Pink){
			 color = getResources().getColor(R.color.text_btn_trans__pink);
			 actColor = getResources().getColor(R.color.nav_btn_text__pink);
		     Button btnSave = (Button) findViewById(R.id.btn_header_right);
			btnSave.setTextColor(color);
		 }else if (zhiyueApplication.getThemeRes() == R.style.cuttThemeStyle_Red_ckxx01) {
			color = getResources().getColor(R.color.text_btn_trans__ckxx);
			actColor = getResources().getColor(R.color.nav_btn_text__ckxx);
			Button btnSave = (Button) findViewById(R.id.btn_header_right);
			btnSave.setTextColor(color);
		} else if (zhiyueApplication.getThemeRes() == R.style.cuttThemeStyle_Grey) {
			color = getResources().getColor(R.color.text_btn_trans);
			actColor = getResources().getColor(R.color.nav_btn_text);
			Button btnSave = (Button) findViewById(R.id.btn_header_right);
			btnSave.setTextColor(color);
		} else {
			color = getResources().getColor(R.color.text_btn_trans__district);
			actColor = getResources().getColor(R.color.nav_btn_text__district);
			Button btnSave = (Button) findViewById(R.id.btn_header_right);
			btnSave.setTextColor(color);
		}

		// actColor fills the parameter used when both fields have text and color fills
		// unPostColor; the address field is not watched, so it never affects the colour.
		addTextColorUpdater(textName, textTel, (Button) findViewById(R.id.btn_header_right), actColor,color, getActivity());
	}

	/**
	 * Both watchers run the same test, so the colour always matches the current state of the two
	 * fields, whichever one changed. Only the colour changes: the save action stays reachable and
	 * is checked by checkContactInfoValid.
	 */
	public void addTextColorUpdater(final TextView listenText1,final TextView listenText2,final TextView modifyText,final int color,final int unPostColor,Context context) {
		listenText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(listenText1.getText())||TextUtils.isEmpty(listenText2.getText())){
					modifyText.setTextColor(unPostColor);
				}else {
					modifyText.setTextColor(color);
				}

			}
		});

		listenText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(listenText1.getText())||TextUtils.isEmpty(listenText2.getText())){
					modifyText.setTextColor(unPostColor);
				}else {
					modifyText.setTextColor(color);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * onBegin shows the header progress and handle hides it. An exception gives an error notice. A
	 * null contact is reported only when needContact is true; otherwise the fields stay empty and
	 * origContact stays null.
	 */
	private void loadContactInfo() {

		ContactTask contactTask = new ContactTask(zhiyueModel);
		contactTask.getContact(new ContactTask.ContactCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception ex, Contact contact) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);

				if (ex != null) {
					Notice.noticeException(getActivity(), ex);
				} else if (contact == null && needContact) {
					notice(getString(R.string.load_contact_failed));
				} else if (contact != null) {
					origContact = contact;
					textName.setText(contact.getName());
					textAddress.setText(contact.getAddress());
					textTel.setText(contact.getPhone());
				}
			}
		});
	}

	/**
	 * Validation runs first and any failure stays on screen. When nothing changed, origContact is
	 * non-null, since checkContactInfoChanged returns true for null, so its values are returned
	 * without a network call.
	 */
	@Override
	public void btnActionHeaderRight0(View view) {

		if (!checkContactInfoValid()) {
			return;
		}

		if (!checkContactInfoChanged()) {
			ViewUtils.hideSoftInputMode(findViewById(R.id.text_name),
					getActivity(), true);
			ViewUtils.hideSoftInputMode(findViewById(R.id.text_tel),
					getActivity(), true);
			ViewUtils.hideSoftInputMode(findViewById(R.id.text_address),
					getActivity(), true);

			setResult(
					Activity.RESULT_OK,
					buildIntentForResult(true, origContact.getName(),
							origContact.getAddress(), origContact.getPhone()));
			finish();
		} else {
			// The result is built from the contact the task returns, not from the typed text.
			ContactTask contactTask = new ContactTask(zhiyueModel);
			contactTask.updateContact(textName.getText().toString(),
					textAddress.getText().toString(), textTel.getText()
							.toString(), new ContactTask.ContactCallback() {
						@Override
						public void onBegin() {
							findViewById(R.id.header_progress).setVisibility(
									View.VISIBLE);
						}

						@Override
						public void handle(Exception ex, Contact contact) {
							findViewById(R.id.header_progress).setVisibility(
									View.GONE);

							if (ex != null) {
								Notice.noticeException(getActivity(), ex);
							} else if (contact == null) {
								notice(getString(R.string.save_contact_failed));
							} else {
								ViewUtils.hideSoftInputMode(
										findViewById(R.id.text_name),
										getActivity(), true);
								ViewUtils.hideSoftInputMode(
										findViewById(R.id.text_tel),
										getActivity(), true);
								ViewUtils.hideSoftInputMode(
										findViewById(R.id.text_address),
										getActivity(), true);

								setResult(
										Activity.RESULT_OK,
										buildIntentForResult(true,
												contact.getName(),
												contact.getAddress(),
												contact.getPhone()));
								finish();
							}
						}
					});
		}

	}

	/**
	 * Finishes without setResult, so the caller receives Android's default RESULT_CANCELED and no
	 * extras.
	 */
	@Override
	public void btnActionHeaderLeft(View view) {
		ViewUtils.hideSoftInputMode(findViewById(R.id.text_name),
				getActivity(), true);
		ViewUtils.hideSoftInputMode(findViewById(R.id.text_tel),
				getActivity(), true);
		ViewUtils.hideSoftInputMode(findViewById(R.id.text_address),
				getActivity(), true);
		finish();
	}

	/**
	 * Compares each field's text with origContact through StringUtils.equals and returns true at
	 * the first difference; a null origContact counts as changed.
	 */
	private boolean checkContactInfoChanged() {
		String name = textName.getText().toString();
		String address = textAddress.getText().toString();
		String tel = textTel.getText().toString();
		if (origContact == null) {
			return true;
		} else if (!StringUtils.equals(origContact.getName(), name)) {
			return true;
		} else if (!StringUtils.equals(origContact.getAddress(), address)) {
			return true;
		} else if (!StringUtils.equals(origContact.getPhone(), tel)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks run in order and only the first failure is shown. The name must not be blank and may
	 * have at most 15 characters. The address may be empty but may have at most 40. The phone must
	 * not be blank and must pass isPhoneNumber. For example, a 16-character name shows
	 * contact_name_length_invalid and returns false without looking at the address or phone.
	 */
	private boolean checkContactInfoValid() {
		String name = textName.getText().toString();
		String address = textAddress.getText().toString();
		String tel = textTel.getText().toString();

		boolean valid = true;
		if (StringUtils.isBlank(name)) {
			notice(R.string.contact_name_empty);
			valid = false;
		} else if (name.length() > 15) {
			notice(R.string.contact_name_length_invalid);
			valid = false;
		} else if (address.length() > 40) {
			notice(R.string.contact_address_length_invalid);
			valid = false;
		} else if (StringUtils.isBlank(tel)) {
			notice(R.string.contact_tel_empty);
			valid = false;
		} else if (!StringUtils.isPhoneNumber(tel)) {
			notice(R.string.shop_phone_invalid_fail);
			valid = false;
		}

		return valid;
	}

	/**
	 * Packs the four extras that the static getters read back.
	 */
	private Intent buildIntentForResult(Boolean needContact, String name,
			String address, String tel) {
		Intent data = new Intent();
		data.putExtra(NEED_CONTACT, needContact);
		data.putExtra(CONTACT_NAME, name);
		data.putExtra(CONTACT_ADDRESS, address);
		data.putExtra(CONTACT_TEL, tel);
		return data;
	}

}
