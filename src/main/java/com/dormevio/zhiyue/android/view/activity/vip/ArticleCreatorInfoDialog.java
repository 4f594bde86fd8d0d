/*
 * Shows a dialog with an article signer's name, phone number and address, hides each line whose
 * value is blank, and lets the user dial the number. The constructor makes one SafeDialog per
 * instance. Each show call inflates a fresh layout, fills it and sets it as the dialog content, so
 * a second call replaces the earlier content.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;

/**
 * 署名人信息对话框
 */
public class ArticleCreatorInfoDialog {

	final Activity activity;

	final SafeDialog dialog;

	public ArticleCreatorInfoDialog(final Activity activity) {
		this.activity = activity;

		dialog = new SafeDialog(activity, R.style.signin_dialog);
	}

	public void show(String name, final String number, String addr) {
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		View root = View.inflate(activity, R.layout.dialog_article_creator_info, null);
		// Blank fields are set INVISIBLE rather than GONE, so they keep their space and the other
		// lines do not shift.
		if (StringUtils.isNotBlank(name)) {
			((TextView) root.findViewById(R.id.name_article_creator)).setText(name);
		}else {
			((TextView)root.findViewById(R.id.name_article_creator)).setVisibility(View.INVISIBLE);
			root.findViewById(R.id.line_name).setVisibility(View.INVISIBLE);
		}
		if (StringUtils.isNotBlank(number)) {
			((TextView) root.findViewById(R.id.tel_article_creator)).setText(number);
		}else {
			((TextView)root.findViewById(R.id.tel_article_creator)).setVisibility(View.INVISIBLE);
			// With no number the call button is also disabled, on top of the blank check inside
			// its click handler.
			root.findViewById(R.id.line_num).setVisibility(View.INVISIBLE);
			((Button) root.findViewById(R.id.btn_call_creator)).setEnabled(false);
		}
		if (StringUtils.isNotBlank(addr)) {
			((TextView) root.findViewById(R.id.addr_article_creator)).setText(addr);
		}else {
			((TextView)root.findViewById(R.id.addr_article_creator)).setVisibility(View.INVISIBLE);
		}
		
		((Button) root.findViewById(R.id.btn_call_creator))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (StringUtils.isBlank(number)) {
							Notice.notice(activity, "电话为空");
						} else {
							// The dialer URI is built by prefixing the raw number, so "12345"
							// becomes "tel:12345".
							ViewUtils.callTelephone(activity, "tel:" + number);
						}
					}
				});
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
