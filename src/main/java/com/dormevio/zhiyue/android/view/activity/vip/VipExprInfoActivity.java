/*
 * Shows the signed-in user's level and experience. onCreate hides the body and starts a UserScore
 * load. The callback fills avatar, name, level, progress toward the next level and today's points
 * only when the load succeeds and the model user exists and is not anonymous. Only then is the
 * body made visible and the rules and level-benefit rows wired to their screens. onDestroy passes
 * the body to ImageWorker.recycleImageViewChilds.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;

/**
 * 经验值截面
 */

public class VipExprInfoActivity extends FrameActivityBase {

	public static void start(Activity act) {
		Intent intent = new Intent(act, VipExprInfoActivity.class);
		act.startActivity(intent);
	}
	
    /**
     * Created in onCreate and used by the load callback to draw the cropped avatar.
     */
    ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_expr_info);
		initSlidingMenu(true);

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// The body stays hidden until the callback fills it, so a failed load leaves only the
		// notice.
		findViewById(R.id.lay_body).setVisibility(View.GONE);

		
		zhiyueScopedImageFetcher = application.createScopedImageFetcher();

		new UserScore(application.getZhiyueModel()).loadUserScore(
				application.isNav(), application.isFixNav(),
				new GenericAsyncTask.Callback<VoScore>() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception e, VoScore result, int id) {
						// The daily experience cap comes from the model's score rules, not from
						// the loaded score.
						int exprDayMax = application.getZhiyueModel()
								.getScoreRulesManager().getExprDayMax();
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						if (e != null || result == null) {
							// The exception's message is appended when there is one; a missing
							// result alone adds nothing after the resource text.
							notice(getString(R.string.load_data_failed)
									+ (e == null ? "" : e.getMessage()));
							return;
						}

						User user = application.getZhiyueModel().getUser();
						// For a missing or anonymous user nothing is filled, and the body stays
						// hidden.
						if (user != null && !user.isAnonymous()) {

							zhiyueScopedImageFetcher.loadCroppedAvatar(user
									.getAvatar(), 0, 0,
									(ImageView) findViewById(R.id.user_avatar));

							((TextView) findViewById(R.id.text_user_name))
									.setText(user.getName());

							((TextView) findViewById(R.id.text_user_level))
									.setText("Lv."
											+ (result == null ? 0 : result
													.getLevel()));
							// The next level threshold is current experience plus the gap; for
							// example, expr 120 and gap 80 give 200, so the bar gets max 200 and
							// progress 120.
							int nextLevelExpr = result.getExpr()
									+ result.getGap();
							((TextView) findViewById(R.id.text_expr_current)).setText(String.format(getString(R.string.vip_expr_current), result.getExpr(), nextLevelExpr));
							((ProgressBar) findViewById(R.id.progress_level_up))
									.setMax(nextLevelExpr);
							((ProgressBar) findViewById(R.id.progress_level_up))
									.setProgress(result.getExpr());

							((TextView) findViewById(R.id.text_gap))
									.setText(Integer.toString(result.getGap()));
							((TextView) findViewById(R.id.vip_expr_today))
									.setText(Integer.toString(result
											.getExprToday()));
							
							((TextView) findViewById(R.id.vip_expr_day_max2))
									.setText(exprDayMax+"点)");
							// These listeners are attached only on the success path, so the rows
							// do nothing while the body is hidden.
							findViewById(R.id.lay_expr_rules)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											VipExprRulesActivity.start(getActivity());
										}
									});
							findViewById(R.id.lay_expr_behoof)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											VipGradeEffectActivity.start(getActivity());
										}
									});
							findViewById(R.id.lay_body).setVisibility(
									View.VISIBLE);
						}

					}
				});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Runs after super.onDestroy on the same body view that the callback filled.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.lay_body));
	}

}
