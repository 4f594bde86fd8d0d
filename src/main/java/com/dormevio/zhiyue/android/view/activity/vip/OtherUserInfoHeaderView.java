/*
 * Builds and runs the header of another user's profile page. It inflates a header layout and reads
 * the target user's id, name and a send-as-finish flag from the launching intent. It then starts
 * an asynchronous profile load at once. On success it fills the avatar, level, gender,
 * description, region, days and score views, and only then wires the activity's message, share and
 * block buttons, so those buttons have no handlers until data arrives. Block state lives in two
 * flags: the value loaded from the server and the current value, which flips only after both the
 * chat-side blacklist call and the server call succeed. Tab changes in the radio group go to a
 * TabSwitchListener, which must be set before any tab is checked.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserShareMeta;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.im.RongCloudWrapper;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.UserShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.UserInfoLoader;
import com.dormevio.zhiyue.android.view.commen.ILoadingView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.StripRadioButton;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a View itself: it wraps an inflated header plus several views looked up in the host
 * activity's own layout (message, share, title and menu button), so the activity's content must
 * already be set before this is constructed.
 */
public class OtherUserInfoHeaderView {

	/**
	 * The three callbacks match the radio buttons rb_ouhv_1, rb_ouhv_2 and rb_ouhv_3 one to one.
	 */
	public interface TabSwitchListener {
		void switchOnTab1();

		void switchOnTab2();

		void switchOnTab3();
	}

	private ZhiyueApplication application;
	private View headerView;
	private Activity activity;
	private ImageView image_other_user_avatar, iv_default, btn_show_dialog, ivLv, ivGender;
	private TextView text_other_user_desc, text_other_user_level, btn_block, tv_default, tvDays, tvScore, tvAddr;

	private View lay_default;
	private RadioGroup rgSwitchTab;
	private StripRadioButton rb_dongtai, rb_comment, rb_collection;
	private PopupWindow popupWindow;
	/**
	 * Current block state: it starts equal to oldBlockedStat when a load succeeds and is flipped
	 * by each successful block or unblock. Both flags stay false until then.
	 */
	private boolean newBlockedStat;
	private boolean oldBlockedStat;
	private String userId;
	private String userName;
	private boolean isOrderenable;
	private ILoadingView loadingView;
	private String userLvImage;
	private TabSwitchListener tabSwitchListener;
	/**
	 * When true, the message button finishes this activity instead of opening a new chat screen.
	 */
	private boolean sendAsFinish;

	private TextView btn_share, btn_send_message;
	private ZhiyueModel zhiyueModel;
	private TextView tvHeaderTitle;

	public void setTabSwitchListener(TabSwitchListener tabSwitchListener) {
		this.tabSwitchListener = tabSwitchListener;
	}

	/**
	 * Must run on the UI thread with the activity's layout in place, because it looks up activity
	 * views and starts the profile load before returning.
	 */
	public OtherUserInfoHeaderView(final Activity activity, ILoadingView loadingView) {
		this.activity = activity;
		this.application = (ZhiyueApplication) activity.getApplication();
		isOrderenable = application.getAppContext().isOrderEnabled();
		zhiyueModel = application.getZhiyueModel();
		userId = UserInfoActivityFactory.getUserId(activity.getIntent());
		userName = UserInfoActivityFactory.getUserName(activity.getIntent());
		sendAsFinish = UserInfoActivityFactory.getSendAsFinish(activity.getIntent());

		// Inflated with no parent, so the header has no layout params until the caller attaches it
		// somewhere.
		headerView = activity.getLayoutInflater().inflate(R.layout.other_userinfo_headerview, null);
		// Assigned before initHeaderView because that call starts loadInfo, whose callbacks read
		// loadingView to show and hide progress.
		this.loadingView = loadingView;

		initHeaderView(headerView);
	}

	public View getHeaderView() {
		return this.headerView;
	}

	public View getDefaultView() {
		return lay_default;
	}

	public void setDefaultView(int resId) {
		iv_default.setImageResource(resId);
	}

	public void setDefaultText(String text) {
		tv_default.setText(text);
	}

