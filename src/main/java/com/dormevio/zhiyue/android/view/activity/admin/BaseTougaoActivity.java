/*
 * Base screen for composing a post with a title, a description, up to nine picked or captured
 * images and optional contact details, leaving posting and draft saving, deleting and cancelling
 * to subclasses. The view fields are never assigned here, so a subclass must bind them and call
 * setupGridImgController before results, validation or exit checks run, since those all use
 * gridImageController. onActivityResult sends image requests to the grid controller and
 * contact-editor results into initContactInfo, which also sets useContact. finish lets anonymous
 * users leave at once; other users who have input and a draft get a save/delete/cancel dialog
 * instead.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.GridImagesUploadController;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

public abstract class BaseTougaoActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * Request codes handed to the grid controller and matched in onActivityResult to tell camera
	 * results from gallery picks.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	static final int MAX_IMG_COUNT = 9;
	static final int MAX_TITLE_COUNT = 50;
	/**
	 * Thumbnail size: 60dp converted to pixels once, when the class loads, using the application
	 * context.
	 */
	static final int IMG_WIDTH = DensityUtil.dp2px(
			ZhiyueApplication.getApplication(), 60.0F);
	static final int IMG_HEIGHT = DensityUtil.dp2px(
			ZhiyueApplication.getApplication(), 60.0F);
	/**
	 * Request code for the contact editor, distinct from the two image codes.
	 */
	static final int EDIT_CONTACT = 5;
	/**
	 * Set to 1 while contact details are shown and attached, otherwise 0; hasInput counts 1 as
	 * input.
	 */
	int useContact = 0;

	ZhiyueApplication application;

	EditText etTitle;
	EditText etDesc;

	VerticalScrollView scrollView;
	GridView gvAddImg;

	ViewGroup llContact;
	ViewGroup rlContactInfo;

	TextView tvContactName;
	TextView tvContactTel;
	TextView tvContactAddr;

	TextView tvAddImgNotice;

	protected GridImagesUploadController gridImageController;

	/**
	 * While null, isNeedSaveBeforeExit never offers the draft dialog, even with input.
	 */
	protected TougaoDraft draft;

	/**
	 * The add-image listener shows or hides tvAddImgNotice; deletions go to the subclass's
	 * listener.
	 */
	protected void setupGridImgController(
			GridImagesUploadController.OnDeleteImgListener onDeleteImgListener) {
		gridImageController = new GridImagesUploadController(getActivity(),
				gvAddImg, MAX_IMG_COUNT, IMG_WIDTH, IMG_HEIGHT, false,
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		gridImageController
				.setOnAddImgListener(new GridImagesUploadController.OnAddImgListener() {
					@Override
					public void hideNotice() {
						tvAddImgNotice.setVisibility(View.GONE);
					}
					@Override
					public void showNotice() {
						tvAddImgNotice.setVisibility(View.VISIBLE);
					}
				});
		gridImageController
				.setOnDeleteImgListener(onDeleteImgListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refocuses the description after any returning activity, before the request code is
		// inspected.
		etDesc.setFocusable(true);
		etDesc.setFocusableInTouchMode(true);
		etDesc.requestFocus();
		ViewUtils.hideSoftInputMode(scrollView, getApplicationContext(), true);
		if (requestCode == PEEK_PICTURE_FLAG
				|| requestCode == TAKE_PICTURE_FLAG) {

			// A successful gallery pick clears the current images before the controller handles
			// the result; camera results and cancelled picks leave them in place.
			if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK)
				gridImageController.clearImages(false);

			gridImageController.onActivityResult(requestCode, resultCode, data);
			// Redraws the grid so the changed image list appears.
			gridImageController.setGridList();
		} else if (requestCode == EDIT_CONTACT && data != null) {
			boolean needContact = TougaoContactEditActivity
					.getNeedContactForResult(data);
			String contactItemName = TougaoContactEditActivity
					.getContactNameForResult(data);
			String contactItemAddress = TougaoContactEditActivity
					.getContactAddressForResult(data);
			String contactItemTel = TougaoContactEditActivity
					.getContactTelForResult(data);
			initContactInfo(needContact, contactItemName, contactItemAddress,
					contactItemTel);
		}
	}

	/**
	 * Checks in order and stops at the first failure. A 51-character title fails the 50 limit. A
	 * blank description passes only if at least one image is present. A 10001-character
	 * description fails the 10000 limit, which the message gives as 1 wan characters.
	 */
	protected boolean checkVailid() {
		String title = etTitle.getText().toString().trim();
		String content = etDesc.getText().toString().trim();
		if (StringUtils.isBlank(title)) {
			notice("标题为空");
			return false;
		} else if (title.length() > MAX_TITLE_COUNT) {
			notice("标题长度不能大于" + MAX_TITLE_COUNT + "个字");
			return false;
		} else if (StringUtils.isBlank(content)
				&& gridImageController.isEmpty()) {
			notice("内容为空");
			return false;
		} else if (StringUtils.isNotBlank(content) && content.length() > 10000) {
			notice("内容长度不能大于" + 1 + "万字");
			return false;
		}
		return true;
	}

	/**
	 * Without contact, the block is hidden, useContact resets to 0 and a tap opens the editor
	 * without the flag. A ContactTask lookup also starts. With contact, the details are shown and
	 * both views reopen the editor with the flag set.
	 */
	protected void initContactInfo(boolean needContact,
			String contactItemName, String contactItemAddress,
			String contactItemTel) {
		if (!needContact) {
			useContact = 0;
			rlContactInfo.setVisibility(View.GONE);
			llContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TougaoContactEditActivity.start(getActivity(),
							EDIT_CONTACT);
				}
			});
			new ContactTask(application.getZhiyueModel())
					.getContact(null);
		} else {
			useContact = 1;
			rlContactInfo.setVisibility(View.VISIBLE);
			tvContactAddr.setText(contactItemAddress);
			tvContactName.setText(contactItemName);
			tvContactTel.setText(contactItemTel);
			llContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TougaoContactEditActivity.start(getActivity(), true,
							EDIT_CONTACT);
				}
			});
			rlContactInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TougaoContactEditActivity.start(getActivity(), true,
							EDIT_CONTACT);
				}
			});
		}
	}

	/**
	 * Item index maps to action: 0 saves, 1 deletes, 2 cancels; the dialog is dismissed after any
	 * choice.
	 */
	protected void initSaveDraftDialog() {
		CharSequence[] items = new CharSequence[] {
				getString(R.string.btn_save_draft),
				getString(R.string.btn_delete),
				getString(R.string.btn_cancel) };
		android.app.Dialog dialog = CuttListDialog.createDialog(getActivity(),
				getLayoutInflater(), getString(R.string.btn_draft_next), items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							saveDraft();
							break;
						case 1:
							deleteDraft();
							break;
						case 2:
							cancelDialog();
							break;
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	protected abstract void saveDraft();

	protected abstract void deleteDraft();

	protected abstract void cancelDialog();

	protected abstract void doPost();

	/**
	 * True if either text field has text, any image is present, or contact details are attached.
	 */
	protected boolean hasInput() {
		if (ViewUtils.inputNotEmpty(etDesc) || ViewUtils.inputNotEmpty(etTitle)
				|| !gridImageController.isEmpty() || useContact == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Closes the side menu first so the dialog is not hidden behind it; returning true tells
	 * finish not to close the screen.
	 */
	protected boolean isNeedSaveBeforeExit() {
		if (hasInput() && draft != null) {
			if (menu.isMenuShowing()) {
				menu.toggle();
			}
			initSaveDraftDialog();
			return true;
		}
		return false;
	}

	/**
	 * Closes directly through super.finish, skipping the draft check in the overridden finish.
	 */
	protected void back() {
		super.finish();
	}

	@Override
	public void btnActionHeaderRight0(View view) {
		doPost();
	}

	/**
	 * Anonymous users exit without a prompt; otherwise the screen closes only when no draft dialog
	 * was shown.
	 */
	@Override
	public void finish() {
		if (ZhiyueApplication.getApplication().getZhiyueModel()
				.isUserAnonymous()) {
			back();
		} else {
			boolean InitSaveDraftDialog = isNeedSaveBeforeExit();
			if (!InitSaveDraftDialog)
				super.finish();
		}
	}
}
