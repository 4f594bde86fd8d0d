/*
 * Binds one CommunityItem to the views of a community_item row and handles taps on it. The holder
 * is made once per row view and rebound through setData for each post it shows, so item, liked and
 * likeCount describe the most recent post, and the click listeners read them when tapped. A like
 * changes the screen first, then calls the model and rolls back on failure. Share and more build a
 * ShareAction and a MoreDialog, and the dialog's delete outcome goes to DeleteCallback.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;

import java.util.List;

/**
 * One community post in a list: author, time, text, pictures, the first comments and the like,
 * comment, share and more buttons. The row's views come from layout community_item.
 */
public class CommunityItemView extends GenericListController.BaseHolderView {

	/**
	 * What every post of one list shares.
	 */
	public static class Context {
		/**
		 * One instance is shared by every row of a list. context must be an Activity, because
		 * onShare and onMore cast it to one.
		 */
		public final String title;
		final AudioPlayMap players;
		public final android.content.Context context;
		final ZhiyueModel zhiyueModel;
		final ZhiyueScopedImageFetcher imageFetcher;
		final DisplayMetrics metrics;
		/**
		 * Must be the ZhiyueApplication instance, since the comment and share taps cast it.
		 */
		public final android.content.Context applicationContext;
		final ArticleContentTransform articleContentTransform;
		/**
		 * Both sizes are computed once and chosen per post by its picture count.
		 */
		final CommunityItemImageSize multiImageSize;
		final CommunityItemImageSize singleImageSize;

		public Context(String title, AudioPlayMap players, android.content.Context context, ZhiyueModel zhiyueModel,
				ZhiyueScopedImageFetcher imageFetcher, DisplayMetrics metrics,
				android.content.Context applicationContext, ArticleContentTransform articleContentTransform,
				CommunityItemImageSize multiImageSize, CommunityItemImageSize singleImageSize) {
			this.title = title;
			this.players = players;
			this.context = context;
			this.zhiyueModel = zhiyueModel;
			this.imageFetcher = imageFetcher;
			this.metrics = metrics;
			this.applicationContext = applicationContext;
			this.articleContentTransform = articleContentTransform;
			this.multiImageSize = multiImageSize;
			this.singleImageSize = singleImageSize;
		}

		public AudioPlayMap getPlayers() {
			return players;
		}

		public ZhiyueModel getZhiyueModel() {
			return zhiyueModel;
		}

		public DisplayMetrics getMetrics() {
			return metrics;
		}

		public android.content.Context getApplicationContext() {
			return applicationContext;
		}
	}

	public interface LikeOnNotBindedListener {
		/** 未登录时点赞 */
		void onNotBind(CommunityItem item);

		/**
		 * Called after a like by a signed-in user succeeds; cancelLikeOnBind is called after an
		 * unlike succeeds.
		 */
		void likeOnBind();

		void cancelLikeOnBind();
	}

	public interface DeleteCallback {
		void onDeleteSuccess(CommunityItem item);
	}

	/**
	 * Tag of a picture: its post and its place among the post's pictures.
	 */
	public static class ImageViewTag {
		public final CommunityItem contribItem;
		/**
		 * Zero-based index in the post's picture list; the third picture has offset 2.
		 */
		public final int offset;

		public ImageViewTag(CommunityItem contribItem, int offset) {
			this.contribItem = contribItem;
			this.offset = offset;
		}
	}

	// 预览的评论条数
	private static final int MAX_PREVIEW_COMMENTS = 3;

	final Context ctx;
	final View root;
	/**
	 * May be null, and then comment previews are always hidden. CommunityAdapter passes null.
	 */
	final PostCommentItemViewFactory commentItemViewFactory;
	final ImageView avatar;
	final TextView name;
	final TextView time;
	final TextView title;
	final TextView text;
	final LinearLayout images;
	final TextView like;
	final TextView comment;
	final TextView share;
	final ImageButton more;
	final LinearLayout comments;