	private void initHeaderView(View headerView) {
		image_other_user_avatar = (ImageView) headerView.findViewById(R.id.image_other_user_avatar);
		text_other_user_level = (TextView) headerView.findViewById(R.id.tv_ouhv_level);
		ivLv = (ImageView) headerView.findViewById(R.id.iv_ouhv_level);
		ivGender = (ImageView) headerView.findViewById(R.id.iv_ouhv_gender);
		text_other_user_desc = (TextView) headerView.findViewById(R.id.text_other_user_desc);

		rgSwitchTab = (RadioGroup) headerView.findViewById(R.id.rg_ouhv);
		rb_dongtai = (StripRadioButton) headerView.findViewById(R.id.rb_ouhv_1);
		rb_comment = (StripRadioButton) headerView.findViewById(R.id.rb_ouhv_2);
		rb_collection = (StripRadioButton) headerView.findViewById(R.id.rb_ouhv_3);

		lay_default = headerView.findViewById(R.id.lay_default);
		iv_default = (ImageView) headerView.findViewById(R.id.iv_ouhv_default);
		tv_default = (TextView) headerView.findViewById(R.id.tv_ouhv_default);

		tvDays = (TextView) headerView.findViewById(R.id.tv_ouhv_days);
		tvScore = (TextView) headerView.findViewById(R.id.tv_ouhv_score);
		tvAddr = (TextView) headerView.findViewById(R.id.tv_ouhv_addr);

		// These three come from the activity window, not from headerView, so they are null if the
		// activity layout does not contain these ids.
		btn_send_message = (TextView) activity.findViewById(R.id.tv_ou_message);
		btn_share = (TextView) activity.findViewById(R.id.tv_ou_share);
		tvHeaderTitle = (TextView) activity.findViewById(R.id.tv_real_header_title);

		// The tab listener is registered before the load starts, so checking a tab never depends
		// on profile data.
		switchTab();
		loadInfo();
	}

	/**
	 * The listener captures the loaded user and reads its share card only at click time. With no
	 * share card, a notice is shown and no dialog opens.
	 */
	private void initBtnShare(final User user) {
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.getShareUser() != null) {
					UserShareMeta shareCard = user.getShareUser();

					String shareTitle = shareCard.getTitle();
					String shareContent = shareCard.getText();
					String shareLink = shareCard.getUrl();
					List<ImageInfo> candiateImageInfos = ShareInfo.buildSingleImageList(user.getAvatar());
					ShareInfo shareInfo = new UserShareInfo(shareTitle, user.getId(), shareContent, 0, shareLink,
                            candiateImageInfos, application.getBaseAppParams().appChName());
					// The image list is built from the avatar alone, so only its first entry is
					// turned into a full image URL for the share payload.
					if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
						ImageInfo share_image = candiateImageInfos.get(0);
						shareInfo.setImageUrl(application.getArticleContentTransform().getImageUrl(share_image.getImageId(), share_image));
					}

