/*
 * Binds one kind of list row to a LoadMoreListView. The adapter's fixed Type decides which layout
 * is inflated, which holder class is stored in the view tag, and which model class each list
 * element is cast to. getView reuses a row when its tag is set and otherwise builds one through
 * createView; the matching holder then fills the widgets and a row click handler is installed.
 * Clicks on comment messages open a three-choice dialog whose reply choice drives the shared
 * CommentReservedView. Other article-linked rows jump straight to the article through the
 * ArticleJumper built in the constructor. The list can be swapped or extended at any time, and
 * each change refreshes the view.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.personal.ArticleJumpable;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.LikedArticle;
import com.dormevio.zhiyue.android.model.meta.personal.Message2Me;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.commen.CommentImageView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class PersonalAdapter extends BaseAdapter {

	/**
	 * Row kinds. The ordinal order matters because getType maps integers onto it, and unknown must
	 * stay last since it is both the fallback and the upper bound of that mapping.
	 */
	public enum Type {
		reply_comment, message, article, my_comment, user_comment, unknown
	}

	/**
	 * Maps an index onto Type and returns unknown for anything outside 0 to unknown's ordinal
	 * minus one. For example 2 gives article, while 5 or -1 give unknown.
	 */
	public static Type getType(int i) {
		return (i >= 0 && i < Type.unknown.ordinal()) ? Type.values()[i] : Type.unknown;
	}

	ZhiyueApplication application;
	private AlertDialog processDialog;
	Activity context;
	/**
	 * Fixed for the adapter's life. createView and getView both switch on it, so every row view
	 * and every list element must match it.
	 */
	Type type;
	ArticleJumper articleJumper;
	LayoutInflater layoutInflater;
	List personalBvoList; // ListView数据的集合
	CommentReservedView commentReservedView;
	LoadMoreListView listView;
	AudioPlayMap audioPlayMap;
	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	/**
	 * Adds to the list the adapter already holds, so the list passed in earlier must accept
	 * addAll. The refresh lets the ListView redraw with the new count.
	 */
	public void append(List result) {
		this.personalBvoList.addAll(result);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the reference rather than copying it, so later changes the caller makes to that
	 * list show up in getCount and getItem.
	 */
	public void setList(List list) {
		this.personalBvoList = list;
		this.notifyDataSetChanged();
	}

	public List getList() {
		return this.personalBvoList;
	}

	public PersonalAdapter(LoadMoreListView listView, List personalBvoList, LayoutInflater layoutInflater, Activity context,
			ZhiyueScopedImageFetcher zhiyueImageFetcher, ZhiyueApplication application, Type type,
			CommentReservedView commentReservedView, AudioPlayMap audioPlayMap) {
		this.type = type;
		this.listView = listView;
		this.commentReservedView = commentReservedView;
		this.personalBvoList = personalBvoList;
		this.layoutInflater = layoutInflater;
		this.context = context;
		this.audioPlayMap = audioPlayMap;
		this.zhiyueScopedImageFetcher = zhiyueImageFetcher;
		this.application = application;
		// Built once here and shared by every row click, the message link and the dialog's article
		// choice.
		this.articleJumper = new ArticleJumper(context, application.showAd());
		// Only the three comment kinds set an empty-state text; article and message lists keep
		// whatever the list view already shows.
		switch (type) {
		case my_comment:
		case user_comment:
		case reply_comment:
			this.listView.setNoDataText("还没有评论");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh dialog on each call and keeps it in processDialog, which the click handler
	 * closes after acting. Choice 0 hands the message to the reserved comment view and selects the
	 * tapped row, choice 1 opens the article the message points to, and choice 2 only closes.
	 */
	private void showReplyAndJumpDialog(final CommentMessage commentMessage, final int position) {
		CharSequence[] items = { "回复", "查看原文", "取消" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					commentReservedView.show(commentMessage, false);
					// Re-selects the tapped position in the inner list so that row is scrolled
					// into view.
					listView.getRefreshableView().setSelection(position);
					processDialog.dismiss();
					break;
				case 1:
					final String articleId = commentMessage.getJumpingArticleId();
					articleJumper.gotoArticleAction(articleId, false, 1);
					processDialog.dismiss();
					break;
				case 2:
					processDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		processDialog = builder.create();
		processDialog.setCanceledOnTouchOutside(true);
		processDialog.show();
	}

	@Override
	public int getCount() {
		return personalBvoList.size();
	}

	@Override
	public Object getItem(int position) {
		return personalBvoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {

		// A null tag means the view was not built by createView and cannot supply a holder. Its
		// image children are recycled before a new row is made.
		if (view == null || view.getTag() == null) {
			ImageWorker.recycleImageViewChilds(view);
			view = createView();
		}
		// The holder class chosen here mirrors createView's switch, so the cast on the tag holds.
		// Message and unknown both fall to the message holder.
		switch (type) {
		case my_comment:
		case user_comment: {
			MyCommentViewHolder holder = (MyCommentViewHolder) view.getTag();
			holder.setData((MyCommentBvo) personalBvoList.get(position));
			break;
		}
		case reply_comment: {
			CommentViewHolder holder = (CommentViewHolder) view.getTag();
			holder.setData((CommentMessage) personalBvoList.get(position));
			break;
		}
		case article: {
			ArticleViewHolder holder = (ArticleViewHolder) view.getTag();
			holder.setData((LikedArticle) personalBvoList.get(position));
			break;
		}
		case message:
		default: {
			MessageViewHolder holder = (MessageViewHolder) view.getTag();
			holder.setData((Message2Me) personalBvoList.get(position));
			break;
		}
		}
		// A new listener is set on every bind so it captures this call's position. The element is
		// read again at click time from whatever list is current then.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Any pending reply state is cleared before acting on the tap.
				if (commentReservedView != null)
					commentReservedView.clear();
				Object entry = personalBvoList.get(position);
				if (entry instanceof CommentMessage) {
					showReplyAndJumpDialog((CommentMessage) entry, position);
				} else if (entry instanceof ArticleJumpable && !(entry instanceof Message2Me)) {
					final String articleId = ((ArticleJumpable) entry).getJumpingArticleId();
					articleJumper.gotoArticleAction(articleId, false, 1);
					// Only my_comment and user_comment lists record a statistics stamp, each
					// tagged with its own entry kind; other types just navigate.
					if (type == Type.my_comment)
						StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(
								ViewArticleCommiter.OtherEntry.MY_COMMENT, ((ArticleJumpable) entry).getJumpingArticleId(),
								ViewArticleCommiter.CatType.UNKNOW));
					else if (type == Type.user_comment)
						StatisticalUtil.articleViewCommit(ViewArticleCommiter.buildOtherArticleStamp(
								ViewArticleCommiter.OtherEntry.USER_COMMENT, ((ArticleJumpable) entry).getJumpingArticleId(),
								ViewArticleCommiter.CatType.UNKNOW));
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return view;

	}

	/**
	 * Inflates without a parent and stores the holder as the tag, which is what getView checks
	 * before reusing a row.
	 */
	private View createView() {
		View view;
		Object holder;
		switch (type) {
		case my_comment:
		case user_comment: {
			view = layoutInflater.inflate(R.layout.vip_profile_item, null);
			holder = new MyCommentViewHolder(view);
			break;
		}
		case reply_comment: {
			view = layoutInflater.inflate(R.layout.vip_comment_item, null);
			holder = new CommentViewHolder(view);
			break;
		}
		case article: {
			view = layoutInflater.inflate(R.layout.in_article_item, null);
			holder = new ArticleViewHolder(view);
			break;
		}
		case message:
		default: {
			view = layoutInflater.inflate(R.layout.vip_message_item, null);
			holder = new MessageViewHolder(view);
			break;
		}
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * Holds the widgets of a reply_comment row. The audio part is wrapped in a CommentAudioView
	 * built from the same row view.
	 */
	class CommentViewHolder {
		View view;
		TextView comment_text;
		ImageView user_avatar;
		TextView user_name;
		TextView comment_time;
		TextView msg_is_from;
		View audioView;
		CommentAudioView commentAudioView;

		public CommentViewHolder(View view) {
			super();
			this.view = view;
			msg_is_from = (TextView) view.findViewById(R.id.msg_is_from);
			user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
			user_name = (TextView) view.findViewById(R.id.user_name);
			comment_time = (TextView) view.findViewById(R.id.comment_time);
			comment_text = (TextView) view.findViewById(R.id.comment_text);
			audioView = view.findViewById(R.id.voice_field);
			commentAudioView = new CommentAudioView(view);
		}

		/**
		 * Each branch sets both the audio field and the text visibility because rows are recycled
		 * and may still show the previous comment's state. Comment type 0 shows plain text; any
		 * other value shows the audio player with its length and a play event keyed by the comment
		 * id as a string.
		 */
		public void setData(CommentMessage commentMessage) {
			msg_is_from.setVisibility(View.VISIBLE);
			user_avatar.setVisibility(View.VISIBLE);
			user_name.setVisibility(View.VISIBLE);
			msg_is_from.setVisibility(View.VISIBLE);
			msg_is_from.setText(String.format(context.getResources().getString(R.string.vip_message_from),
					commentMessage.getTitle()));
			zhiyueScopedImageFetcher.loadCroppedAvatar(commentMessage.getAvatar(), 0, 0, user_avatar);
			user_name.setText(commentMessage.getDisplayName() + "：");
			comment_time.setText(DateUtils.friendDate(commentMessage.getCreateTime()));
			if (commentMessage.getCommentType() == 0) {
				audioView.setVisibility(View.GONE);
				comment_text.setVisibility(View.VISIBLE);
				comment_text.setText(commentMessage.getText());
			} else {
				audioView.setVisibility(View.VISIBLE);
				comment_text.setVisibility(View.GONE);
				commentAudioView.setTextVoiceReply(commentMessage.getText());
				commentAudioView.setAudioLength(AudioRecorder.formatSecond(commentMessage.getSeconds()));
				commentAudioView.getView().registePlayEvent(context, audioPlayMap, null, commentMessage.getCommentId() + "",
						false);
			}
		}
	}

	/**
	 * Holds the widgets of a message row, including an optional underlined link block.
	 */
	class MessageViewHolder {
		View view;
		TextView comment_time;
		TextView comment_text;
		ImageView user_avatar;
		TextView link;
		View links;

		public MessageViewHolder(View view) {
			super();
			this.view = view;
			user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
			comment_time = (TextView) view.findViewById(R.id.comment_time);
			comment_text = (TextView) view.findViewById(R.id.text);
			link = (TextView) view.findViewById(R.id.link);
			links = view.findViewById(R.id.links);
		}

		/**
		 * When the message names an article title, the whole title is underlined and the link's
		 * click listener is replaced on each bind so it opens this message's article. A blank
		 * title hides the link block.
		 */
		public void setData(final Message2Me message2Me) {
			comment_time.setText(DateUtils.friendDate(message2Me.getCreateTime()));
			final String linkTitle = message2Me.getJumpingArticleTitle();
			comment_text.setText(message2Me.getText());
			if (StringUtils.isNotBlank(linkTitle)) {
				links.setVisibility(View.VISIBLE);
				SpannableString link = new SpannableString(linkTitle);
				link.setSpan(new UnderlineSpan(), 0, link.length(), 0);
				this.link.setText(link);
				this.link.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						articleJumper.gotoArticleAction(message2Me.getJumpingArticleId(), false, 1);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} else {
				links.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the widgets of a liked-article row. The owner field is hidden once at construction,
	 * since setData never touches it.
	 */
	private class ArticleViewHolder {
		View img_frame;
		TextView articleTitle;
		ImageView articleTitleImage;
		TextView articleTime;
		TextView articleHotCount;

		public ArticleViewHolder(View view) {
			super();
			articleTitle = ((TextView) view.findViewById(R.id.article_item_title));
			articleHotCount = ((TextView) view.findViewById(R.id.hit_count_num));
			articleTime = (TextView) view.findViewById(R.id.article_item_time);
			articleTitleImage = ((ImageView) view.findViewById(R.id.article_item_img));
			img_frame = view.findViewById(R.id.img_frame);
			articleTitleImage.setDrawingCacheEnabled(false);
			view.findViewById(R.id.owner_field).setVisibility(View.GONE);
		}

		public void setData(LikedArticle article) {
			articleTitle.setText(article.getTitle());
			articleTime.setText(DateUtils.friendDate(article.getCreateTime()));
			int hotCount = article.getHotCount();
			// A zero count hides the counter instead of showing 0: for example 0 hides it, and 12
			// shows "12".
			if (hotCount == 0) {
				articleHotCount.setVisibility(View.GONE);
			} else {
				articleHotCount.setVisibility(View.VISIBLE);
				articleHotCount.setText("" + hotCount);
			}
			// The image frame appears only when there is an image id. The fetcher is given the
			// image view's current width and height.
			if (StringUtils.isNotBlank(article.getImageId())) {
				img_frame.setVisibility(View.VISIBLE);
				zhiyueScopedImageFetcher.loadImage(article.getImageId(), articleTitleImage.getWidth(),
						articleTitleImage.getHeight(), articleTitleImage);
			} else {
				img_frame.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the widgets of a my_comment or user_comment row: text, audio and attached images.
	 */
	private class MyCommentViewHolder {
		TextView comment_text;
		TextView item_clip_name;
		TextView articleTime;
		View audioView;
		CommentAudioView commentAudioView;

		CommentImageView commentImageView;

		public MyCommentViewHolder(View view) {
			super();
			comment_text = (TextView) view.findViewById(R.id.comment_text);
			audioView = view.findViewById(R.id.voice_field);
			commentAudioView = new CommentAudioView(view);
			item_clip_name = (TextView) view.findViewById(R.id.item_clip_name);
			articleTime = (TextView) view.findViewById(R.id.item_date);
			commentImageView = new CommentImageView(view, context, zhiyueScopedImageFetcher, application);
		}

		public void setData(MyCommentBvo entry) {
			comment_text.setText(entry.getText());
			// The stored time is multiplied by 1000L, so the product is a long before formatting;
			// for example 1500000000 becomes 1500000000000. The other holders pass their times
			// unscaled to friendDate.
			articleTime.setText(DateUtils.dateFormat(entry.getCreateTime() * 1000L));
			item_clip_name.setText(entry.getArticleTitle());
			// Type 0 is shown as text. Any other type hides the text and shows the audio field
			// with its length and a play event keyed by the entry id.
			if (entry.getType() == 0) {
				audioView.setVisibility(View.GONE);
				comment_text.setVisibility(View.VISIBLE);
				comment_text.setText(entry.getText());
			} else {
				audioView.setVisibility(View.VISIBLE);
				comment_text.setVisibility(View.GONE);
				commentAudioView.setTextVoiceReply(entry.getText());
				commentAudioView.setAudioLength(AudioRecorder.formatSecond(entry.getSeconds()));
				commentAudioView.getView().registePlayEvent(context, audioPlayMap, null, entry.getId(), false);
			}
			// Image views are reset first so a recycled row drops the previous entry's images.
			commentImageView.resetView();
			if (StringUtils.isNotBlank(entry.getImages())) {
				// Image addresses arrive as one string separated by semicolons, so "a;b" yields
				// two entries, handed on together with the value 20.
				String[] urls = StringUtils.split(entry.getImages(), ";");
				commentImageView.setImages(urls, 20);
				// A comment with images but blank text hides the text view entirely.
				if (StringUtils.isBlank(entry.getText())) {
					comment_text.setVisibility(View.GONE);
				}
			}
		}
	}

}
