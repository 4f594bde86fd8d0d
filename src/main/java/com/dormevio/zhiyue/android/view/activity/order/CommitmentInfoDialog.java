/*
 * Shows a full-screen dialog that lists commitment entries as title and content rows. The dialog
 * is built once in the constructor and reused. Each call to show inflates a fresh root layout and
 * adds one row per map entry. It then wires the cancel button to dismiss the dialog and installs
 * the root as the content. Taps outside the dialog do not close it, so the cancel button is the
 * only close path this code sets up.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Map;

public class CommitmentInfoDialog {

	final Activity activity;
	final SafeDialog dialog;

	public CommitmentInfoDialog(Activity activity) {
		this.activity = activity;
		dialog = new SafeDialog(activity, R.style.signin_dialog);
	}

	public void show(Map<String,String> commitment) {
		// The window size is set before any content, so the dialog fills the screen in both
		// directions.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		final View root = View.inflate(activity, R.layout.dialog_commitment, null);
		// Rows follow the map's iteration order. An empty map gives an empty list container.
		for (Map.Entry<String, String> entry : commitment.entrySet()) {
			String textTitel = entry.getKey();
			String textContent = entry.getValue();
			final View commitmentView = View.inflate(activity, R.layout.lay_commitment_info_item, null);
			((TextView) commitmentView.findViewById(R.id.text_assure_title)).setText(textTitel);
			((TextView) commitmentView.findViewById(R.id.text_assure_content)).setText(textContent);
			((LinearLayout) root.findViewById(R.id.lay_commitment_info)).addView(commitmentView);
		}

		root.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