					ShareTargetList shareTargetList = new ShareTargetList(activity);
					List<ShareButton> shareTargets = shareTargetList.getArticleSahreList();
					// 分享到SNS
					CuttDialog.createShareToSNSDialog(application, activity, activity.getLayoutInflater(), "", 204, 20, 26, 20, 26, 0, shareTargets, 5, 0, 0, 45, 3, 20, 3,
                            shareInfo, 4, null, null, 1, false, "", "");
				} else {
					Notice.notice(activity, "未获取到分享信息");
				}
			}
		});
	}

	/**
	 * Called only from the successful load path, so the menu button stays in its layout state
	 * until a profile has loaded.
	 */
	private void initBtnBlock() {
		btn_show_dialog = (ImageView) activity.findViewById(R.id.btn_show_dialog);
		btn_show_dialog.setVisibility(View.VISIBLE);
		btn_show_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOtherInfoDialog(v);
			}
		});
	}

	/**
	 * Each open inflates fresh popup content and replaces the popupWindow field, so the block
	 * label is rebuilt from newBlockedStat every time.
	 */
	private void showOtherInfoDialog(View v) {
		View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_other_userinfo, null);
		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

		initContentView(contentView);

		popupWindow.setTouchable(true);
		// A transparent background drawable is set so the focusable popup can be dismissed by
		// touching outside it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Dims the activity to 0.7 alpha while the popup shows. The dismiss listener below
		// restores 1.0.
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1.0f;
				activity.getWindow().setAttributes(lp);
			}
		});

		popupWindow.showAsDropDown(v);
	}

	private void initContentView(View contentView) {
		btn_block = (TextView) contentView.findViewById(R.id.btn_block);
		btn_block.setText(newBlockedStat ? "取消黑名单" : "加入黑名单");
		btn_block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Anonymous users go to login with the blacklist entry type and target id. The
				// early return also skips dismissing the popup.
				if (zhiyueModel.isUserAnonymous()) {
					VipLoginActivity.start(activity, TraceActionCommiterBuilder.RegEntryType.BLACKLIST, userId);
					return;
				}

				// Unblocking runs in two steps: first the chat-side blacklist entry is removed
				// (false), then the server block is removed. The flag flips only if both succeed.
				if (newBlockedStat) {
					RongCloudWrapper.addBlack(userId, false, new RongIMClient.OperationCallback() {
						@Override
						public void onSuccess() {
							AuthBlockList task = new AuthBlockList(zhiyueModel);
							task.removeBlockAuth(userId, new AuthBlockList.CommitCallback() {
								@Override
								public void handle(AuthBlockList.CommitResult result) {
									// Success requires a message whose code is 0. Otherwise the
									// result's error text is shown, or a generic notice when that
									// text is blank.
									if (result.message != null && result.message.getCode() == 0) {
										Notice.notice(activity, "取消屏蔽成功");
										newBlockedStat = !newBlockedStat;
										// Re-running initBtnSendMessage makes the message button
										// visible again now that the user is unblocked.
										initBtnSendMessage();
										btn_block.setText(newBlockedStat ? "取消黑名单" : "加入黑名单");
									} else {
										String errorMsg = result.errorMsg();
										if (!StringUtils.isNotBlank(errorMsg)) {
											Notice.notice(activity, "未知错误");
										} else {
											Notice.notice(activity, errorMsg);
										}
									}
								}
							});
						}

						@Override
						public void onError(RongIMClient.ErrorCode e) {
							Notice.notice(activity, e.getMessage());
						}
					});
				} else {
					// Blocking follows the same order: first add the chat-side blacklist entry
					// (true), then commit the block to the server.
					RongCloudWrapper.addBlack(userId, true, new RongIMClient.OperationCallback() {
						@Override
						public void onSuccess() {
							AuthBlockList.blockAuth(zhiyueModel, userId, new AuthBlockList.CommitCallback() {
								@Override
								public void handle(AuthBlockList.CommitResult result) {
									// Counts as failure if there is an exception, no message, or a
									// non-zero code. The server's own message text is preferred
									// over the generic notice.
									if (result.e != null || (result.message == null || result.message.getCode() != 0)) {
										if (result.message != null && StringUtils.isNotBlank(result.message.getMessage())) {
											Notice.notice(activity, result.message.getMessage());
										} else {
											Notice.notice(activity, "屏蔽失败。请稍后重试。");
										}
									} else {
										Notice.notice(activity, "屏蔽成功。你不会再看到该作者的帖子和消息。");
										newBlockedStat = !newBlockedStat;
										// After a successful block, initBtnSendMessage hides the
										// message button.
										initBtnSendMessage();
										btn_block.setText(newBlockedStat ? "取消黑名单" : "加入黑名单");
									}
								}
							});
						}

						@Override
						public void onError(RongIMClient.ErrorCode e) {
							Notice.notice(activity, e.getMessage());
						}
					});
				}
				// The popup closes right after the asynchronous calls start, so their notices
				// appear later. The label update lands on the closed popup's view, and the next
				// open rebuilds it.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Visibility follows newBlockedStat: the button is hidden while the user is blocked. It is
	 * re-run after every successful toggle and gets a fresh listener each time it is shown.
	 */
	private void initBtnSendMessage() {
		if (newBlockedStat) {
			btn_send_message.setVisibility(View.GONE);
		} else {
			btn_send_message.setVisibility(View.VISIBLE);
			btn_send_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (zhiyueModel.isUserAnonymous()) {
						VipLoginActivity.start(activity, TraceActionCommiterBuilder.RegEntryType.MESSAGE, userId);
					} else {
						// This local shadows the field: it holds the logged-in user's id, compared
						// with the profile's id to stop users from messaging themselves.
						String userId = zhiyueModel.getUser().getId();
						if (StringUtils.equals(OtherUserInfoHeaderView.this.userId, userId)) {
							Notice.notice(activity, R.string.error_dont_send_to_self);
							return;
						}

						if (sendAsFinish) {
							activity.finish();
						} else {
							// The chat type is passed as the ordinal of
							// ChattingTask.TaskType.USER. A private-message click is also recorded
							// for this profile id.
							ChattingActivityFactory.startChatting(activity, userName, OtherUserInfoHeaderView.this.userId, ChattingTask.TaskType.USER.ordinal());

							UserClickCommiter userClickCommiter = new UserClickCommiter(ZhiyueApplication.getApplication());
							userClickCommiter.commitPrivateMessage(OtherUserInfoHeaderView.this.userId, null);
						}
					}
				}
			});
		}
	}

	private void switchTab() {
		rgSwitchTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int rbId) {
				// Throws if a tab is checked before setTabSwitchListener, and that includes checks
				// made through setTab.
				if (tabSwitchListener == null) {
					throw new IllegalArgumentException("tabSwitchListener is null");
				}

				// Ids other than the three tab buttons reach the default branch and do nothing.
				switch (rbId) {
				case R.id.rb_ouhv_1:
					tabSwitchListener.switchOnTab1();
					break;
				case R.id.rb_ouhv_2:
					tabSwitchListener.switchOnTab2();
					break;
				case R.id.rb_ouhv_3:
					tabSwitchListener.switchOnTab3();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Checking a different button fires the listener above, so the host's tab callback runs as if
	 * the user had tapped it.
	 */
	public void setTab(int tabId) {
		rgSwitchTab.check(tabId);
	}

	/**
	 * True when an odd number of toggles succeeded. For example, block then unblock flips the flag
	 * twice and returns false.
	 */
	public boolean isBlockedStatChange() {
		return oldBlockedStat != newBlockedStat;
	}

	public void setUserLvImage(String userLvImage) {
		this.userLvImage = userLvImage;
	}

	public String getUserLvImage() {
		return userLvImage;
	}

	/**
	 * Public, so it can be called again to refresh the profile. Each successful run resets both
	 * block flags to the server value and re-wires the three buttons.
	 */
	public void loadInfo() {
		new UserInfoLoader(zhiyueModel, userId).setCallback(new UserInfoLoader.Callback() {
			@Override
			public void onBeginLoad() {
				if (loadingView != null) {
					loadingView.showLoading();
				}
			}

			@Override
			public void handle(Exception e, final User user) {
				if (loadingView != null) {
					loadingView.hideLoading();
				}

				// On an exception or a null user only a notice is shown, so none of the action
				// buttons get wired.
				if (e != null || user == null) {
					Notice.notice(activity, "加载失败");
				} else if (user.getId() == null || user.getId().equals("0")) {
					Notice.notice(activity, R.string.error_data_format);
				} else {
					// Replaces the name taken from the intent, so chats opened later use the
					// server's name.
					userName = user.getName();

					// 加载用户头像
					ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(user.getAvatar(), image_other_user_avatar, ImageLoaderZhiyue.getUserAvatarImageOptions());
					image_other_user_avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (StringUtils.isNotBlank(user.getAvatar())) {
								List<String> originUrls = new ArrayList<String>();
								originUrls.add(user.getAvatar());
								ImgViewerActivityFactory.start(activity, originUrls, 0, application.getDisplayMetrics().widthPixels);
							}
						}
					});

					tvHeaderTitle.setText(user.getName());
					text_other_user_level.setText(user.getUserLevelName());
					text_other_user_level.setVisibility(View.VISIBLE);
					// The level image is stored and shown only when it is not blank. Otherwise
					// ivLv keeps whatever it showed before.
					if (StringUtils.isNotBlank(user.getUserLevelImage())) {
						setUserLvImage(user.getUserLevelImage());
						ImageLoaderZhiyue.getInstance().displayImagePortrait18to12Dp(user.getUserLevelImage(), ivLv);
					}

					// Gender "1" shows the male icon and "2" the female icon. Any other value,
					// including null, hides the icon.
					if (StringUtils.equals(user.getGender(), "1")) {
						ivGender.setImageDrawable(activity.getResources().getDrawable(R.drawable.vip_me_sex_man));
					} else if (StringUtils.equals(user.getGender(), "2")) {
						ivGender.setImageDrawable(activity.getResources().getDrawable(R.drawable.vip_me_sex_woman));
					} else {
						ivGender.setVisibility(View.GONE);
					}

					if (StringUtils.isNotBlank(user.getDesc())) {
						text_other_user_desc.setVisibility(View.VISIBLE);
						text_other_user_desc.setText(user.getDesc());
					} else {
						text_other_user_desc.setVisibility(View.GONE);
					}

					tvAddr.setText(String.format("来自 %1$s", user.getRegionName()));
					// Shows two lines: the value from DateUtils.formatBetweenDays for the account
					// creation time, then the label.
					tvDays.setText(String.format("%1$s\n常驻此地", DateUtils.formatBetweenDays(user.getCreateTime())));
					tvScore.setText(String.format("%1$s\n积分", user.getScore().getScore()));

					// Both flags start equal, so isBlockedStatChange returns false until a toggle
					// succeeds.
					oldBlockedStat = user.isBlock();
					newBlockedStat = oldBlockedStat;

					// The buttons are wired only now, after data has loaded, because they need the
					// block state and the user's share card.
					initBtnSendMessage();
					initBtnShare(user);
					initBtnBlock();
				}
			}
		}).execute();
	}
}
