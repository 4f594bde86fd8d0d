/*
 * Adapter for a community column's CardLink. When the column has headlines, row 0 is a lazily
 * built headline pager and every later position maps one back onto the atoms. Each post row reuses
 * a CommunityItemView stored as the row's tag and passes on the callbacks set from outside. Delete
 * and block results from a row's menu flow back into onDeleted and onUserBlocked, which change the
 * CardLink and refresh the list. Callers must call the setters before rows are drawn, or rows get
 * nulls.
 */
package com.dormevio.zhiyue.android.view.activity.community.clip;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityCardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a community column in the main frame: the headline pager on top when the column has
 * headlines, then its posts, each drawn by a CommunityItemView.
 */
public class CommunityClipAdapter extends BaseAdapter {
	/**
	 * These values must stay below getViewTypeCount, which returns 2.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADLINE = 1;

	final MainMeta metaData;
	final CommunityItemView.Context context;
	final DisplayMetrics metrics;
	final MainListHeadLine.Listerner headlineListerner;
	CardLink cardLink;
	MainListHeadLine headLineController;
	CommunityItemView.LikeOnNotBindedListener likeOnNotBindedListener;
	VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback;
	ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;
	View.OnClickListener contentOnClickListener;
	View.OnClickListener imageOnClickListener;

	public CommunityClipAdapter(CardLink cardLink, MainMeta metaData, CommunityItemView.Context context,
			DisplayMetrics metrics, MainListHeadLine.Listerner headlineListerner) {
		this.metaData = metaData;
		this.context = context;
		this.metrics = metrics;
		this.headlineListerner = headlineListerner;
		setCardLink(cardLink);
	}

	/**
	 * splitHeadline(false) runs before the link is stored, so hasHeadLine sees the headlines it
	 * produces. An existing pager gets the new headlines, and if there is none it is created here.
	 */
	private void setCardLink(CardLink cardLink) {
		if (cardLink != null)
			cardLink.splitHeadline(false);
		this.cardLink = cardLink;
		if (hasHeadLine())
			getHeadLineController().setData(cardLink.getHeadLines());
	}

	public void resetContribList(CardLink cardLink) {
		setCardLink(cardLink);
		notifyDataSetChanged();
	}

	public CardLink getCardData() {
		return cardLink;
	}

	/**
	 * True only for a link with at least one headline, and every position shift below depends on
	 * it.
	 */
	public boolean hasHeadLine() {
		return cardLink != null && cardLink.getHeadLines() != null && cardLink.getHeadLines().size() > 0;
	}

	/**
	 * Built on first use and reused afterwards. The pager height is 9/16 of the screen width, so a
	 * width of 1080 gives (int)607.5, which is 607.
	 */
	private MainListHeadLine getHeadLineController() {
		if (headLineController == null) {
			headLineController = new MainListHeadLine(context.context, metrics.widthPixels, 4000, headlineListerner);
			headLineController.setPagerHeight((int) (metrics.widthPixels * 9 / 16.0F));
			headLineController.setData(cardLink == null ? null : cardLink.getHeadLines());
		}
		return headLineController;
	}

	/**
	 * Pausing and resuming do nothing before the pager exists.
	 */
	public void pauseHeadLine() {
		if (headLineController != null)
			headLineController.onPause();
	}

	public void resumeHeadLine() {
		if (headLineController != null)
			headLineController.onResume();
	}

	public void setLikeOnNotBindedCallback(CommunityItemView.LikeOnNotBindedListener likeOnNotBindedListener) {
		this.likeOnNotBindedListener = likeOnNotBindedListener;
	}

	public void setCommentOnVenderCheckCallBack(VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback) {
		this.commentOnVenderCheckCallback = commentOnVenderCheckCallback;
	}

	public void setWeiboNotBindOnShareOnShareCallback(ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
		this.weiboNotBindOnShareCallback = weiboNotBindOnShareCallback;
	}

	public void setContentOnClickListener(View.OnClickListener contentOnClickListener) {
		this.contentOnClickListener = contentOnClickListener;
	}

	public void setImageOnClickListener(View.OnClickListener imageOnClickListener) {
		this.imageOnClickListener = imageOnClickListener;
	}