	CommunityItem item;
	/**
	 * liked and likeCount are this view's own copy. They are changed by a tap but never written
	 * back to item, so rebinding the post restores the item's values.
	 */
	boolean liked;
	int likeCount;
	LikeOnNotBindedListener likeOnNotBindedListener;
	DeleteCallback deleteCallback;
	MoreDialog.BlockUserCallback blockUserCallback;
	VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback;
	ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

	public CommunityItemView(Context ctx, View root, PostCommentItemViewFactory commentItemViewFactory) {
		this.ctx = ctx;
		this.root = root;
		this.commentItemViewFactory = commentItemViewFactory;
		this.avatar = (ImageView) root.findViewById(R.id.community_avatar);
		this.name = (TextView) root.findViewById(R.id.community_name);
		this.time = (TextView) root.findViewById(R.id.community_time);
		this.title = (TextView) root.findViewById(R.id.community_title);
		this.text = (TextView) root.findViewById(R.id.community_text);
		this.images = (LinearLayout) root.findViewById(R.id.community_images);
		this.like = (TextView) root.findViewById(R.id.community_like);
		this.comment = (TextView) root.findViewById(R.id.community_comment);
		this.share = (TextView) root.findViewById(R.id.community_share);
		this.more = (ImageButton) root.findViewById(R.id.community_more);
		this.comments = (LinearLayout) root.findViewById(R.id.community_comments);
	}

	public void setLikeOnNotBindedCallback(LikeOnNotBindedListener likeOnNotBindedListener) {
		this.likeOnNotBindedListener = likeOnNotBindedListener;
	}

	public void setMoreListener(DeleteCallback deleteCallback, MoreDialog.BlockUserCallback blockUserCallback) {
		this.deleteCallback = deleteCallback;
		this.blockUserCallback = blockUserCallback;
	}

	public void setCommentOnVenderCheckCallBack(VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback) {
		this.commentOnVenderCheckCallback = commentOnVenderCheckCallback;
	}

	public void setWeiboNotBindOnShareCallback(ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
		this.weiboNotBindOnShareCallback = weiboNotBindOnShareCallback;
	}

