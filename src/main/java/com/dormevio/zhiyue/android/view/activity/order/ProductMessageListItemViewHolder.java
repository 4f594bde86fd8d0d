/*
 * Binds one comment to an inflated list-item layout and handles taps on it: the avatar opens
 * either the current user's VIP centre or the poster's profile, and the like counter sends a like
 * or unlike request. isLiked and isCommiting are per-holder state; isCommiting blocks further like
 * taps from the moment a request starts until its result has been applied, and for a new like
 * until its animation ends. On success the holder updates both the on-screen count and the
 * comment's liked and likes fields, so a later rebind shows the same numbers.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextView;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ProductMessageListItemViewHolder {
	Context context;
	View itemLine;
	EmoticonTextView product_message_text;
	ImageView avatar_user;
	TextView user_name;
	TextView message_time;
	TextView zan;
	TextView zan_changing;
	boolean isLiked;
	boolean isCommiting;
	ArticleComment comment;
	ZhiyueModel zhiyueModel;

	ProductMessageListItemViewHolder(Context context, View view,
			ZhiyueModel zhiyueModel) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		itemLine = view.findViewById(R.id.item_line);
		avatar_user = (ImageView) view.findViewById(R.id.avatar_user);
		user_name = (TextView) view.findViewById(R.id.user_name);
		message_time = (TextView) view.findViewById(R.id.message_time);
		product_message_text = (EmoticonTextView) view
				.findViewById(R.id.product_message_text);
		zan = (TextView) view.findViewById(R.id.zan);
		zan_changing = (TextView) view.findViewById(R.id.zan_changing);
		zan.setClickable(true);
	}

	public void showItemLine(boolean isShow) {
		itemLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setItem(final ArticleComment comment) {
		this.comment = comment;
		user_name.setText(comment.getUserName());
		message_time.setText(DateUtils.friendDate(comment.getCreateTime()));
		// When the comment quotes someone and that name appears in the text, the name is drawn in
		// the text colour and bold; a blank name or one not found falls back to plain text.
		if (comment.getQuote() != null) {
			if (StringUtils.isNotBlank(comment.getQuote().getName())) {
				String reply = comment.getText();
				int fstart = reply.indexOf(comment.getQuote().getName());
				if (fstart == -1) {
					product_message_text.setText(reply);
				} else {
					// The styled range reaches one character past the name, covering the character
					// that follows it, if any. Example: name "Ann" found at 3 gives the range 3 to 7.
					int fend = Math.min(fstart + comment.getQuote().getName().length()
							+ 1, reply.length());
					SpannableStringBuilder style = new SpannableStringBuilder(
							reply);
					style.setSpan(new ForegroundColorSpan(context
							.getResources().getColor(R.color.text)), fstart,
							fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
							fstart, fend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					product_message_text.setText(style);
				}
			} else {
				product_message_text.setText(comment.getText());
			}
		} else {
			product_message_text.setText(comment.getText());
		}
		zan.setText(comment.getLikes() + "");
		// Only liked values 0 and 1 are handled; any other value leaves isLiked and the icon as
		// they were from this holder's previous comment.
		switch (comment.getLiked()) {
		case 0:
			isLiked = false;
			zan.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.product_message_unuseful, 0, 0, 0);
			break;
		case 1:
			isLiked = true;
			zan.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.product_message_useful, 0, 0, 0);
			break;
		}
		final String userImageId = comment.getUserImageId();
		if (StringUtils.isNotBlank(userImageId)) {
			ImageLoaderZhiyue.getInstance().displayImagePortrait60to60(
					userImageId, avatar_user,
					ImageLoaderZhiyue.getDefaultAvatarImageoptions());
		} else {
			avatar_user.setImageResource(R.drawable.default_avatar_v1);
		}
		avatar_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Comparing the creator with the signed-in user's id picks the destination; the
				// VIP centre start casts context to Activity, so tapping one's own avatar needs
				// this holder to have an Activity context.
				if (StringUtils.equals(comment.getCreater(), ZhiyueApplication
						.getApplication().getZhiyueModel().getUserId())) {
					VipCenterActivity.start((Activity) context, new VipCenterActivity.Meta(), 99);
				} else {
					UserInfoActivityFactory.start(context, comment.getCreater(),
							false);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// While a request is in flight the tap only shows a notice and sends nothing.
				// Otherwise the second argument is 1 when the comment is already liked and 0 when
				// not.
				if (isCommiting) {
					Notice.notice(context, "正在提交中...");
				} else if (isLiked) {
					new OrderAsyncTask(zhiyueModel).likeComment(comment.getId(), 1, new LikeCommentCallback());
				} else {
					new OrderAsyncTask(zhiyueModel).likeComment(comment.getId(), 0, new LikeCommentCallback());
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Handles the result of one like or unlike request; it works on the holder's fields, so it
	 * acts on whichever comment the holder holds when the result arrives.
	 */
	class LikeCommentCallback implements GenericAsyncTask.Callback<LikeCommentMeta> {
		@Override
		public void onBegin() {
			isCommiting = true;
		}
		@Override
		public void handle(Exception error, LikeCommentMeta result, int arg2) {
			// A failed or empty response leaves the count and icon unchanged and allows another
			// tap.
			if (error != null || result == null) {
				Notice.notice(context, "操作失败");
				isCommiting = false;
				return;
			}
			switch (result.getCode()) {
			case 0:
				// Code 0 is treated as success: the local flag flips first and then decides which
				// way the count moves.
				isLiked = !isLiked;
				if (isLiked) {
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.zan_changing);
					if (null != animation) {
						animation
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation arg0) {
									}

									@Override
									public void onAnimationRepeat(Animation arg0) {
									}

									@Override
									public void onAnimationEnd(Animation arg0) {
										isCommiting = false;
										zan_changing.setVisibility(View.GONE);
										zan.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.product_message_useful,
												0, 0, 0);
										zan.setText((Integer.valueOf(zan
												.getText().toString()) + 1)
												+ "");
										comment.setLiked(1);
										comment.setLikes(Integer.valueOf(zan
												.getText().toString()));
									}
								});
					}
					zan_changing.setVisibility(View.VISIBLE);
					zan_changing.setAnimation(animation);
				} else {
					zan.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.product_message_unuseful, 0, 0, 0);
					// Unliking updates at once with no animation: "8" becomes "7", and the comment
					// is marked unliked with 7 likes.
					zan.setText((Integer.valueOf(zan.getText().toString()) - 1)
							+ "");
					comment.setLiked(0);
					comment.setLikes(Integer.valueOf(zan.getText().toString()));
					isCommiting = false;
				}
				break;
			// Code -1 shows the response message and opens the VIP login screen.
			case -1:
				Notice.notice(context, result.getMessage());
				VipLoginActivity.start(context);
				isCommiting = false;
				break;
			default:
				Notice.notice(context, result.getMessage());
				isCommiting = false;
			}
		}
	}
}
