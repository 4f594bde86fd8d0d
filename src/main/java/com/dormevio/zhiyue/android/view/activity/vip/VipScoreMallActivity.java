/*
 * Builds the score mall home screen from two separate loads: the user's score through UserScore
 * and, when a user exists, a background task that fetches recommended gifts. The field data counts
 * the loads that have completed, and the body is shown and the progress indicator hidden only when
 * that count reaches 2. Taps on history, mall and gift items all pass through gotoMall. gotoMall
 * sends an anonymous user to login and a user without a phone to phone binding, storing targetUrl
 * so onActivityResult can try again. targetUrl is kept in the saved-instance bundle so it survives
 * the activity being recreated.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ScoreMallRecommend;
import com.dormevio.zhiyue.android.api.model.meta.ScoreMallRecommendGift;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.ScoreMallBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 *
 * 积分商城
 *
 */
public class VipScoreMallActivity extends FrameActivityBase {

	/**
	 * Bundle key under which targetUrl is saved and restored.
	 */
	private static final String TARGET_URL = "TARGET_URL";// 跳转路径

	/**
	 * The number of gifts requested and the most that are shown; if fewer than this arrive, the
	 * whole recommend section is hidden.
	 */
	private static final int RECOMMEND_COUNT = 3;// 推荐数量

	/**
	 * URL waiting for login or phone binding to finish; gotoMall sets it and onActivityResult
	 * reads it.
	 */
	String targetUrl;
	User user;
	VoScore voScore;
	/**
	 * Counts completed loads. The score callback adds one only on success, and the recommend path
	 * adds one on every outcome, including when there is no user.
	 */
	int data = 0;

	public static void start(Activity act) {
		Intent intent = new Intent(act, VipScoreMallActivity.class);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_score_mall);
		initSlidingMenu(true);
		// Restores the pending URL so a login or binding result that arrives after recreation can
		// still open it.
		if (savedInstanceState != null) {
			targetUrl = savedInstanceState.getString(TARGET_URL);
		}
		final ZhiyueApplication app = (ZhiyueApplication) getApplication();