	/**
	 * Shows the post. A null author listener opens the author's home page; the content and
	 * picture listeners find the post (and picture) in the tapped view's tag.
	 */
	public void setData(final CommunityItem item, View.OnClickListener authorOnClickListener,
			View.OnClickListener contentOnClickListener, View.OnClickListener imageOnClickListener) {
		// Kept for the like, share and more listeners, which run later against whatever post is
		// bound then.
		this.item = item;

		ctx.imageFetcher.loadImage(item.getCreaterImageId(), avatar);
		name.setText(item.getCreaterName());
		time.setText(DateUtils.friendDate(item.getCreateTime()));
		if (authorOnClickListener != null) {
			avatar.setOnClickListener(authorOnClickListener);
			name.setOnClickListener(authorOnClickListener);
		} else {
			// Captures this post, so the listener opens its author even after the row is rebound.
			View.OnClickListener gotoAuthor = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoActivityFactory.start(ctx.context, item.getCreater(), item.getCreaterImageId(),
							item.getCreaterName(), false);
				}
			};
			avatar.setOnClickListener(gotoAuthor);
			name.setOnClickListener(gotoAuthor);
		}

		if (StringUtils.isNotBlank(item.getTitle())) {
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		// A post without content shows empty text.
		String summary = item.getContent() == null ? null : item.getContent().getSummary();
		text.setText(summary == null ? "" : summary);
		// The post goes in the tag because one content listener is shared by all rows and finds
		// the post there.
		text.setTag(item);
		text.setOnClickListener(contentOnClickListener);
		title.setTag(item);
		title.setOnClickListener(contentOnClickListener);

		setImages(item, imageOnClickListener);
		setComments(item);

		// A post counts as liked only when its user stat says 1. A missing stat counts as not
		// liked, and a missing post stat counts as 0 likes.
		liked = item.getUserStat() != null && item.getUserStat().getLiked() == 1;
		likeCount = item.getStat() == null ? 0 : item.getStat().getLikes();
		showLike();
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLike();
			}
		});

		int commentCount = item.getStat() == null ? 0 : item.getStat().getCommentCount();
		// Zero comments shows the label "评论" instead of a number.
		comment.setText(commentCount > 0 ? String.valueOf(commentCount) : "评论");
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a callback a comment tap does nothing. Otherwise checkAnonymous is given
				// the model, the LOCAL_FIRST mode, the callback, this post and the app's nav
				// flags.
				if (commentOnVenderCheckCallback == null)
					return;
				ZhiyueApplication application = (ZhiyueApplication) ctx.applicationContext;
				VenderLoader.checkAnonymous(ctx.zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1,
						commentOnVenderCheckCallback, item, application.isNav(), application.isFixNav());
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare();
			}
		});

		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMore();
			}
		});
	}

	private void setImages(CommunityItem item, View.OnClickListener imageOnClickListener) {
		// Pictures of the previously bound post are removed first because rows are reused.
		images.removeAllViews();
		List<ImageInfo> imageInfos = item.getContent() == null ? null : item.getContent().getImageInfos();
		if (imageInfos == null || imageInfos.isEmpty()) {
			images.setVisibility(View.GONE);
			return;
		}
		images.setVisibility(View.VISIBLE);
		// A single picture uses the larger single size and any other count uses the square size.
		// For example, 4 pictures give two rows holding 3 and 1.
		CommunityItemImageSize size = imageInfos.size() == 1 ? ctx.singleImageSize : ctx.multiImageSize;
		// 4dp in pixels, the same gap CommunityItemImageSize subtracts; at density 2 this is 8
		// pixels.
		int gap = (int) (4 * ctx.metrics.density);
		LinearLayout row = null;
		for (int i = 0; i < imageInfos.size(); i++) {
			// 每行三张
			if (i % 3 == 0) {
				// A new row starts at i = 0, 3, 6 and so on, so row is never null when a picture
				// is added. Rows after the first get a top gap.
				row = new LinearLayout(ctx.context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rowLp.topMargin = i == 0 ? 0 : gap;
				images.addView(row, rowLp);
			}
			ImageView imageView = new ImageView(ctx.context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size.width, size.height);
			// The first picture in each row has no left margin, so a full row's width is three
			// sizes plus two gaps.
			lp.leftMargin = i % 3 == 0 ? 0 : gap;
			row.addView(imageView, lp);
			// The shared picture listener reads the post and the picture index from this tag.
			imageView.setTag(new ImageViewTag(item, i));
			imageView.setOnClickListener(imageOnClickListener);
			// Each picture is requested at its display size.
			ctx.imageFetcher.loadImage(imageInfos.get(i).getImageId(), size.width, size.height, imageView);
		}
	}

	private void setComments(CommunityItem item) {
		comments.removeAllViews();
		List<ArticleComment> list = item.getComments();
		if (commentItemViewFactory == null || list == null || list.isEmpty()) {
			comments.setVisibility(View.GONE);
			return;
		}
		comments.setVisibility(View.VISIBLE);
		// At most MAX_PREVIEW_COMMENTS are shown; a post with 5 comments shows the first 3.
		for (int i = 0; i < list.size() && i < MAX_PREVIEW_COMMENTS; i++) {
			comments.addView(commentItemViewFactory.rebuild(null, list.get(i), 2));
		}
	}

	private void showLike() {
		// Zero likes shows the label "赞", and the selected state marks whether the current user
		// likes the post.
		like.setText(likeCount > 0 ? String.valueOf(likeCount) : "赞");
		like.setSelected(liked);
	}

	/**
	 * An anonymous user is asked to sign in first; otherwise the like is set or taken back at
	 * once and sent to the server.
	 */
	private void onLike() {
		// An anonymous user's tap changes nothing on screen and is passed to the listener, if any.
		if (ctx.zhiyueModel.isUserAnonymous()) {
			if (likeOnNotBindedListener != null)
				likeOnNotBindedListener.onNotBind(item);
			return;
		}
		final Article article = item.toArticle();
		// Posts that cannot become an Article are not liked.
		if (article == null)
			return;
		// The direction is captured, so the callback reverts the right way even if the user taps
		// again meanwhile. The count never drops below 0.
		final boolean toLike = !liked;
		liked = toLike;
		likeCount += toLike ? 1 : -1;
		if (likeCount < 0)
			likeCount = 0;
		showLike();
		new GenericAsyncTask<Integer>() {
			@Override
			protected void query(GenericAsyncTask<Integer>.Result result) throws Exception {
				// A result of 0 means success.
				result.result = toLike ? ctx.zhiyueModel.likeArticle(article, false)
						: ctx.zhiyueModel.dislikeArticle(article);
			}
		}.setCallback(new GenericAsyncTask.Callback<Integer>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, Integer result, int count) {
				// An exception, a null result or any non-zero result reverts the change. For
				// example, not liked with 5 likes becomes liked with 6, and on failure goes back
				// to not liked with 5.
				if (e != null || result == null || result != 0) {
					// 失败时恢复原来的状态
					liked = !toLike;
					likeCount += toLike ? -1 : 1;
					showLike();
					if (e != null)
						Notice.noticeException(ctx.context, e);
					else
						Notice.notice(ctx.context, "操作失败");
					return;
				}
				// The listener hears only of successful changes.
				if (likeOnNotBindedListener != null) {
					if (toLike)
						likeOnNotBindedListener.likeOnBind();
					else
						likeOnNotBindedListener.cancelLikeOnBind();
				}
			}
		}).execute();
	}

	private void onShare() {
		ZhiyueApplication application = (ZhiyueApplication) ctx.applicationContext;
		// A blank share text falls back to the content summary.
		String shareText = item.getShareText();
		if (StringUtils.isBlank(shareText) && item.getContent() != null)
			shareText = item.getContent().getSummary();
		// Shared as an article with empty detail, image index 0, no bitmap, and the app name from
		// the application's base params.
		ShareInfo shareInfo = new ArticleShareInfo("", item.getTitle(), item.getId(), item.getItemId(), shareText, 0,
				item.getShareUrl(), item.getContent() == null ? null : item.getContent().getImageInfos(), null,
				application.getBaseAppParams().appChName());
		// The ShareAction is constructed and not kept here.
		new ShareAction((Activity) ctx.context, shareInfo, ctx.imageFetcher, ctx.zhiyueModel,
				ctx.articleContentTransform, ((Activity) ctx.context).getLayoutInflater(),
				weiboNotBindOnShareCallback);
	}

	private void onMore() {
		// The dialog gets the post's ids, author, summary and pictures with the COMMUNITY type,
		// plus the delete and block callbacks, and is shown at once.
		new MoreDialog((Activity) ctx.context, ctx.zhiyueModel, item.getItemId(), null, null, item.getId(),
				item.getCreater(), item.getContent() == null ? null : item.getContent().getSummary(),
				item.getContent() == null ? null : item.getContent().getImageInfos(),
				CardMetaAtom.ArticleType.COMMUNITY, new DestoryPostAsyncTask.Callback() {
					@Override
					public void handle(ActionMessage am) {
						// Code 0 shows a success notice and tells DeleteCallback. Any other code
						// shows the server's message, and a null answer shows nothing.
						if (am != null && am.getCode() == 0) {
							Notice.notice(ctx.context, "删除成功");
							if (deleteCallback != null)
								deleteCallback.onDeleteSuccess(item);
						} else if (am != null) {
							Notice.notice(ctx.context, am.getMessage());
						}
					}
				}, blockUserCallback).show();
	}
}
