/*
 * Shows the user's sign-in status: the current score, a four-digit slot-machine display of
 * consecutive sign-in days, a reminder switch, a remedy sign-in button and up to six mall gifts
 * the user can afford. Loading is chained: onCreate binds the views and calls requestBaseData,
 * whose success stores voUserSign and score and then starts the reminder setup, the sign-log
 * request and the gift request. The sign-log callback sets continueDays, runs computeData to
 * choose the button mode and posts the wheel animation. A successful remedy sign-in or a return
 * from the history screen refreshes this state. Gift taps pass through login and phone binding
 * before opening the mall, keeping the pending URL in targetUrl between screens.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ScoreMallRecommend;
import com.dormevio.zhiyue.android.api.model.meta.ScoreMallRecommendGift;
import com.dormevio.zhiyue.android.api.model.meta.UserSignLog;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ScoreMallBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.dormevio.zhiyue.android.view.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * 签到信息
 * 
 */
public class VipSignInActivity extends FrameActivity {

	/**
	 * Intent extra key; start writes it and onCreate reads it, defaulting to true when absent.
	 */
	public static final String IS_FRIST = "IS_FRIST";

	/**
	 * Request code for the sign history screen; onActivityResult reloads the base data when that
	 * screen returns any data.
	 */
	private static final int USER_SIGN_HISTORY_REQUEST_CODE = 3;
	/**
	 * Number of gifts asked from the server; after the affordability filter the grid still shows
	 * at most six.
	 */
	private static final int RECOMMEND_COUNT = 15;

	/**
	 * When either login or phone binding comes back with RESULT_OK, onActivityResult retries
	 * gotoMall with the saved targetUrl.
	 */
	public static final int REQUEST_LOGIN_FOR_MALL = 1;
	public static final int REQUEST_BIND_PHONE_FOR_MALL = 2;