	/**
	 * Returns the first atom whose article id matches by linear scan, or null if there is no link
	 * or no match.
	 */
	private CardMetaAtom findAtom(String articleId) {
		if (cardLink == null)
			return null;
		for (int i = 0; i < cardLink.atomSize(); i++) {
			CardMetaAtom atom = cardLink.getAtom(i);
			if (StringUtils.equals(atom.getArticleId(), articleId))
				return atom;
		}
		return null;
	}

	/**
	 * The list refreshes only when the deleted post is still present.
	 */
	public void onDeleted(CommunityItem item) {
		CardMetaAtom atom = findAtom(item.getId());
		if (atom != null) {
			cardLink.removeAtom(atom.getAtomId());
			notifyDataSetChanged();
		}
	}

	/**
	 * Drops every post of the blocked user.
	 */
	public void onUserBlocked(String userId) {
		// Matching atom ids are collected first and removed afterwards, so removal does not shift
		// indexes during the scan. Atoms with no article are kept.
		if (cardLink == null)
			return;
		List<String> removed = new ArrayList<String>();
		for (int i = 0; i < cardLink.atomSize(); i++) {
			CardMetaAtom atom = cardLink.getAtom(i);
			if (atom.getArticle() != null && StringUtils.equals(atom.getArticle().getCreater(), userId))
				removed.add(atom.getAtomId());
		}
		for (String atomId : removed)
			cardLink.removeAtom(atomId);
		notifyDataSetChanged();
	}

	/**
	 * The comment list is always replaced, but the count is set only when the article has stats.
	 */
	public void updateComment(String articleId, List<ArticleComment> comments, int commentCount) {
		CardMetaAtom atom = findAtom(articleId);
		if (atom != null && atom.getArticle() != null) {
			atom.getArticle().setComment(comments);
			if (atom.getArticle().getStat() != null)
				atom.getArticle().getStat().setCommentCount(commentCount);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be the headline, and only while headlines exist.
		return (position == 0 && hasHeadLine()) ? TYPE_HEADLINE : TYPE_ITEM;
	}

	@Override
	public int getCount() {
		// With 10 atoms and headlines, the count is 11 and positions 1 to 11 map to atoms 0 to 10.
		int count = cardLink == null ? 0 : cardLink.atomSize();
		return hasHeadLine() ? count + 1 : count;
	}

	@Override
	public Object getItem(int position) {
		// Positions stand in for items and ids; rows never read the data through getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_HEADLINE)
			return getHeadLineController().getView();

		CommunityItemView itemView;
		// A recycled view without a CommunityItemView tag is not reused and a fresh one is
		// inflated.
		if (convertView == null || !(convertView.getTag() instanceof CommunityItemView)) {
			convertView = LayoutInflater.from(context.context).inflate(R.layout.community_item, null);
			itemView = new CommunityItemView(context, convertView, null);
			convertView.setTag(itemView);
		} else {
			itemView = (CommunityItemView) convertView.getTag();
			// Images left from the row's previous post are recycled before the row is bound again.
			ImageWorker.recycleImageViewChilds(convertView);
		}
		// Subtracts the headline row, so list position 3 is atom 2 when there are headlines.
		int index = hasHeadLine() ? position - 1 : position;
		itemView.setLikeOnNotBindedCallback(likeOnNotBindedListener);
		itemView.setCommentOnVenderCheckCallBack(commentOnVenderCheckCallback);
		itemView.setWeiboNotBindOnShareCallback(weiboNotBindOnShareCallback);
		// New listeners are set on every bind, so a reused row reports against the adapter's
		// current list.
		itemView.setMoreListener(new CommunityItemView.DeleteCallback() {
			@Override
			public void onDeleteSuccess(CommunityItem item) {
				onDeleted(item);
			}
		}, new MoreDialog.BlockUserCallback() {
			@Override
			public void onBlockUser(String userId) {
				onUserBlocked(userId);
			}
		});
		// Each atom is wrapped anew on every bind. The index must be in range, which getCount
		// keeps true while cardLink is non-null.
		itemView.setData(CommunityCardMetaAtom.build(cardLink.getAtom(index)), null, contentOnClickListener,
				imageOnClickListener);
		return convertView;
	}
}
