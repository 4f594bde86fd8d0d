/*
 * Feeds a ListView of forum replies: an optional header view takes row 0, and each later row is a
 * reply inflated from forum_post and bound through a ViewHolder kept as the row's tag. When a
 * header exists but the reply list is empty, one extra row shows a loading layout or a no-replies
 * layout, chosen by isLoading. Bound rows wire reply, like, profile, long-press delete, audio
 * playback and an image grid. Like and delete results arrive through async callbacks that change
 * the comment objects or the shared comments list and then refresh the adapter. Image cells come
 * from the nested ImageShowAdapter and are sized by itemWidth, which the constructor computes
 * once.
 */
package com.dormevio.zhiyue.android.view.activity.article.forum;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AgreeUser;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.likeview.ArticleAgreeUsersActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ForumHeaderView;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentDeleter;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AudioView;
import com.dormevio.zhiyue.android.view.widget.CommentAgreeAvatarLayout;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ForumPostAdapter extends BaseAdapter {
	/**
	 * Read only when a header exists and comments is empty, to pick the loading placeholder over
	 * the empty one; setData clears it and setLoading sets it.
	 */
	boolean isLoading = false;
	/**
	 * Controls whether every bound row shows its reply and like buttons; setReplyButtonShow
	 * changes it and rebinds all rows.
	 */
	boolean show = true;
	final Activity activity;
	IForumEventHandle iForumEventHandle;

	/**
	 * When non-null it always takes position 0, and every comment index in getView is shifted down
	 * by one.
	 */
	View headerViewItem; // 生成的帖子itemView
	/**
	 * Held by reference: appendData adds to this same list and a successful delete removes from
	 * it, so the list the caller passed in changes too.
	 */
	List<ArticleComment> comments;

	final AudioPlayMap players;
	ForumPostItemMoreDialog.OnReplyClickListener replyClickListener;
	ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback;
	UserInfo owner;
	private boolean fromArticle;
	String ownerId;
	private int Hspace = 2;
	private int Vspace = 5;

	private int itemWidth = 0;
	float density;
	ZhiyueModel zhiyueModel;
	CommentInputViewV2Controller commentInputViewController;

	public ForumPostAdapter(Activity activity, View headerViewItem,
			IForumEventHandle iForumEventHandle, UserInfo owner,
			final AudioPlayMap players,
			final List<ArticleComment> commentList,
			ForumPostItemMoreDialog.OnReplyClickListener replyClickListener,
			ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback,
			boolean fromArticle, String ownerId) {
		this.activity = activity;
		this.headerViewItem = headerViewItem;
		this.iForumEventHandle = iForumEventHandle;
		this.players = players;
		this.comments = commentList;
		this.replyClickListener = replyClickListener;
		this.deletedCommentCallback = deletedCommentCallback;
		this.owner = owner;
		this.fromArticle = fromArticle;
		this.ownerId = ownerId;
		zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
		density = activity.getResources().getDisplayMetrics().density;
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// Grid cell edge in pixels: the screen width minus 70dp, 45dp and three horizontal gaps of
		// Hspace dp, split into three columns, minus 3dp. Example with density 2 and width 720:
		// 720 - 140 - 90 - 12 = 478, divided by 3 gives 159.33, minus 6 gives 153.33, cast to 153.
		itemWidth = (int) ((screenWidth - 70 * density - 45 * density - 3 * Hspace
				* density) / 3 - 3 * density);
	}

	public List<ArticleComment> getComments() {
		return comments;
	}

	/**
	 * Swapping in a new list ends the loading state, so an empty result then shows the no-replies
	 * row.
	 */
	public void setData(List<ArticleComment> commentlList) {

		isLoading = false;
		this.comments = commentlList;

		notifyDataSetChanged();
	}

	public void setReplyButtonShow(boolean show) {
		this.show = show;
		notifyDataSetChanged();
	}

	/**
	 * A null or empty page is ignored and triggers no refresh; otherwise the page is added to the
	 * current list in place.
	 */
	public void appendData(List<ArticleComment> commentlList) {
		if (commentlList != null && commentlList.size() > 0) {
			this.comments.addAll(commentlList);
			notifyDataSetChanged();
		}
	}

	/**
	 * With a header, an empty list still gives 2 rows (header plus placeholder) and n comments
	 * give n + 1. Without a header, an empty list gives 0 rows, so no placeholder appears in that
	 * case.
	 */
	public int getCount() {
		if (headerViewItem != null) {
			if (comments.size() == 0) {
				return comments.size() + 2;
			} else {
				return comments.size() + 1;
			}
		} else {
			return comments.size();
		}
	}

	/**
	 * Rows are never looked up through getItem; getItemId simply echoes the position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int posViewInItem = position;

		// header 永远是第一个Item从0开始 记录开始点
		if (position == 0 && headerViewItem != null) {
			view = headerViewItem; // 替换成自定义帖子itemView
		} else {
			// 帶有headerView和沒有headerView，位置差1
			if (headerViewItem != null) {
				// Turns the list position into an index into comments, e.g. position 3 with a
				// header is comments.get(2).
				posViewInItem -= 1;
			}
			// 没有评论时显示加载中或无评论的view
			if (comments.size() == 0) {
				if (isLoading) {
					view = activity.getLayoutInflater().inflate(
							R.layout.forum_post_loading, null);
				} else {
					view = activity.getLayoutInflater().inflate(
							R.layout.forum_post_none, null);
				}

			} else {
				// Only a recycled view tagged with a ViewHolder can be rebound; the header or a
				// placeholder coming back as convertView fails this check and a new row is
				// inflated.
				if (convertView == null || convertView.getTag() == null
						|| !(convertView.getTag() instanceof ViewHolder)) {
					view = createView(comments.get(posViewInItem));
				} else {
					view = convertView;
				}

				ArticleComment comment = comments.get(posViewInItem);
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// Each call rebinds the whole row, so state left by a reused view's earlier
				// comment is overwritten here.
				viewHolder.setData(comment, posViewInItem);
				// Returning false leaves the touch unconsumed, so row clicks and long presses
				// still fire after the handler is told about ACTION_DOWN.
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN
								&& iForumEventHandle != null) {
							iForumEventHandle.onViewItemTouched();
						}
						return false;
					}
				});
			}

		}
		return view;
	}

	// 创建view view（holder的view）设置holder为view的tag
	private View createView(ArticleComment comment) {
		View view = activity.getLayoutInflater().inflate(R.layout.forum_post,
				null);
		ViewHolder holder = new ViewHolder(view, comment);
		view.setTag(holder);
		return view;
	}

	/**
	 * Builds a square cell of itemWidth pixels, cropped to fill, and loads the image at a 300 by
	 * 300 size. It is made non-focusable so the cell does not take focus inside the list row.
	 */
	private ImageView inflateGridImageView(String imageUri) {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
		ImageView imageView = new ImageView(activity);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setFocusable(false);
		ImageLoaderZhiyue.getInstance().displayImageSize(imageView, imageUri,
				300, 300);
		return imageView;
	}

	/**
	 * Applies the result of one like or unlike request to a comment, its like button, its count
	 * label and its avatar strip. action is 0 for like and 1 for unlike.
	 */
	class LikeCommentCallback implements
			GenericAsyncTask.Callback<LikeCommentMeta> {
		private ArticleComment comment;
		private int action;
		private User user;
		private TextView mTextView;
		TextView mTextViewLikeCount;
		private CommentAgreeAvatarLayout agreeImagesLayout;

		public LikeCommentCallback(ArticleComment comment,
				TextView mTextView, TextView mTextViewLikeCount,CommentAgreeAvatarLayout agreeImagesLayout, int action) {
			super();
			this.comment = comment;
			this.mTextView = mTextView;
			this.mTextViewLikeCount = mTextViewLikeCount;
			this.agreeImagesLayout = agreeImagesLayout;
			this.action = action;
			// The current user is captured when the request starts, and setAgreeImageLayout uses
			// that user to add or remove an avatar.
			user = zhiyueModel.getUser();
		}

		/**
		 * Rebuilds the comment's agree-user list and the avatar strip from it. Unlike removes
		 * every entry whose user id matches the current user and shows the rest. Like puts the
		 * current user first. Either way the strip gets the new like count and a limit of 6.
		 */
		private void setAgreeImageLayout(boolean add, int likes) {
			List<AgreeUser> agreeUsers = comment.getAgreeUsers();
			List<AgreeUser> UseTemp = new ArrayList<AgreeUser>();
			List<String> setImages = new ArrayList<String>();
			// Example: agreeUsers A, me, B becomes A, B, and the strip shows A's and B's avatars.
			// A null list stays null.
			if (!add) {
				if (agreeUsers != null && agreeUsers.size() > 0) {
					for (AgreeUser users : agreeUsers) {
						if (StringUtils.equals(user.getId(),
								users.getUserId())) {
							UseTemp.add(users);
						} else {
							setImages.add(users.getAvatar());
						}
					}
					agreeUsers.removeAll(UseTemp);
				}
				comment.setAgreeUsers(agreeUsers);
			} else {
				AgreeUser setUser = new AgreeUser();
				setUser.setUserId(user.getId());
				setUser.setAvatar(user.getAvatar());
				if (agreeUsers != null) {
					for (AgreeUser users : agreeUsers) {
						setImages.add(users.getAvatar());
					}
				} else {
					agreeUsers = new ArrayList<AgreeUser>();
				}
				// The current user's avatar goes to the front of the strip, matching the new
				// AgreeUser placed at index 0; a null list is replaced by a new one first.
				setImages.add(0, user.getAvatar());
				agreeUsers.add(0, setUser);
				comment.setAgreeUsers(agreeUsers);
			}
			agreeImagesLayout.addImages(setImages, likes, 6);
		}

		@Override
		public void onBegin() {
			// The like button stays disabled from request start to result, which blocks a second
			// tap while the request is in flight.
			mTextView.setEnabled(false);
		}

		@Override
		public void handle(Exception ex, LikeCommentMeta likeCommentMeta,
				int itemPrePrivilege) {
			// Once the activity is finishing, nothing is touched, so the button is left disabled.
			if (activity.isFinishing()) {
				return;
			}
			mTextView.setEnabled(true);
			if (ex != null || likeCommentMeta == null) {
				Notice.notice(activity, "操作失败");
			} else {
				// Code 0 is the only case that changes the comment; any other code just shows the
				// server's message.
				switch (likeCommentMeta.getCode()) {
				case 0:
					if (action == 0) {
						int likeCount = comment.getLikes() + 1;
						comment.setLiked(1);
						comment.setLikes(likeCount);
						mTextView.setSelected(true);
						// The count label appends 人 only below 1000. Example: 12 shows "12人" on
						// the label and "12" on the button, and 1000 shows "999+" on both.
						mTextViewLikeCount
								.setText(likeCount > 999 ? "999+" : String
										.valueOf(likeCount) + "人");
						mTextView
								.setText(likeCount > 999 ? "999+" : String
										.valueOf(likeCount));
						Notice.notice(activity, "点赞成功");
						setAgreeImageLayout(true, likeCount);
					} else if (action == 1) {
						int likeCount = comment.getLikes() - 1;
						comment.setLiked(0);
						comment.setLikes(likeCount);
						mTextView.setSelected(false);
						// When unliking drops the count to 0, the label is cleared and the button
						// falls back to the like_with_num string, as setData does for zero likes.
						if (likeCount < 1) {
							mTextViewLikeCount.setText("");
							mTextView
									.setText(activity
											.getString(R.string.like_with_num));
						} else {
							mTextViewLikeCount
									.setText(likeCount > 999 ? "999+" : String
											.valueOf(likeCount) + "人");
							mTextView
									.setText(likeCount > 999 ? "999+" : String
											.valueOf(likeCount));
						}
						Notice.notice(activity, "已取消点赞");
						setAgreeImageLayout(false, likeCount);
					}
					break;
				case -1:
					Notice.notice(activity, likeCommentMeta.getMessage());
					break;
				default:
					Notice.notice(activity, likeCommentMeta.getMessage());
					break;
				}
			}
		}

	}

	/**
	 * Per-row view cache that also serves as the row's AudioView, so the voice controls it finds
	 * in the constructor are stored in inherited fields for audio playback.
	 */
	class ViewHolder extends AudioView {
		View view;
		TextView mTextViewLikeCount;
		TextView mTextViewLike;
		ArticleComment comment;
		EmoticonTextView text;
		View voice;
		View replyButton;
		GridViewForEmbed imageList;
		ForumHeaderView headerView;
		CommentAgreeAvatarLayout agreeImagesLayout;
		List<ImageView> setImages;
		View lay_comment_quote, lay_comment, line_article_item;
		TextView text_quote_name, text_quote_floor;
		TextView text_quote_message;

		ViewHolder(View view, ArticleComment comment) {
			this.view = view;
			this.comment = comment;
			// root and the play, pause, continue, length and progress fields belong to AudioView
			// and are filled from the post_voice sub-layout.
			root = view;

			text = (EmoticonTextView) view.findViewById(R.id.post_text);
			voice = view.findViewById(R.id.post_voice);
			playButton = (ImageView) voice.findViewById(R.id.btn_play);
			pauseButton = (ImageView) voice.findViewById(R.id.btn_pause);
			continueButton = (ImageView) voice.findViewById(R.id.btn_continue);
			audioSecond = (EmoticonTextView) voice
					.findViewById(R.id.comment_length);
			progressBar = ((ProgressBar) voice.findViewById(R.id.progressBar));
			imageList = (GridViewForEmbed) view
					.findViewById(R.id.post_images_grid);
			headerView = new ForumHeaderView(view, null);
			replyButton = view.findViewById(R.id.tv_fp_reply);
			mTextViewLike = (TextView) view.findViewById(R.id.tv_fp_like);
			mTextViewLikeCount = (TextView) view
					.findViewById(R.id.tv_comment_like_count);
			agreeImagesLayout = (CommentAgreeAvatarLayout) view
					.findViewById(R.id.agree_images_layout);
			lay_comment_quote = view.findViewById(R.id.lay_comment_quote);
			lay_comment = view.findViewById(R.id.lay_comment);
			text_quote_name = (TextView) view.findViewById(R.id.text_quote_name);
			text_quote_floor = (TextView) view.findViewById(R.id.text_quote_floor);
			text_quote_message = (TextView) view.findViewById(R.id.text_quote_message);
			setImages = new ArrayList<ImageView>();
			line_article_item = view.findViewById(R.id.line_article_item);
			initDefaultAnimation(activity);
		}

		/**
		 * Binds one comment at its index in comments. index must stay valid for the long-press
		 * delete, which removes by that index.
		 */
		void setData(final ArticleComment comment, final int index) {
			// A null comment hides the whole row and skips all listeners.
			if (comment == null) {
				view.setVisibility(View.GONE);
				return;
			}
			view.setVisibility(View.VISIBLE);
			// The first comment hides its top divider; every later one shows it.
			if (index == 0) {
				view.findViewById(R.id.frist_line_item).setVisibility(
						View.GONE);
			} else {
				view.findViewById(R.id.frist_line_item).setVisibility(
						View.VISIBLE);
			}

			final UserInfo userinfo = comment.getUser();
			if (userinfo != null) {
				headerView.setDataReplayer(comment.getCreater(), ownerId,
						comment.getUserName(), comment.getUserImageId(),
						DateUtils.friendDate(comment.getCreateTime()),
						String.format(
								activity.getString(R.string.forum_replayer_no),
								comment.getFloor()), userinfo.getRegion(),
						userinfo.getAddr(), userinfo.getLevel(),
						userinfo.getGender());

				// Tapping your own reply opens the VIP center with request code 99, and any other
				// user's reply opens that user's profile.
				view.findViewById(R.id.lay_user_info).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								if(StringUtils.equals(userinfo.getUserId(), zhiyueModel.getUserId())) {
									VipCenterActivity.start(activity, new VipCenterActivity.Meta(), 99);
								} else {
									UserInfoActivityFactory.start(activity,
											comment.getCreater(),
											comment.getUserImageId(),
											comment.getUserName(), false);
								}
								NBSEventTraceEngine.onClickEventExit();
							}
						});
			} else {
				// Without a UserInfo, the header is filled with null region, address and gender
				// and level 0, and no profile click listener is set.
				headerView.setDataReplayer(comment.getCreater(), ownerId,
						comment.getUserName(), comment.getUserImageId(),
						DateUtils.friendDate(comment.getCreateTime()),
						String.format(
								activity.getString(R.string.forum_replayer_no),
								comment.getFloor()), null, null, 0, null);
			}
			if (show) {
				replyButton.setVisibility(View.VISIBLE);
				mTextViewLike.setVisibility(View.VISIBLE);
			} else {
				replyButton.setVisibility(View.GONE);
				mTextViewLike.setVisibility(View.GONE);
			}
			// Listeners are set again on each bind so they capture this comment, not one that an
			// earlier bind left on a recycled row.
			replyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if (replyClickListener != null) {
						replyClickListener.onReply(comment.getId(),
								comment.getUserName());
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});

			if (comment != null) {
				// Likes and the avatar strip are used only when fromArticle is set; otherwise the
				// like button is hidden even if show is true.
				if (fromArticle) {
					if (comment.getLiked() == 0) {
						mTextViewLike.setSelected(false);
					} else {
						mTextViewLike.setSelected(true);
					}

					if (comment.getLikes() > 0) {
						mTextViewLikeCount.setText(comment.getLikes() > 999 ? "999+"
								: String.valueOf(comment.getLikes()) + "人");
						mTextViewLike
								.setText(comment.getLikes() > 999 ? "999+"
										: String.valueOf(comment.getLikes()));
					} else {
						mTextViewLikeCount.setText("");
						mTextViewLike
								.setText(R.string.like_with_num);
					}

					if (comment.getAgreeUsers() != null
							&& comment.getAgreeUsers().size() > 0) {
						List<String> setImages = new ArrayList<String>();
						for (AgreeUser user : comment.getAgreeUsers()) {
							if (user != null && user.getAvatar() != null) {
								setImages.add(user.getAvatar());
							}
						}
						// Avatars that are null, or belong to a null user, are skipped, while the
						// full like count is still passed so the strip can reflect more likes than
						// avatars.
						agreeImagesLayout.addImages(setImages,
								comment.getLikes(), 6);
						agreeImagesLayout
								.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										NBSEventTraceEngine.onClickEventEnter(v, this);
										ArticleAgreeUsersActivity.start(activity, comment.getId());
										NBSEventTraceEngine.onClickEventExit();
									}
								});
					} else {
						agreeImagesLayout
								.addImages(
										null,
										0,
										6);
					}

					mTextViewLike.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							// The button's selected state decides the request: selected means
							// already liked, so a tap sends 1 (unlike), otherwise 0 (like).
							int action = mTextViewLike.isSelected() ? 1 : 0;
							new OrderAsyncTask(ZhiyueApplication
									.getApplication().getZhiyueModel())
									.likeComment(
											comment.getId(),
											action,
											new LikeCommentCallback(
													comment,
													mTextViewLike,
													mTextViewLikeCount,
													agreeImagesLayout,
													action));
							NBSEventTraceEngine.onClickEventExit();
						}
					});

				} else {
					mTextViewLike.setVisibility(View.GONE);
				}
			}
			// A long press opens the more dialog, which can reply or delete. Returning true
			// consumes the press so no click follows.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ForumPostItemMoreDialog.create(activity, comment,
							replyClickListener, activity.getLayoutInflater(),
							new ArticleCommentDeleter.Callback() {
								@Override
								public void handle(Exception ex, ActionMessage m) {
									if (ex == null && m.getCode() == 0) {
										Notice.notice(
												activity,
												activity.getString(R.string.comment_delete_success));
										// The index is the one captured at bind time;
										// notifyDataSetChanged then rebinds the visible rows, so
										// their listeners get the shifted indexes.
										comments.remove(index);
										if (deletedCommentCallback != null) {
											deletedCommentCallback
													.onDeletedComment();
										}
										notifyDataSetChanged();
									} else {
										Notice.notice(
												activity,
												activity.getString(R.string.comment_delete_fail));
									}
								}

							}).show();
					return true;
				}

			});

			// Type 0 is a text post with optional images, type 1 is a voice post, and any other
			// type hides the row.
			switch (comment.getType()) {
			case 0: {
				if (StringUtils.isNotBlank(comment.getText())) {
					text.setText(comment.getText());
					text.setVisibility(View.VISIBLE);
				} else {
					text.setVisibility(View.GONE);
				}
				voice.setVisibility(View.GONE);

				boolean articleNeedImage = ((ZhiyueApplication) activity
						.getApplication()).isArticleNeedImage();
				
				// Images are shown only when the application-wide isArticleNeedImage setting is
				// on; otherwise the grid is hidden even if the comment has images.
				if (articleNeedImage) {
					String array[] = comment.getImages();
					if (array != null && array.length > 0) {
						List<String> urls = new ArrayList<String>(array.length);
						ZhiyueApplication app = (ZhiyueApplication) activity
								.getApplication();
						for (String n : array) {
							// Full-size URLs are built at screen width for the image viewer, while
							// the grid cells load the raw image names at 300 by 300.
							urls.add(ZhiyueUrl.genImageUrl0(n, app
									.getSystemManager().getDisplayMetrics().widthPixels, 0));
						}
						imageList.setAdapter(new ImageShowAdapter(array, urls));
						imageList.setVisibility(View.VISIBLE);
					} else {
						imageList.setVisibility(View.GONE);
					}
				} else {
					imageList.setVisibility(View.GONE);
				}
				break;
			}
			case 1: {
				imageList.setVisibility(View.GONE);

				int verCode = SystemManagers.sdkVersion();
				// Voice playback is wired only on SDK 12 or later; older systems show a text
				// notice in place of the player.
				if (verCode >= 12) {
					registePlayEvent(activity, players, null, comment.getId(),
							false);
					text.setVisibility(View.GONE);
					voice.setVisibility(View.VISIBLE);

					setAudioLength(AudioRecorder.formatSecond(comment
							.getSecond()));
				} else {
					text.setVisibility(View.VISIBLE);
					voice.setVisibility(View.GONE);
					text.setText(R.string.voice_view_system_version_too_low);
				}
				break;
			}
			default:
				view.setVisibility(View.GONE);
			}
			// A quoted reply shows the quote block with the quoted name, message and floor number,
			// formatted like the row's own floor label. Without a quote, both quote layouts are
			// hidden.
			if (comment.getQuote() != null) {
				lay_comment.setVisibility(View.VISIBLE);
				lay_comment_quote.setVisibility(View.VISIBLE);
				text_quote_name.setText(comment.getQuote().getName());
				text_quote_message.setText(comment.getQuote().getMessage());
				text_quote_floor.setText(String
						.format(activity
								.getString(R.string.forum_replayer_no), comment
								.getQuote().getFloor()));
			} else {
				lay_comment_quote.setVisibility(View.GONE);
				lay_comment.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Only affects the placeholder row, which exists only when a header is set and comments is
	 * empty.
	 */
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
		notifyDataSetChanged();
	}

	/**
	 * Grid adapter for one comment's images. list holds the raw image names used for the cells,
	 * and imageUrls holds the matching full URLs passed to the viewer.
	 */
	public class ImageShowAdapter extends BaseAdapter {
		String[] list;
		List<String> imageUrls;

		public ImageShowAdapter(String[] mlist, List<String> imageURLs) {
			this.list = mlist;
			this.imageUrls = imageURLs;
		}

		/**
		 * At most 9 cells are shown. Example: 12 images give 9 cells, but the viewer still gets
		 * all 12 URLs.
		 */
		public int getCount() {
			if (list == null) {
				return 0;
			} else {
				int count = list.length;
				if (count > 9) {
					return 9;
				} else {
					return count;
				}
			}
		}

		public Object getItem(int item) {
			return list[item];
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored, so every call builds a new ImageView and starts a new image
			// load.
			String imageUri = list[position];

			ImageView grid = inflateGridImageView(imageUri);

			grid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The viewer opens at the tapped cell's position in the full URL list, which
					// lines up because cells follow the same order.
					ImgViewerActivityFactory.start(activity, imageUrls,
							position, null, null, null, false);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			return grid;
		}
	}

	/**
	 * Lets the host react when a finger first goes down on a comment row.
	 */
	public interface IForumEventHandle {
		void onViewItemTouched();
	}

}
