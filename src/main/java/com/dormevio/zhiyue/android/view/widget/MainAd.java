/*
 * Shows one headline ad, either a text banner or an image banner, inside a supplied view, and
 * hides it with an animation once its display time runs out. initAd works out the remaining time
 * from the ad's seconds and from per-user records in UserSettings: the last shown ad id, its first
 * show time, and the last ad the user closed. It then fills the matching banner through initAdText
 * or initAdImage and schedules a Handler runnable that slides both containers out and hides them.
 * The handler and runnable fields hold the pending hide, and stopDelayHandler cancels it when the
 * ad is replaced or its close button is pressed. Clicking the ad opens its article and reports the
 * click.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AdBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;

public class MainAd {

	Activity activity;
	ZhiyueApplication application;
	ZhiyueScopedImageFetcher scopedImageFetcher;
	View view;
	UserSettings userSettings;
	ImageView btnAdImage;
	ImageView btnAdText;
	TextView adtext;
	ImageView adImage;
	Handler handler;
	Runnable runnable;
	LinearLayout adimageHeadline;
	RelativeLayout adtextHeadline;
	Animation animation;
	ZhiyueModel zhiyueModel;
	AppResource appResource;
	Context context;
	ArticleJumper articleJumper;
	UserClickCommiter userClickCommiter;

	static final String TAG = "MainAd";
	private final int MSG_REMOVEAD = 0;
	private final int MSG_MOVEAD = 1;
	long startTime;
	long endTime;

	/**
	 * The view must contain both headline containers. initAd is meant to be called after
	 * construction, and it reads the user id from the model each time.
	 */
	public MainAd(Activity activity, ZhiyueScopedImageFetcher scopedImageFetcher, ZhiyueApplication application, View view, UserSettings userSettings) {
		this.activity = activity;
		this.application = application;
		this.scopedImageFetcher = scopedImageFetcher;
		this.view = view;
		this.userSettings = userSettings;

		appResource = application.getZhiyueModel().getAppResource();
		zhiyueModel = application.getZhiyueModel();

		adimageHeadline = (LinearLayout) view.findViewById(R.id.adimage_headline);
		adtextHeadline = (RelativeLayout) view.findViewById(R.id.adtext_headline);
		articleJumper = new ArticleJumper(activity);
		userClickCommiter = new UserClickCommiter(application);
	}

	public void initAd(final AdBvo adBvo) {

		String lastUserClick = userSettings.getLastUserCancel(zhiyueModel.getUserId());
		String lastShowAd = userSettings.getLastShowAd(zhiyueModel.getUserId());

		long lastShowTime = userSettings.getLastShowAdTime(zhiyueModel.getUserId());
		long nowTime = System.currentTimeMillis();
		// This is the elapsed time since the recorded first show. It is 0 when nothing is recorded
		// or when the clock went backwards. For example, recorded 10,000 and now 25,000 gives
		// 15,000 ms.
		long intervalTime = lastShowTime == 0 ? 0 : (nowTime - lastShowTime > 0 ? nowTime - lastShowTime : 0);

		long showLeftTime = 0L;

		//当广告不为空的时候
		if (adBvo != null) {
			//当广告不等于上一条内容的时候
			if (!StringUtils.equals(adBvo.getArticleId(), lastShowAd)) {
				// A different ad from the last one shown gets its full duration, so 5 seconds
				// gives 5,000 ms.
				showLeftTime = adBvo.getSeconds() * 1000;
			} else {
				//上一条内容被人为点击隐藏的
				if (!StringUtils.equals(adBvo.getArticleId(), lastUserClick)) {
					// The same ad, not closed by the user, gets what remains. For example, 10 s
					// with 4,000 ms elapsed leaves 6,000 ms; after 12,000 ms the result is
					// negative and the ad stays hidden. If the user had closed this ad,
					// showLeftTime stays 0.
					showLeftTime = adBvo.getSeconds() * 1000 - intervalTime;
				}
			}
		}
		// A null ad also reaches here with 0, so both banners are hidden and no hide is scheduled.
		if ((showLeftTime) <= 0) {
			adimageHeadline.setVisibility(View.GONE);
			adtextHeadline.setVisibility(View.GONE);
		} else {
			// A type other than 0 or 1 fills no banner, but the hide is still scheduled.
			if (adBvo.getType() == 0) {
				initAdText(adBvo.getArticleId(), zhiyueModel.getUserId(), adBvo);
			} else if (adBvo.getType() == 1) {
				initAdImage(adBvo.getArticleId(), zhiyueModel.getUserId(), adBvo);
			}

			// Any earlier pending hide is cancelled first, so an older runnable cannot hide the
			// new ad early.
			stopDelayHandler();
			// new Handler() binds to the calling thread's Looper, so initAd has to run on a thread
			// that has one, normally the main thread.
			handler = new Handler();
			runnable = new Runnable() {

				@Override
				public void run() {
					// The slide-out animation is loaded when the timer fires, and both containers
					// become GONE only when it ends.
					animation = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.push_out_ad);
					if (animation != null) {
						animation.setAnimationListener(new Animation.AnimationListener() {
							/**
							 * <p>Notifies the start of the animation.</p>
							 *
							 * @param animation The started animation.
							 */
							@Override
							public void onAnimationStart(Animation animation) {

							}

							/**
							 * <p>Notifies the end of the animation. This callback is not invoked
							 * for animations with repeat count set to INFINITE.</p>
							 *
							 * @param animation The animation which reached its end.
							 */
							@Override
							public void onAnimationEnd(Animation animation) {
								adtextHeadline.setVisibility(View.GONE);
								adimageHeadline.setVisibility(View.GONE);
							}

							/**
							 * <p>Notifies the repetition of the animation.</p>
							 *
							 * @param animation The animation which was repeated.
							 */
							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						// The same Animation instance is started on both containers, so they move
						// together.
						adtextHeadline.startAnimation(animation);
						adimageHeadline.startAnimation(animation);
					}
				}
			};
			handler.postDelayed(runnable, showLeftTime);
		}

	}

	private void stopDelayHandler() {
		// Both fields are cleared together, so a later call with nothing pending does nothing.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}

	/**
	 * The title fills the text banner and the show time is recorded. A click on the close icon
	 * records the cancellation, and a click on the text opens the article.
	 */
	public void initAdText(String articleId, String user, final AdBvo adBvo) {
		adtext = (TextView) view.findViewById(R.id.adtext);
		btnAdText = (ImageView) view.findViewById(R.id.btn_remove_adtext);
		//如果描述不为空的时候
		if (adBvo.getTitle() != null) {
			adtext.setText(adBvo.getTitle());
			//记录时间
			startTime = System.currentTimeMillis();
			//记录上一次显示广告的ID，如果和新的ID不一致，则更新时间
			if (!StringUtils.equals(articleId, userSettings.getLastShowAd(user))) {
				// The start time is reset only for a new article id. Showing the same ad again
				// keeps the first time, so the interval in initAd keeps growing across calls.
				userSettings.setLastShowAdTime(user, startTime);
				userSettings.setLastShowAd(user, articleId);
			}
		} else {
			adtextHeadline.setVisibility(View.GONE);
		}

		// The text banner slides in and is made visible, while the image banner is hidden. The
		// listener does nothing.
		animation = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.push_in_ad);
		if (animation != null) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				/**
				 * <p>Notifies the start of the animation.</p>
				 *
				 * @param animation The started animation.
				 */
				@Override
				public void onAnimationStart(Animation animation) {

				}

				/**
				 * <p>Notifies the end of the animation. This callback is not invoked
				 * for animations with repeat count set to INFINITE.</p>
				 *
				 * @param animation The animation which reached its end.
				 */
				@Override
				public void onAnimationEnd(Animation animation) {

				}

				/**
				 * <p>Notifies the repetition of the animation.</p>
				 *
				 * @param animation The animation which was repeated.
				 */
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			adtextHeadline.startAnimation(animation);
			adtextHeadline.setVisibility(View.VISIBLE);
			adimageHeadline.setVisibility(View.GONE);
		}

		btnAdText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adtextHeadline.setVisibility(View.GONE);
				stopDelayHandler();
				// Recording this article as cancelled makes initAd return 0 for it next time, so a
				// closed ad is not shown again while it stays the latest ad.
				userSettings.setLastUserCancel(zhiyueModel.getUserId(), adBvo.getArticleId());
			}
		});

		adtext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The click is reported to statistics and to the click committer with the title,
				// and the article is opened.
				StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(ViewArticleCommiter.OtherEntry.SQUARE_ADVERT, adBvo.getArticleId(), ViewArticleCommiter.CatType.UNKNOW));
				articleJumper.gotoArticleAction(adBvo.getArticleId(), false, 1);
				userClickCommiter.commitAd(adBvo.getArticleId(), adBvo.getTitle());
			}
		});


	}

	public void initAdImage(String articleId, String user, final AdBvo adBvo) {
		adImage = (ImageView) view.findViewById(R.id.adimage);
		btnAdImage = (ImageView) view.findViewById(R.id.btn_remove_adimage);
		//如果广告的高清图不为空则加载
		if (adBvo.getImageId() != null) {
			DisplayMetrics displayMetrics = application.getDisplayMetrics();
			// The banner keeps a 630:140 ratio with integer division, so a 1080 px width gives
			// 1080*140/630 = 240 px.
			int height = displayMetrics.widthPixels * 140 / 630;
			scopedImageFetcher.loadImage(adBvo.getImageId(),
					displayMetrics.widthPixels,
					height, adImage);
			RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(
					displayMetrics.widthPixels,
					height);
			// RelativeLayout params are used, so the image's parent has to be a RelativeLayout for
			// this size to apply.
			adImage.setLayoutParams(parmas);

			//记录时间
			startTime = System.currentTimeMillis();
			//记录上一次显示广告的ID，如果和新的ID不一致，则更新时间
			if (!StringUtils.equals(articleId, userSettings.getLastShowAd(user))) {
				// This follows the same rule as the text banner: only a new article id resets the
				// recorded show time.
				userSettings.setLastShowAdTime(user, startTime);
				userSettings.setLastShowAd(user, articleId);
			}
		} else {
			adimageHeadline.setVisibility(View.GONE);
		}

		// The image banner uses its own slide-in animation, and the text banner is hidden.
		animation = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.push_in_imgad);
		if (animation != null) {
			animation.setAnimationListener(new Animation.AnimationListener() {
				/**
				 * <p>Notifies the start of the animation.</p>
				 *
				 * @param animation The started animation.
				 */
				@Override
				public void onAnimationStart(Animation animation) {

				}

				/**
				 * <p>Notifies the end of the animation. This callback is not invoked
				 * for animations with repeat count set to INFINITE.</p>
				 *
				 * @param animation The animation which reached its end.
				 */
				@Override
				public void onAnimationEnd(Animation animation) {

				}

				/**
				 * <p>Notifies the repetition of the animation.</p>
				 *
				 * @param animation The animation which was repeated.
				 */
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			adimageHeadline.startAnimation(animation);
			adimageHeadline.setVisibility(View.VISIBLE);
			adtextHeadline.setVisibility(View.GONE);
		}

		btnAdImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adimageHeadline.setVisibility(View.GONE);
				stopDelayHandler();
				// The cancellation is recorded per user, as for the text banner.
				userSettings.setLastUserCancel(zhiyueModel.getUserId(), adBvo.getArticleId());
			}
		});

		adImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Unlike the text banner, the click commits the image id rather than the title and
				// makes no statistics call.
				userClickCommiter.commitAd(adBvo.getArticleId(), adBvo.getImageId());
				articleJumper.gotoArticleAction(adBvo.getArticleId(), false, 1);
			}
		});
	}
}
