/*
 * Shows the current user's score page. onCreate hides the body and asks UserScore for the score in
 * the background. On success it fills in the current score, today's score and the daily maximum,
 * makes the rules row open the rules screen, and shows the body. On an exception or a null result
 * it shows a notice and leaves the body hidden.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 *
 * 积分信息
 * 
 */
public class VipScoreInfoActivity extends FrameActivityBase {

	/**
	 * No extras are passed, because onCreate loads all of the data itself.
	 */
	public static void start(Activity act) {
		Intent intent = new Intent(act, VipScoreInfoActivity.class);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_score_info);
		initSlidingMenu(true);
		final ZhiyueApplication app = (ZhiyueApplication) getApplication();
		// The body stays hidden until the score arrives, and only the success branch makes it
		// visible again.
		findViewById(R.id.lay_body).setVisibility(View.GONE);

		UserScore userScore = new UserScore(app.getZhiyueModel());
		userScore.loadUserScore(app.isNav(), app.isFixNav(),
				new GenericAsyncTask.Callback<VoScore>() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception ex, VoScore result,
							int actionId) {
						// The progress indicator is hidden before the outcome is checked, so it
						// goes away on both success and failure.
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						if (ex != null || result == null) {
							// The notice is the failure text followed by the exception message; a
							// null result with no exception shows the failure text alone.
							notice(getString(R.string.load_data_failed)
									+ (ex == null ? "" : ex.getMessage()));
						} else {

							((TextView) findViewById(R.id.text_score_current))
									.setText(Integer.toString(result.getScore()));
							((TextView) findViewById(R.id.text_score_today))
									.setText(Integer.toString(result.getScoreToday()));

							// The daily maximum comes from the model's score rules manager, not
							// from the loaded VoScore, and is filled into the format string's
							// placeholder.
							int scoreDayMax = app.getZhiyueModel().getScoreRulesManager().getScoreDayMax();

							((TextView) findViewById(R.id.text_score_day_max))
									.setText(String.format(getString(R.string.vip_score_day_max_des), scoreDayMax));

							// The click listener is attached only after a successful load, so the
							// rules row does nothing before then.
							findViewById(R.id.lay_score_rules)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											NBSEventTraceEngine.onClickEventEnter(v, this);
											VipScoreRulesActivity.start(getActivity());
											NBSEventTraceEngine.onClickEventExit();
										}
									});
							findViewById(R.id.lay_body).setVisibility(
									View.VISIBLE);
						}
					}
				});

	}

}