	/**
	 * 判断是否自动签到
	 */
	boolean autoSignin = true;
	/**
	 * Latest sign info from the server, null until the first successful base request and replaced
	 * after a successful remedy sign-in; computeData, remindMe, the gift filter and the history
	 * screen all read it.
	 */
	VoUserSign voUserSign;
	SwitchView signinSwitch;
	TextView tvScoreTransSignin;
	TextView tvScoreLessTransSignin;
	Button btnSignin;
	TextView tvVipScore;
	GridViewForEmbed gridScoreProduct;
	LinearLayout layNoProduct;
	private boolean isFrist;
	ZhiyueModel zhiyueModel;
	String targetUrl;

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_sign_in);
		initSlidingMenu();
		// Created in onCreate, so it posts the wheel animation to the UI thread.
		handler = new Handler();
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		isFrist = getIntent().getBooleanExtra(IS_FRIST, true);
		// Views must be bound before requestBaseData, because its callbacks write into them.
		initView();
		requestBaseData();
	}

	/**
	 * 获取商品推荐
	 */
	private void requestProduct() {
		new GenericAsyncTask<ScoreMallRecommend>() {

			@Override
			protected void query(
					GenericAsyncTask<ScoreMallRecommend>.Result result)
					throws Exception {
				// Asks for RECOMMEND_COUNT gifts for the current user and app id.
				result.result = zhiyueModel.getScoreMallRecommend(
						zhiyueModel.getUserId(), RECOMMEND_COUNT,
						((ZhiyueApplication) getApplication()).getAppId());
			}

		}.setCallback(
				new com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask.Callback<ScoreMallRecommend>() {

					@Override
					public void onBegin() {

					}

					@Override
					public void handle(Exception exception,
							ScoreMallRecommend result, int taskId) {
						if (exception != null)
							notice(exception.getMessage());
						// A failed or unsuccessful result still calls initRecommendGifts(null), so
						// the empty placeholder replaces the grid instead of leaving it unchanged.
						if (result != null && result.isSuccess()) {
							initRecommendGifts(result.getData());
						} else {
							notice(getString(R.string.error_query_score_product_failed)
									+ (result != null ? result.getError() : ""));
							initRecommendGifts(null);
						}
					}
				}).execute();
	}

	/**
	 * 获取签到信息
	 * 
	 */
	private void requestBaseData() {
		new UserScore(zhiyueModel).userSignInfo(new GenericAsyncTask.Callback<VoUserSign>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception exception, VoUserSign result,
					int taskId) {
				// An exception, a null result or any nonzero code counts as failure; the server's
				// message is shown when it is not blank, otherwise a generic error.
				if (exception != null || result == null
						|| result.getCode() != 0) {
					if (result != null) {
						if (StringUtils.isNotBlank(result.getMessage())) {
							notice(result.getMessage());
						} else {
							notice(getString(R.string.error_get_sign_info_failed));
						}
					} else {
						notice(getString(R.string.error_get_sign_info_failed));
					}
				} else {
					// voUserSign and score must be stored before the two requests below start,
					// since computeData and initRecommendGifts read them in their callbacks.
					voUserSign = result;
					score = result.getUserScore();
					tvVipScore.setText("" + result.getUserScore().getScore());
					remindMe();
					requestSignLogs();
					requestProduct();
				}
			}
		});
	}

	/**
	 * 获取用户连续签到记录
	 * 
	 */
	private void requestSignLogs() {
		// On success only the last log entry matters: its continueDays drives the wheel display.
		new UserScore(zhiyueModel).getUserSignLogs("8",
				new GenericAsyncTask.Callback<List<UserSignLog>>() {
					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception exception,
							List<UserSignLog> result, int taskId) {
						if (exception == null && result != null
								&& result.size() > 0) {
							int size = result.size();
							continueDays = result.get(size - 1)
									.getContinueDays();
							// computeData runs here, not in requestBaseData, so the button mode is
							// set only after both the sign info and the day count have loaded.
							computeData();
							startTimer();
						} else {
							notice(getString(R.string.error_get_sign_days_failed));
						}
					}
				});
	}

	/**
	 * Reinitialises all four wheels to digit 0 and then spins them to the digits of continueDays;
	 * the reset must come first because mixWheel's offsets are counted from item 0.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			Integer[] array = transScore();
			initWheel();
			mixWheel(array[0], array[1], array[2], array[3]);
		}
	};

	private void startTimer() {
		// Dropping any pending run first means a second startTimer call within the delay restarts
		// the animation once rather than twice.
		handler.removeCallbacks(run);
		handler.postDelayed(run, 50);
	}

	/**
	 * 分割显示的签到天数
	 */
	private Integer[] transScore() {
		Integer[] array;
		List<Integer> numList = null;
		// Splitting on the empty pattern gives one string per digit; any blank entry is mapped to
		// 0 below.
		String s = String.valueOf(continueDays);
		String[] nums = s.split("");
		numList = new ArrayList<Integer>();
		// Short values are left-padded with zeros to four slots, e.g. continueDays 7 gives the
		// single entry "7", three zeros are added first, and the result is 0,0,0,7.
		if (nums.length < 4) {
			int zero = 4 - nums.length;
			for (int i = 0; i < zero; i++) {
				numList.add(0);
			}
			for (String item : nums) {
				if (StringUtils.isBlank(item)) {
					numList.add(0);
				} else {
					Integer flag = Integer.valueOf(item);
					numList.add(flag);
				}
			}
			array = numList.toArray(new Integer[1]);
		} else if (nums.length == 4) {
			for (String item : nums) {
				if (StringUtils.isBlank(item)) {
					numList.add(0);
				} else {
					Integer flag = Integer.valueOf(item);
					numList.add(flag);
				}
			}
			array = numList.toArray(new Integer[1]);
		} else {
			if (continueDays < 9999) {
				for (String item : nums) {
					if (StringUtils.isNotBlank(item)) {
						Integer flag = Integer.valueOf(item);
						numList.add(flag);
					}
				}
			} else {
				// Counts of 9999 or more are shown as the four digits 9,9,9,9.
				numList.add(9);
				numList.add(9);
				numList.add(9);
				numList.add(9);
			}
			array = numList.toArray(new Integer[1]);
		}
		return array;
	}

	/**
	 * Spins one wheel so it stops on the given digit. The wheel is cyclic with ten items and
	 * starts at 0, so any offset congruent to the digit modulo 10 lands on it. With more the
	 * offset is digit+10 (digit 3 scrolls 13 items forward); otherwise it is digit-20 (digit 3
	 * scrolls 17 items backward, and -17 mod 10 is 3).
	 */
	private void mixWheel(int id, int position, boolean more) {
		final WheelView wheel = getWheel(id);
		int one = 10;
		int two = position - one;
		if (more) {
			position = one + position;
		} else {
			position = two - one;
		}
		// Scrolls by that many items over four seconds.
		wheel.scroll(position, 4 * 1000);
	}

	/**
	 * Wheels one and three spin forward and wheels two and four backward, each passing at least
	 * one full turn before stopping.
	 */
	private void mixWheel(int num1, int num2, int num3, int num4) {
		mixWheel(R.id.slot_1, num1, true);
		mixWheel(R.id.slot_2, num2, false);
		mixWheel(R.id.slot_3, num3, true);
		mixWheel(R.id.slot_4, num4, false);
	}

	public void initWheel() {
		initWheel(R.id.slot_1);
		initWheel(R.id.slot_2);
		initWheel(R.id.slot_3);
		initWheel(R.id.slot_4);
	}

	/**
	 * Sets up one wheel with the ten-digit adapter at item 0. It is made cyclic so negative and
	 * over-range offsets wrap, and it is disabled so touches do not move it.
	 */
	private void initWheel(int id) {
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new SlotMachineAdapter(this));
		wheel.setCurrentItem(0);

		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		wheel.setCyclic(true);
		wheel.setWheelForeground(R.color.transparent);
		wheel.setWheelBackground(R.color.transparent);
		wheel.setShadowColor(0, 0, 0);
		wheel.setEnabled(false);
	}

	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	/**
	 * True between a wheel's scroll start and finish, as set by scrolledListener.
	 */
	private boolean wheelScrolled = false;

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!wheelScrolled) {
			}
		}
	};

	/**
	 * Wheel scrolled listener
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
		}
	};

	/**
	 * Slot machine adapter
	 */
	private class SlotMachineAdapter extends AbstractWheelAdapter {
		// Slot machine symbols
		private final int items[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

		private Context context;

		/**
		 * Constructor
		 */
		public SlotMachineAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getItemsCount() {
			// Exactly ten items, so the modulo-10 arithmetic in mixWheel maps each offset to a
			// digit.
			return items.length;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// A recycled view is reused and only its digit text is replaced.
			if (cachedView == null) {
				cachedView = View.inflate(getActivity(),
						R.layout.vip_signin_wheel_item, null);

			}
			TextView bitmap = (TextView) cachedView
					.findViewById(R.id.text_signin_hundred);
			bitmap.setText("" + items[index]);
			return cachedView;
		}
	}

	private int continueDays;

	/**
	 * Keeps only non-null gifts whose price, parsed from its string, is strictly below the user's
	 * current score; a price equal to the score is excluded. It relies on voUserSign, which
	 * requestBaseData sets before calling requestProduct.
	 */
	private void initRecommendGifts(List<ScoreMallRecommendGift> datas) {
		List<ScoreMallRecommendGift> list = new ArrayList<ScoreMallRecommendGift>();
		if (datas == null) {
			layNoProduct.setVisibility(View.VISIBLE);
			gridScoreProduct.setVisibility(View.GONE);
		} else {
			for (ScoreMallRecommendGift item : datas) {
				if (item != null
						&& (Integer.valueOf(item.getJifen_price())) < voUserSign
								.getUserScore().getScore()) {
					list.add(item);
				}
			}
			// If nothing is affordable, or datas was empty, the placeholder is shown instead of
			// the grid.
			if (list != null && list.size() > 0) {
				adapter = new SroceProductAdapter();
				adapter.setList(list);
				gridScoreProduct.setAdapter(adapter);
				gridScoreProduct.setVisibility(View.VISIBLE);
				layNoProduct.setVisibility(View.GONE);
			} else {
				layNoProduct.setVisibility(View.VISIBLE);
				gridScoreProduct.setVisibility(View.GONE);
			}
		}

	}

	SroceProductAdapter adapter;

	/**
	 * Grid adapter over the filtered gifts; tapping a cell opens that gift's detail page in the
	 * mall.
	 */
	class SroceProductAdapter extends BaseAdapter {
		List<ScoreMallRecommendGift> list;

		public SroceProductAdapter() {
		}

		public void setList(List<ScoreMallRecommendGift> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (list != null && list.size() > 0) {
				// Caps the grid at six cells, e.g. nine affordable gifts show only the first six.
				if (list.size() >= 6) {
					size = 6;
				} else {
					size = list.size();
				}
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(getActivity(),
						R.layout.vip_signin_activity_sorce_product_item, null);
			}
			final ScoreMallRecommendGift gift = list.get(position);
			if (gift != null) {
				ImageView ivItemImg = (ImageView) v
						.findViewById(R.id.iv_product_img);
				TextView tvItemName = (TextView) v
						.findViewById(R.id.tv_product_name);
				TextView tvItemPrice = (TextView) v
						.findViewById(R.id.tv_product_price);
				ImageLoaderZhiyue.getInstance().displayImage(gift.getImage(),
						ivItemImg);
				tvItemName.setText(gift.getName());
				tvItemPrice.setText(gift.getJifen_price());
				v.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The detail URL combines the gift's prefix, its product id and the
						// current auth token, read at tap time rather than when the cell was
						// bound.
						gotoMall(ZhiyueUrl.getScoreMallProductDetailUrl(
								gift.getJifen_detail_prefix(),
								gift.getProduct_id(),
								((ZhiyueApplication) getApplication())
										.getZhiyueModel().getAuthHandler()
										.getToken()));
					}
				});
			}
			return v;
		}

	}

	/**
	 * Current score, first taken from the base data and replaced after a successful remedy
	 * sign-in.
	 */
	VoScore score;

	/**
	 * 计算逻辑
	 */
	private void computeData() {

		int unSignDays = voUserSign.getMissDays();
		// Total cost of a remedy sign-in, e.g. 3 missed days at a remedy score of 10 costs 30.
		final int signNeedSorce = unSignDays * voUserSign.getRemedyScore();
		if (unSignDays > 0) {
			// With a score of 25 against that cost of 30, the button switches to manual remedy and
			// both hint texts appear; autoSignin stays false from then on.
			if (signNeedSorce > score.getScore()) {
				// 积分不够
				btnSignin.setText(getString(R.string.text_btn_manual_replenish_signin));
				autoSignin = false;
				tvScoreTransSignin.setText(String
						.format(getString(R.string.text_chance_score_trans_signin),
								voUserSign.getRemedyTarget()));
				tvScoreTransSignin.setVisibility(View.VISIBLE);
				tvScoreLessTransSignin
						.setText(getString(R.string.text_score_less_trans_signin));
				tvScoreLessTransSignin.setVisibility(View.VISIBLE);
			} else {
				// 积分够
				tvScoreTransSignin.setText(String
						.format(getString(R.string.text_score_trans_signin),
								signNeedSorce, voUserSign.getRemedyTarget()));
				tvScoreTransSignin.setVisibility(View.VISIBLE);
			}
		} else {
			// With no missed days there is nothing to remedy, so the button and both hints are
			// hidden.
			btnSignin.setVisibility(View.GONE);
			tvScoreTransSignin.setVisibility(View.GONE);
			tvScoreLessTransSignin.setVisibility(View.GONE);
		}

		// The listener is replaced on every computeData call, so it always captures the latest
		// signNeedSorce and unSignDays.
		btnSignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the score covers the cost, the user confirms in a dialog and the app pays
				// the remedy with score. Otherwise the history screen opens instead.
				if (autoSignin) {
					// 积分足够，补签到
					CuttDialog.createConfirmDialog(
							getActivity(),
							getLayoutInflater(),
							String.format(
									getString(R.string.text_notice_use_score_to_sign),
									signNeedSorce,
									voUserSign.getRemedyTarget()),
							"",
							getString(R.string.btn_ok),
							new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View view) {
									// Sends the missed-day count captured when this listener was
									// built.
									new UserScore(zhiyueModel)
											.userSupplementSign(
													true,
													unSignDays,
													null,
													new GenericAsyncTask.Callback<VoUserSign>() {
														@Override
														public void onBegin() {
															// The button stays disabled until the request's
															// result arrives, which blocks repeat submissions.
															notice(getString(R.string.noice_remedy_signin));
															btnSignin
																	.setEnabled(false);
														}

														@Override
														public void handle(
																Exception exception,
																VoUserSign voUserSign,
																int taskId) {
															btnSignin
																	.setEnabled(true);
															if (exception == null
																	&& voUserSign != null
																	&& voUserSign
																			.getCode() == 0) {
																if (StringUtils
																		.isNotBlank(voUserSign
																				.getMessage())) {
																	notice(voUserSign
																			.getMessage());
																} else {
																	notice(getString(R.string.text_success_replenish_signin));
																}
																// The remedy target must be read from the old sign
																// info before the field is replaced two lines below;
																// the new days count is that target.
																continueDays = VipSignInActivity.this.voUserSign
																		.getRemedyTarget();
																score = voUserSign
																		.getUserScore();
																VipSignInActivity.this.voUserSign = voUserSign;
																// Recomputes the button mode against the new score
																// and missed days, then replays the wheel animation
																// with the new count.
																computeData();
																startTimer();
																tvVipScore
																		.setText(""
																				+ voUserSign
																						.getUserScore()
																						.getScore());
															} else {
																if (voUserSign != null
																		&& StringUtils
																				.isNotBlank(voUserSign
																						.getMessage())) {
																	notice(voUserSign
																			.getMessage());
																} else {
																	notice(getString(R.string.noice_remedy_signin_fail));
																}
															}
														}
													});
								}
							}, null);
				} else {
					// 积分不足，补签到
					VipSigninHistoryctivity.start(getActivity(), voUserSign,
							USER_SIGN_HISTORY_REQUEST_CODE);
				}

			}
		});
	}

	private void initView() {
		Button mbtnSignLog = (Button) findViewById(R.id.btn_header_right_0);
		mbtnSignLog.setText(getText(R.string.text_signin_log));
		TextView mtvHeadTitle = (TextView) findViewById(R.id.header_title);
		mtvHeadTitle.setText(getText(R.string.profile_sign));

		signinSwitch = (SwitchView) findViewById(R.id.switch_vip_signin);
		tvScoreTransSignin = (TextView) findViewById(R.id.text_score_trans_signin);
		tvScoreLessTransSignin = (TextView) findViewById(R.id.text_score_less_trans_signin);
		btnSignin = (Button) findViewById(R.id.btn_signin);
		tvVipScore = (TextView) findViewById(R.id.tv_vip_score);
		gridScoreProduct = (GridViewForEmbed) findViewById(R.id.grid_score_product);
		layNoProduct = (LinearLayout) findViewById(R.id.lay_no_score_product);

		// The wheels show 0 0 0 0 until the sign logs arrive.
		initWheel();
	}

	/**
	 * Header button handler; it opens the sign history with whatever sign info is stored, which is
	 * null before the first successful load.
	 */
	public void btnActionHeaderRight0(View view) {
		VipSigninHistoryctivity.start(getActivity(), voUserSign,
				USER_SIGN_HISTORY_REQUEST_CODE);
	}

	/**
	 * Opens this screen for a result, passing isFrist as the IS_FRIST extra.
	 */
	public static void start(Activity context, boolean isFrist,
			int requestCode) {
		Intent intent = new Intent(context, VipSignInActivity.class);
		intent.putExtra(IS_FRIST, isFrist);
		context.startActivityForResult(intent, requestCode);
	}

	private void remindMe() {
		// A sign remind value of 1 turns the switch on; any other value leaves it off.
		if (this.voUserSign.getSignRemind() == 1) {
			signinSwitch.setState(true);
		} else {
			signinSwitch.setState(false);
		}
		signinSwitch
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
					@Override
					public void toggleToOn() {
						// Turning the switch on sends "0". On failure the switch is set back to
						// off, so it only stays on when the server accepts the change.
						new UserScore(zhiyueModel).userSignRemind("0",
								new GenericAsyncTask.Callback<ActionMessage>() {
									@Override
									public void onBegin() {
										notice(getString(R.string.grab_notice_setting));
									}

									@Override
									public void handle(Exception exception,
											ActionMessage result, int taskId) {
										if (exception != null || result == null
												|| result.getCode() != 0) {
											if (result != null
													&& StringUtils.isNotBlank(result
															.getMessage())) {
												notice(result.getMessage());
											} else {
												notice(getString(R.string.error_set_remind_me_failed));
											}
											signinSwitch.setState(false);
										} else {
											notice(result.getMessage());
											signinSwitch.setState(true);
										}
									}
								});
					}

					@Override
					public void toggleToOff() {
						// Turning the switch off sends "1". On failure the switch is set back to
						// on.
						new UserScore(zhiyueModel).userSignRemind("1",
								new GenericAsyncTask.Callback<ActionMessage>() {
									@Override
									public void onBegin() {
										notice(getString(R.string.grab_notice_setting));
									}

									@Override
									public void handle(Exception exception,
											ActionMessage result, int taskId) {
										if (exception != null || result == null
												|| result.getCode() != 0) {
											if (result != null
													&& StringUtils.isNotBlank(result
															.getMessage())) {
												notice(result.getMessage());
											} else {
												notice(getString(R.string.error_set_remind_me_failed));
											}
											signinSwitch.setState(true);
										} else {
											notice(result.getMessage());
											signinSwitch.setState(false);
										}
									}
								});
					}
				});
	}

	/**
	 * A blank URL does nothing. Otherwise the user must be logged in and not anonymous, and must
	 * have a phone number, before the mall browser opens.
	 */
	private void gotoMall(String url) {
		if (!StringUtils.isBlank(url)) {
			User user = ((ZhiyueApplication) getApplication())
					.getZhiyueModel().getUser();
			if (user == null || user.isAnonymous()) {
				VipLoginActivity.startForResult(getActivity(),
						REQUEST_LOGIN_FOR_MALL);
				// The URL is kept so onActivityResult can retry after login; the retry checks the
				// phone number again and may send the user on to binding.
				targetUrl = url;
			} else {
				if (StringUtils.isBlank(user.getPhone())) {
					VipBindPhoneActivity.startForResult(getActivity(),
							REQUEST_BIND_PHONE_FOR_MALL, "", "bind");
					targetUrl = url;
				} else {
					// Only a logged-in user with a phone number reaches the mall browser directly.
					ScoreMallBrowserFactory.start(getActivity(), "", url);
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN_FOR_MALL
				&& resultCode == Activity.RESULT_OK) {
			gotoMall(targetUrl);
		} else if (requestCode == REQUEST_BIND_PHONE_FOR_MALL
				&& resultCode == Activity.RESULT_OK) {
			gotoMall(targetUrl);
		} else if (requestCode == USER_SIGN_HISTORY_REQUEST_CODE
				&& data != null) {
			int RemedyTargetAfter = data.getIntExtra("SIGN_ALL_DAYS", 0);

			// 再次请求最新的数据
			requestBaseData();
		}
	}
}
