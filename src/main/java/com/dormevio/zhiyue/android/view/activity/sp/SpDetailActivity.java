/*
 * Shows one shop item's details, loaded by id from the launch Intent. The static start and
 * startForResult methods pack the category, item id, like flag, origin flag and an optional item
 * list into extras, and the private getters read them back. onCreate requests the shop info
 * asynchronously, and only once it arrives does initView fill the image, texts, phone, comments
 * and like buttons. The isLiked field is shared by the status lookup, the like and unlike
 * callbacks, state saving and finish, which reports a change back to the caller. Results from the
 * comments screen refresh the shown comment count.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderCommentsActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MapTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.SpTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpDetailActivity extends ZhiyueActivity {
	/**
	 * Intent extra keys, except ISLIKED, which is only used as the key in the saved-instance
	 * Bundle.
	 */
	private static final String SPCAT = "SPCAT";
	private static final String ISLIKED = "ISLIKED";
	private static final String SPLIKED = "SPLIKED";
	private static final String SPLBS = "SPLBS";
	private static final String SPITEMLIST = "SPITEMLIST";
	private static final String SPITEMID = "SPITEMID";
	private static final String FROMLIST = "FROMLIST";

	/**
	 * Passed to OrderCommentsActivity.start; onActivityResult only acts on results carrying this
	 * code.
	 */
	private static final int REQUEST_CODE_COMMENTS = 1;

	/**
	 * Like state as currently known on screen; finish compares it with the SPLIKED value the
	 * screen was launched with.
	 */
	private boolean isLiked = false;

	/**
	 * Stays null until the shop info request succeeds, so code outside initView must check it
	 * before use.
	 */
	SpItem spItem;

	/**
	 * Uses the defaults: not liked, no location list, and launched from a list.
	 */
	public static void start(Context context, String catId, String spItemId) {
		start(context, catId, spItemId, false, false, null, true);
	}

	public static void start(Context context, String catId, String spItemId,
			boolean isLiked, boolean lbs, List<SpItem> spItems,
			boolean isFromList) {
		Intent intent = buildIntent(context, catId, spItemId, isLiked, lbs,
				spItems, isFromList);
		context.startActivity(intent);
	}

	/**
	 * Shared by start and both startForResult variants so every launch path writes the same
	 * extras.
	 */
	private static Intent buildIntent(Context context, String catId,
			String spItemId, boolean isLiked, boolean lbs,
			List<SpItem> spItems, boolean isFromList) {
		Intent intent = new Intent(context, SpDetailActivity.class);
		intent.putExtra(SPCAT, catId);
		intent.putExtra(SPITEMID, spItemId);
		intent.putExtra(SPLIKED, isLiked);
		intent.putExtra(FROMLIST, isFromList);

		intent.putExtra(SPLBS, lbs);
		// The item list is only serialized when lbs is true; otherwise SPITEMLIST is not put at
		// all.
		String spItemJson = "";
		if (lbs) {
			// An exception while writing is discarded, and the extra is still put with the value
			// spItemJson held before the call.
			try {
				spItemJson = JsonWriter.writeValue(spItems);

			} catch (Exception e) {
			}
			intent.putExtra(SPITEMLIST, spItemJson);
		}

		return intent;
	}

	public static void startForResult(Activity activity, String catId,
			String spItemId, boolean isLiked, boolean lbs,
			List<SpItem> spItems, boolean isFromList, int requestCode) {
		Intent intent = buildIntent(activity, catId, spItemId, isLiked, lbs,
				spItems, isFromList);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Builds the Intent with the fragment's activity as context but starts it through the
	 * fragment, so the result is delivered to the fragment's onActivityResult.
	 */
	public static void startForResult(Fragment fragment, String catId,
			String spItemId, boolean isLiked, boolean lbs,
			List<SpItem> spItems, boolean isFromList, int requestCode) {
		Intent intent = buildIntent(fragment.getActivity(), catId, spItemId,
				isLiked, lbs, spItems, isFromList);
		fragment.startActivityForResult(intent, requestCode);
	}

	private static String getCatId(Intent intent) {
		return intent.getStringExtra(SPCAT);
	}

	private static boolean getItemLiked(Intent intent) {
		return intent.getBooleanExtra(SPLIKED, false);
	}

	private static boolean getItemLbs(Intent intent) {
		return intent.getBooleanExtra(SPLBS, false);
	}

	/**
	 * Any exception from reading or parsing the extra, for example when it was never written
	 * because lbs was false, gives an empty list instead.
	 */
	private static List<SpItem> getLbsItemList(Intent intent) {
		List<SpItem> spItem;
		try {
			String spItemJson = intent.getStringExtra(SPITEMLIST);
			spItem = JsonParser.getArrayEx(spItemJson, SpItem.class);
		} catch (Exception ex) {
			spItem = new ArrayList<SpItem>();
		}

		return spItem;
	}

	private static String getSpItemId(Intent intent) {
		return intent.getStringExtra(SPITEMID);
	}

	private static boolean getFromList(Intent intent) {
		return intent.getBooleanExtra(FROMLIST, false);
	}

	/**
	 * A result is set only when the like state changed during this visit. For example, launched
	 * with SPLIKED false and liked here: isLiked is true, so result code 1 with "isLiked" true is
	 * returned. If the state is unchanged, no result is set here.
	 */
	@Override
	public void finish() {
		if (isLiked != getItemLiked(getIntent())) {
			Intent data = new Intent();
			data.putExtra("isLiked", isLiked);
			setResult(1, data);
		}

		super.finish();
	}

	/**
	 * savedInstanceState is captured by the callback and handed to initView, so a restored like
	 * state is applied only after the shop info has loaded.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_detail);

		// 设置slidingMenu
		MenuSetter menuSetter = new MenuSetter(getActivity());
		menuSetter.initSlidingMenu(0);

		String itemId = getSpItemId(getIntent());

		OrderAsyncTask asyncTask = new OrderAsyncTask(((ZhiyueApplication) getActivity()
				.getApplication()).getZhiyueModel());
		// The loaded item becomes spItem. A failure or a null value shows a notice and closes the
		// screen.
		asyncTask.getSpShopInfo(itemId,
				new GenericAsyncTask.Callback<SpItem>() {

					@Override
					public void onBegin() {
						// 不要显示渐化栏loading
					}

					@Override
					public void handle(Exception ex, SpItem value, int count) {
						if (ex == null && value != null) {
							spItem = value;
							initView(value, savedInstanceState);
						} else {
							SpDetailActivity.this.notice(R.string.fail_load_sp_info);
							SpDetailActivity.this.finish();
						}
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results from the comments screen with COMMENTED carry a new count; if spItem is
		// not loaded yet, initView shows the count from the shop info it loads.
		if (requestCode == REQUEST_CODE_COMMENTS && data != null && resultCode == OrderCommentsActivity.COMMENTED
				&& spItem != null) {
			// Falls back to 0 if the comments screen returned no count.
			final int newCommentCount = data.getIntExtra("comment_count", 0);
			((TextView) findViewById(R.id.text_comments_count)).setText("("
					+ Integer.toString(newCommentCount) + ")");
			// The earlier listener captured the old count, so it is replaced so that reopening the
			// comments passes the new count.
			findViewById(R.id.lay_sp_comments).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OrderCommentsActivity.start(getActivity(), spItem.getId(), newCommentCount,
							REQUEST_CODE_COMMENTS);
				}
			});

			// Keeps the in-memory item stats in step with the shown count, when the item has
			// stats.
			if (spItem.getStat() != null) {
				spItem.getStat().setComments(newCommentCount);
			}
		}
	}

	/**
	 * Fills every section from the loaded item; a null item leaves the layout untouched.
	 */
	private void initView(final SpItem item, final Bundle savedInstanceState) {
		if (item != null) {
			ImageInfo siObj = item.getImage();
			final ImageView imageViewSp = (ImageView) findViewById(R.id.image_sp);
			// With no image or a blank image id, the whole image frame is hidden instead of being
			// loaded.
			if (siObj == null || !StringUtils.isNotBlank(siObj.getImageId())) {
				// 无咨询图片时 不显示图片控件
				((FrameLayout) findViewById(R.id.lay_sp_image)).setVisibility(View.GONE);
			} else {
				ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication())
						.createScopedImageFetcher();
				final int displayWidth = ((ZhiyueApplication) getApplication())
						.getSystemManager().getDisplayMetrics().widthPixels;
				// The image is requested at the full display width; the height passed is 0.
				imageFetcher.loadImage(siObj.getImageId(), displayWidth, 0, imageViewSp,
						new ImageWorker.ImageQuery.Callback() {
							@Override
							public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
								if (bitmap != null) {
									((ProgressBar) findViewById(R.id.progress_bar_image_sp))
											.setVisibility(View.GONE);
									// The view height is set to a 640:360 ratio of the width, e.g.
									// 720 px wide gives 720 * 360 / 640 = 405 px. On a null bitmap
									// the progress bar stays visible and the height is unchanged.
									imageViewSp.getLayoutParams().height = displayWidth * 360 / 640;
								}
							}
						});
			}

			((TextView) findViewById(R.id.text_header_title)).setText(item.getName());
			// 门店展示
			((TextView) findViewById(R.id.text_sp_name)).setText(item.getName());
			((TextView) findViewById(R.id.text_sp_address)).setText(item.getAddress());
			if (StringUtils.isNotBlank(item.getMemo())) {
				((TextView) findViewById(R.id.text_sp_detail)).setText(item.getMemo());
			} else {
				((TextView) findViewById(R.id.text_sp_detail)).setText(getString(R.string.no_comments));
			}

			// The address row only gets a click action when the item has a location; otherwise the
			// location button is hidden.
			if (!StringUtils.isBlankLoc(item.getLat(), item.getLng())) {
				// 有地址信息可供查看
				((RelativeLayout) findViewById(R.id.lay_sp_address))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// When not opened from a list, the row simply closes this screen.
								// Otherwise it opens the map screen with the same category,
								// location flag and list, plus the current like state, passing
								// false as its from-list flag.
								if (!getFromList(getIntent())) {
									finish();
								} else {
									SpMapDetailActivity.start(getActivity(), getCatId(getIntent()),
											item, isLiked, getItemLbs(getIntent()),
											getLbsItemList(getIntent()), false);
								}
							}
						});
			} else {
				// 没有地址信息可供查看，无需提供导航按钮
				((ImageButton) findViewById(R.id.btn_sp_location)).setVisibility(View.INVISIBLE);
			}

			String telCharSeq = item.getTel();
			// A blank phone reuses the no_comments placeholder text with a plain color and size,
			// and hides the call count and call button.
			if (StringUtils.isBlank(telCharSeq)) {
				// 没有电话信息可供查看，无需提供打电话按钮
				((TextView) findViewById(R.id.text_sp_tel)).setText(getString(R.string.no_comments));
				((TextView) findViewById(R.id.text_sp_tel))
						.setTextColor(getResources().getColor(R.color.text));
				((TextView) findViewById(R.id.text_sp_tel)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getActivity().getResources().getDimension(R.dimen.font_size_little_large));
				((TextView) findViewById(R.id.text_sp_tel_count)).setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_call).setVisibility(View.INVISIBLE);
			} else {
				((TextView) findViewById(R.id.text_sp_tel)).setText(item.getTel());
				((TextView) findViewById(R.id.text_sp_tel_count)).setText(String.format(
						getString(R.string.sp_tel_called_count), item.getTimes()));

				// Only with a phone number does tapping the phone row lead to a confirm dialog.
				findViewById(R.id.btn_call).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_sp_tel).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog text and the number dialed use getFirstTel, while the click
						// report below sends getTel.
						CuttDialog.createConfirmDialog(
								getActivity(),
								getLayoutInflater(),
								getString(R.string.called_action_title),
								String.format(getString(R.string.called_action_content),
										item.getFirstTel()),
								getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
									public void onClick(View view) {
										ViewUtils.callTelephone(getActivity(), "tel:"
												+ item.getFirstTel());

										// tel被点击，上报服务器
										UserClickCommiter userClickCommiter = new UserClickCommiter(
												(ZhiyueApplication) getApplication());
										// After dialing, the click is reported; on success the
										// count label is reset from item.getTimes() with the
										// called_count format and made visible.
										userClickCommiter.commitSpTel(item.getTel(), item.getId(),
												getCatId(getIntent()), item,
												new UserClickCommiter.UserClickCommiterCallback() {

													@Override
													public void handle(Exception ex,
															ActionMessage msg) {
														if (ex == null && msg != null) {
															((TextView) findViewById(R.id.text_sp_tel_count))
																	.setText(String.format(
																			getString(R.string.called_count),
																			item.getTimes()));
															findViewById(R.id.text_sp_tel_count)
																	.setVisibility(View.VISIBLE);
														}
													}
												});
									}
								});
					}
				});
			}
			// 初始化按钮
			((Button) findViewById(R.id.btn_like)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_unlike)).setVisibility(View.GONE);

			// Items without stats show 0 comments.
			final int comments;
			if (item.getStat() != null) {
				comments = item.getStat().getComments();
			} else {
				comments = 0;
			}
			final int commentCountArg = comments;
			findViewById(R.id.lay_sp_comments).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OrderCommentsActivity.start(getActivity(), item.getId(), commentCountArg,
							REQUEST_CODE_COMMENTS);
				}
			});
			((TextView) findViewById(R.id.text_comments_count)).setText("("
					+ Integer.toString(comments) + ")");

			// 恢复状态，防止用户旋转屏幕
			if (savedInstanceState != null) {
				// A restored Bundle takes precedence over both the Intent flag and a network
				// lookup.
				isLiked = savedInstanceState.getBoolean(ISLIKED);
				showLikeButton(item, isLiked);
			} else {
				// 初始化时判断是否已Like
				if (getItemLiked(getIntent())) {
					// A liked flag from the launcher is taken as is, with no status request.
					isLiked = true;
					showLikeButton(item, isLiked);
				} else {
					final SpTask spTask = new SpTask(((ZhiyueApplication) getApplication())
							.getZhiyueModel());
					// Otherwise the status is fetched; the reply map is keyed by item id and "1"
					// means liked. On error or a null map both buttons stay hidden.
					spTask.getStatus(getCatId(getIntent()), item.getId(), new MapTask.MapCallback() {

						@Override
						public void onBegin() {
							// do nothing
						}

						@Override
						public void handle(Exception ex, Map<String, String> msg) {
							if (ex == null && msg != null) {
								String result = msg.get(item.getId());
								isLiked = "1".equals(result);
								showLikeButton(item, isLiked);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Wires click handlers onto both the like and unlike buttons, then shows whichever one matches
	 * liked. Each click builds a new SpTask, and a successful reply swaps which button is visible.
	 */
	private void showLikeButton(final SpItem item, boolean liked) {
		((Button) findViewById(R.id.btn_like)).setOnClickListener(new View.OnClickListener() {
			// 点击Like后，UI变成like成功，收藏
			public void onClick(View v) {
				SpTask spTask = new SpTask(((ZhiyueApplication) SpDetailActivity.this
						.getApplication()).getZhiyueModel());
				spTask.like(getCatId(getIntent()), item, new ActionTask.ActionCallback() {

					// The button is made unclickable while the request runs, so repeated taps do
					// not send more requests; every reply path makes it clickable again.
					@Override
					public void onBegin() {
						((Button) findViewById(R.id.btn_like)).setClickable(false);
						((ProgressBar) findViewById(R.id.header_progress))
								.setVisibility(View.VISIBLE);
						SpDetailActivity.this.notice(R.string.shop_like_doing);
					}

					@Override
					public void handle(Exception ex, ActionMessage msg) {
						((ProgressBar) findViewById(R.id.header_progress))
								.setVisibility(View.INVISIBLE);
						// isLiked is only set after the server confirms, so finish and state
						// saving never report a like that failed.
						if (ex == null && msg != null) {
							isLiked = true;

							((Button) findViewById(R.id.btn_like)).setVisibility(View.GONE);
							((Button) findViewById(R.id.btn_like)).setClickable(true);
							((Button) findViewById(R.id.btn_unlike)).setVisibility(View.VISIBLE);
							((Button) findViewById(R.id.btn_unlike)).setClickable(true);
						} else {
							((Button) findViewById(R.id.btn_like)).setClickable(true);

							// A like failure with an exception goes through
							// Notice.noticeException, while the unlike handler below builds its
							// own message text.
							if (ex != null) {
								Notice.noticeException(SpDetailActivity.this.getActivity(), ex);
							} else {
								SpDetailActivity.this.notice(R.string.shop_like_failed);
							}
						}
					}
				});
			}
		});

		((Button) findViewById(R.id.btn_unlike)).setOnClickListener(new View.OnClickListener() {
			// Mirrors the like handler, setting isLiked to false on success and swapping the
			// buttons back.
			public void onClick(View v) {
				SpTask spTask = new SpTask(((ZhiyueApplication) SpDetailActivity.this
						.getApplication()).getZhiyueModel());
				spTask.unlike(getCatId(getIntent()), item, new ActionTask.ActionCallback() {

					@Override
					public void onBegin() {
						((Button) findViewById(R.id.btn_unlike)).setClickable(false);
						((ProgressBar) findViewById(R.id.header_progress))
								.setVisibility(View.VISIBLE);
						SpDetailActivity.this.notice(R.string.shop_unlike_doing);
					}

					@Override
					public void handle(Exception ex, ActionMessage msg) {
						((ProgressBar) findViewById(R.id.header_progress))
								.setVisibility(View.INVISIBLE);
						if (ex == null && msg != null) {
							isLiked = false;

							((Button) findViewById(R.id.btn_unlike)).setVisibility(View.GONE);
							((Button) findViewById(R.id.btn_unlike)).setClickable(true);
							((Button) findViewById(R.id.btn_like)).setVisibility(View.VISIBLE);
							((Button) findViewById(R.id.btn_like)).setClickable(true);
						} else {
							((Button) findViewById(R.id.btn_unlike)).setClickable(true);

							// The failure notice appends the exception message after a colon.
							if (ex != null) {
								SpDetailActivity.this.notice(SpDetailActivity.this
										.getString(R.string.shop_undo_like_failed)
										+ ":"
										+ ex.getMessage());
							} else {
								SpDetailActivity.this.notice(R.string.shop_undo_like_failed);
							}
						}
					}
				});
			}
		});

		// 根据是否喜欢 显示喜欢/取消喜欢按钮
		if (!liked) {
			((Button) findViewById(R.id.btn_like)).setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.btn_unlike)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the like state under ISLIKED; initView reads it back when the screen is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(ISLIKED, isLiked);
	}

	/**
	 * Recycles the shop image view before the base class tears the activity down.
	 */
	@Override
	protected void onDestroy() {
		ImageView image = (ImageView) findViewById(R.id.image_sp);
		ImageWorker.recycleImageView(image);
		super.onDestroy();
	}
}
