/*
 * Shows a full-screen dialog for the user's grade level, with an optional title line and a share
 * button. Sharing builds a GradeShareInfo from the UserGradeShareMeta (title, text, URL, an
 * optional single image and the app name) and opens the share dialog. Closing goes through
 * dismiss, which closes the dialog only while the application reports that it is in use.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.personal.UserGradeShareMeta;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.community.GradeShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;

public class GradeDialog {

	final Activity activity;

	final SafeDialog dialog;

	Handler handler;

	private int FLAG_DISMISS = 1;
	private boolean flag = true;
	private int grade = 1;
	private int experience = 500;

	public GradeDialog(final Activity activity) {
		this.activity = activity;
		dialog = new SafeDialog(activity, R.style.signin_dialog);
	}

	public void show(int level, final UserGradeShareMeta meta) {

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The level is passed as a string into the number_user_level format, so level 3 fills its
		// placeholder with "3".
		View root = View.inflate(activity, R.layout.dialog_grade, null);
		((TextView) root.findViewById(R.id.text_lv)).setText(String.format(
				activity.getString(R.string.number_user_level), Integer.toString(level)));
		// With no level name, text_grade keeps whatever the layout gives it. With a name it reads
		// 获得【name】称号.
		if (StringUtils.isNotBlank(meta.getLevelName())) {
			((TextView) root.findViewById(R.id.text_grade)).setText("获得"
					+ "【" + meta.getLevelName() + "】称号");
		}
		((Button) root.findViewById(R.id.btn_share_grade))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// dismiss runs before the share dialog is created, so the grade dialog
						// closes, or arms its retry, first.
						dismiss();
						String title = meta.getTitle();
						String text = meta.getText();

						List<ImageInfo> candiateImageInfos = null;
						// The image list stays null when the meta has no image, and GradeShareInfo
						// receives that null.
						if (StringUtils.isNotBlank(meta.getImage())) {
							candiateImageInfos = ShareInfo
									.buildSingleImageList(meta.getImage());
						}
						ZhiyueApplication za = (ZhiyueApplication) activity
								.getApplication();
						ShareInfo shareInfo = new GradeShareInfo(
								title, text, 0, meta.getUrl(), candiateImageInfos,
								za.getBaseAppParams().appChName());
						List<ShareButton> shareButtons = new ShareTargetList(
								activity).getArticleSahreList();
						CuttDialog.createShareToSNSDialog(
								(ZhiyueApplication) activity.getApplication(),
								activity, activity.getLayoutInflater(), "", 204,
								20, 26, 20, 26, 0, shareButtons, 5, 0, 0, 45,
								3, 20, 3, shareInfo, 0, null, null, 1, false,
								"", "");

					}
				});
		((ImageView) root.findViewById(R.id.btn_close_dialog_grade))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	public void dismiss() {
		// When the app is in use, the dialog closes and flag is cleared. Otherwise the dialog
		// stays open, and every tap on lay_dialog calls this method again until the check passes.
		if (((ZhiyueApplication) activity.getApplication()).isAppInUse()) {
			dialog.dismiss();
			flag = false;
		} else {
			dialog.findViewById(R.id.lay_dialog).setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});;
		}

	}
}
