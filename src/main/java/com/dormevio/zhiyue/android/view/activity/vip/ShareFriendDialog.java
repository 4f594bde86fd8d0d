/*
 * Shows a wrap-content dialog holding a discount code, a display sentence naming the app and
 * product, and a copy button. Two texts are built, both ending with the url: the displayed one
 * omits the code, while the copied one leads with it. Tapping copy writes the longer text to the
 * clipboard and shows a notice only if reading it back matches. The dialog closes either way.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ShareFriendDialog {

	final Context context;
	Handler handler;
	private int FLAG_DISMISS = 1;
	private boolean flag = true;
	private int grade = 1;
	private int experience = 500;
	final SafeDialog dialog;

	public ShareFriendDialog(Context context) {
		this.context = context;
		// The context is cast to Activity here and in show, so callers must pass an Activity.
		dialog = new SafeDialog((Activity) context, R.style.signin_dialog);
	}

	public void show(ZhiyueApplication zhiyueApplication, final String ycode,final String productName,String url) {
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View popupView = View.inflate((Activity) context, R.layout.dialog_share_friend, null);
		((TextView) popupView.findViewById(R.id.text_code)).setText(ycode);
		
		final String shareContent="我的优惠码是#"+ycode+"#。用这个优惠码在#"+zhiyueApplication.getAppChName()+"#中下单#"+productName+"#,还可以获得减免。"+url;
		final String shareShowContent ="用这个优惠码在#"+zhiyueApplication.getAppChName()+"#中下单#"+productName+"#可以获得减免。"+url;
		
		((TextView) popupView.findViewById(R.id.text_dec)).setText(shareShowContent);
		((TextView) popupView.findViewById(R.id.btn_copy)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(shareContent);
				// Reading the clipboard back confirms the write before the notice is shown; on a
				// mismatch the dialog closes without a notice.
				if(StringUtils.equals(cmb.getText().toString(), shareContent)){
					Notice.notice(context, "复制成功");
				}
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		dialog.setContentView(popupView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