		// The body stays hidden until both loads have added to data.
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
					public void handle(Exception ex, final VoScore result,
							int actionId) {
						if (ex != null || result == null) {
							notice(getString(R.string.load_data_failed)
									+ (ex == null ? "" : ex.getMessage()));
						} else {
							// Keeps the loaded score in a field; the click handlers below capture
							// the final result directly.
							voScore = result;
							((TextView) findViewById(R.id.text_score_current))
									.setText(Integer.toString(result.getScore()));

							findViewById(R.id.lay_score_rules)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													NBSEventTraceEngine.onClickEventEnter(v, this);
													VipScoreInfoActivity
															.start(getActivity());
													NBSEventTraceEngine.onClickEventExit();
												}
											});
							findViewById(R.id.ll_mine_score_gift)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													NBSEventTraceEngine.onClickEventEnter(v, this);
													// Opens the history URL from the loaded score, after
													// the login and phone checks in gotoMall.
													gotoMall(result
															.getHistoryUrl());
													NBSEventTraceEngine.onClickEventExit();
												}
											});
							findViewById(R.id.ll_mall)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													NBSEventTraceEngine.onClickEventEnter(v, this);
													gotoMall(result
															.getMallUrl());
													NBSEventTraceEngine.onClickEventExit();
												}
											});
							// Whichever load finishes second makes the count equal 2, which hides
							// the progress indicator and shows the body.
							data++;
							if (data == 2) {
								findViewById(R.id.header_progress)
										.setVisibility(View.GONE);
								findViewById(R.id.lay_body).setVisibility(
										View.VISIBLE);
							}
						}
					}
				});

		// Recommendations need the user's id; with no user the section is cleared at once and that
		// load counts as done.
		user = app.getZhiyueModel().getUser();
		if (user != null) {
			new GenericAsyncTask<ScoreMallRecommend>() {
				@Override
				protected void query(GenericAsyncTask<ScoreMallRecommend>.Result result)
						throws Exception {
					// Asks the model for RECOMMEND_COUNT gifts for this user and app; the value
					// placed in result.result is what handle receives.
					result.result = app.getZhiyueModel()
							.getScoreMallRecommend(user.getId(),
									RECOMMEND_COUNT, app.getAppId());
				}
			}.setCallback(new GenericAsyncTask.Callback<ScoreMallRecommend>() {

				@Override
				public void handle(Exception ex, ScoreMallRecommend result,
						int actionId) {
					// An exception only adds a notice; the result check below still decides
					// whether any gifts are shown.
					if (ex != null)
						notice(ex.getMessage());

					// A missing or unsuccessful response hides the section, and the notice
					// includes the response's error text when a response exists.
					if (result == null || !result.isSuccess()) {
						notice(getString(R.string.error_query_data_failed)
								+ (result != null ? result.getError() : ""));
						initRecommendGifts(null);
					} else {
						initRecommendGifts(result.getData());
					}
					data++;
					if (data == 2) {
						findViewById(R.id.header_progress)
								.setVisibility(View.GONE);
						findViewById(R.id.lay_body).setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onBegin() {
					findViewById(R.id.header_progress).setVisibility(
							View.VISIBLE);
				}
			}).execute();
		} else {
			// With no user there is nothing to recommend, so the section is hidden and this load
			// is counted as complete.
			initRecommendGifts(null);
			data++;
			if (data == 2) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				findViewById(R.id.lay_body).setVisibility(View.VISIBLE);
			}
		}

	}

	private void initRecommendGifts(List<ScoreMallRecommendGift> gifts) {
		ViewGroup parentView = (ViewGroup) findViewById(R.id.ll_recommend_gift);
		// Clearing first keeps repeated calls from stacking items. For example, 2 gifts is below
		// 3, so the section is hidden; 5 gifts shows only the first 3.
		parentView.removeAllViews();
		if (gifts == null || gifts.size() < RECOMMEND_COUNT) {
			findViewById(R.id.ll_recommend).setVisibility(View.GONE);
		} else {
			int i = 0;
			for (final ScoreMallRecommendGift gift : gifts) {
				// Stops at RECOMMEND_COUNT even when the server returns more gifts.
				if (i >= RECOMMEND_COUNT)
					break;
				final ViewGroup giftView = (ViewGroup) getLayoutInflater()
						.inflate(R.layout.score_mall_gift_item, null);
				((TextView) giftView.findViewById(R.id.tv_gift_name))
						.setText(gift.getName());
				((TextView) giftView.findViewById(R.id.tv_gift_score))
						.setText(gift.getJifen_price());
				ImageLoaderZhiyue
						.getInstance()
						.displayImage(
								gift.getImage(),
								(ImageView) giftView
										.findViewById(R.id.img_gift),
								ImageLoaderZhiyue
										.getSquareLoadingImageOptions());
				giftView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						// The detail URL is built from the gift's prefix, its product id and the
						// auth token read at the moment of the click.
						gotoMall(ZhiyueUrl.getScoreMallProductDetailUrl(
								gift.getJifen_detail_prefix(),
								gift.getProduct_id(),
								((ZhiyueApplication) getApplication())
										.getZhiyueModel().getAuthHandler()
										.getToken()));
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				// Width 0 with weight 1 gives each item an equal share of the row, so three items
				// take a third each.
				parentView.addView(giftView, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				i++;
			}
		}
	}

	/**
	 * Request codes that tell the login result and the phone-binding result apart in
	 * onActivityResult.
	 */
	private static final int REQUEST_LOGIN_FOR_MALL = 1;
	private static final int REQUEST_BIND_PHONE_FOR_MALL = 2;

	/**
	 * 跳转积分商城
	 */
	private void gotoMall(String url) {
		// A blank URL is ignored, and targetUrl is left as it was.
		if (!StringUtils.isBlank(url)) {
			User user = ((ZhiyueApplication) getApplication()).getZhiyueModel()
					.getUser();
			// A missing or anonymous user must log in first; the URL is remembered for the retry.
			if (user == null || user.isAnonymous()) {
				VipLoginActivity.startForResult(getActivity(),
						REQUEST_LOGIN_FOR_MALL);
				targetUrl = url;// 记录要跳转的url
			} else {
				// A logged-in user without a phone must bind one before the mall opens.
				if (StringUtils.isBlank(user.getPhone())) {
					VipBindPhoneActivity.startForResult(getActivity(), REQUEST_BIND_PHONE_FOR_MALL, "", "bind");
					targetUrl = url;// 记录要跳转的url
				} else {
					// Only a non-anonymous user with a phone reaches the mall browser.
					ScoreMallBrowserFactory.start(getActivity(), "", url);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from either request runs gotoMall again with the stored URL, which repeats
		// both checks. For example, a login that leaves no phone moves on to phone binding. Any
		// other result code leaves targetUrl unused.
		if (requestCode == REQUEST_LOGIN_FOR_MALL
				&& resultCode == Activity.RESULT_OK) {
			gotoMall(targetUrl);
		}else if (requestCode == REQUEST_BIND_PHONE_FOR_MALL
				&& resultCode == Activity.RESULT_OK) {
			gotoMall(targetUrl);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A blank targetUrl is not saved, so after recreation it stays null.
		if (StringUtils.isNotBlank(targetUrl)) {
			outState.putString(TARGET_URL, targetUrl);
		}
	}
}
