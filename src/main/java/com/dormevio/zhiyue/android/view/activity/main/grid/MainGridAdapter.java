/*
 * Feeds a staggered grid with one tile per atom of a CardLink, sizing each tile from its article's
 * main image and the screen width. getView inflates a tile or reuses one, releases the reused
 * tile's old image and text, then binds the title, hit count, image count and image. A tap opens
 * the article and records a view; a long press by an admin opens a delete dialog. On a confirmed,
 * successful delete, createDialog's callback removes the atom from the shared cardData, drops the
 * stored clip and refreshes the grid.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.IOException;

public class MainGridAdapter extends BaseAdapter {

	private static final String TAG = "MainGridAdapter";

	final MainFrameContext context;
	final boolean needTitle;
	final MainMeta metaData;
	final IMainFrameEvent frameEvent;
	/**
	 * Width in pixels available to one column. Image draw sizes and tile layout params are derived
	 * from it.
	 */
	final int gridItemWidth;

	/**
	 * Null means the grid is empty. The delete callback also changes it, so it can change after
	 * getView has run.
	 */
	private CardLink cardData;

	public MainGridAdapter(MainFrameContext context, MainMeta main,
			int collumCount, boolean needTitle, IMainFrameEvent frameEvent) {
		this.context = context;
		this.metaData = main;

		// Twice the item spacing is taken three times off the screen width, and the rest is split
		// evenly across columns. For example, with 4 px spacing, a 720 px screen and 2 columns:
		// padding is 8, and (720 - 24) / 2 gives 348. collumCount must be positive, or the integer
		// division throws.
		final int padding = context.getResources().getDimensionPixelSize(
				R.dimen.grid_item_spacing)
				* 2;
		this.gridItemWidth = (context.getDisplayMetrics().widthPixels - padding
				* 3)
				/ collumCount;
		this.needTitle = needTitle;
		this.frameEvent = frameEvent;
	}

	public void clear() {
		cardData = null;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns this so calls can be chained. Unlike clear, it does not call notifyDataSetChanged,
	 * so the caller must trigger the refresh.
	 */
	public MainGridAdapter setData(final CardLink cardLink) {
		this.cardData = cardLink;
		return this;
	}

	@Override
	public int getCount() {
		// A null cardData yields zero tiles, so getItem and getView are not reached while it is
		// null.
		return (null == cardData) ? 0 : cardData.atomSize();
	}

	@Override
	public Object getItem(int position) {
		return cardData.getAtom(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(
				TAG,
				"getView(final int position, View convertView, ViewGroup parent)");
		final GridViewHolder holder;
		if (null == convertView) {
			convertView = context.getInflater().inflate(
					R.layout.in_grid_item, null);
			holder = new GridViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
			// A reused tile still holds the previous article's bitmap and text. They are released
			// here before the new data is bound.
			releaseView(holder);
		}

		// The listeners below capture this atom. Every bind installs fresh listeners, so a reused
		// tile never acts on its old article.
		final CardMetaAtom article = cardData.getAtom(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				frameEvent.gotoArticle(article);
				StatisticalUtil.articleViewCommit(frameEvent.buildItemStamp(
						article.getArticleId(), metaData, article.isPin(), 0,
						0, ViewArticleCommiter.getCatByArticle(article
								.getArticle())));
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only a logged-in admin whose atom has clip meta gets the dialog. In every other
				// case it returns false, so the long press is not consumed.
				if (null != context.getZhiyueModel().getUser()
						&& context.getZhiyueModel().getUser().isAdmin()) {
					if (null != article.getClip()
							&& null != article.getClip().getMeta()) {
						createDialog(article.getArticleTitle(), article
								.getArticle().getItemId(), article.getClip()
								.getMeta().getId());
						return true;
					}
				}
				return false;
			}
		});

		if (needTitle) {
			holder.content.setText(article.getArticleTitle());
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setVisibility(View.GONE);
		}
		holder.setHitCount(article.getHotCount());

		final ImageInfo mainImageInfo = article.getArticle().getMainImageInfo();
		if (null != mainImageInfo) {
			// The draw info gives the size to fetch the image at and the size to display it at,
			// both scaled to gridItemWidth.
			final ImageUtils.ImageDrawInfo idi = ImageUtils
					.fixWidthOptimizeDrawInfoForStart(mainImageInfo.getWidth(),
							mainImageInfo.getHeight(), gridItemWidth);

			context.getImageFetcher().loadImage(mainImageInfo.getImageId(),
					idi.imageFetcherWidth, idi.imageFetcherHeight, holder.image);
			holder.setImageCount(article.getArticle().getContent()
					.getImageInfos().size());

			// The tile's height follows the image's aspect ratio, which gives the staggered
			// layout. Tiles whose article has no main image skip this step.
			PLA_AbsListView.LayoutParams param = new PLA_AbsListView.LayoutParams(
					idi.imageWidth,
					idi.imageHeight);
			convertView.setLayoutParams(param);
		} else {
			Log.d(TAG, "mainImageInfo == NULL, articleId = "
					+ article.getArticleId());
		}

		ImageWorker.hasRecycledImageViewChilds(convertView);
		return convertView;
	}

	private void createDialog(String articleTitle, final String itemId,
			final String cardId) {
		CuttDialog.createDeleteDialog(context.getContext(),
				context.getInflater(), context.getContext().getString(
						R.string.ask_article_delete), articleTitle,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// The delete request is keyed by itemId. The callback receives either an
						// exception or the server's ActionMessage.
						new CardLinkDeleter(context.getZhiyueModel(), itemId)
								.delete(new CardLinkDeleter.Callback() {

									@Override
									public void handle(Exception e, ActionMessage am) {
										// The text starts as the failure message. It switches to
										// success only when the server returns code 0, and an
										// error detail is appended when one is available.
										String msg = context
												.getContext()
												.getString(
														R.string.card_link_delete_fail);
										if (null != am) {
											if (am.getCode() == 0) {
												msg = context
														.getContext()
														.getString(
																R.string.card_link_delete_success);
												// clear may have nulled cardData while the request
												// was running.
												if (null != cardData) {
													cardData.removeAtom(itemId);
												}
												try {
													// If removing the stored clip throws, the success
													// text gets the IO error appended, but the grid is
													// still refreshed.
													context.getZhiyueModel().getClipManager().removeStoredClip(null, cardId, null);
												} catch (IOException e1) {
													msg = msg + ":" + e1.getMessage();
												}
												MainGridAdapter.this.notifyDataSetChanged();
											} else if (null != am.getMessage()) {
												msg = msg + ":" + am.getMessage();
											}
										} else if (null != e) {
											msg = msg + ":" + e.getMessage();
										}
										Notice.notice(context.getContext(), msg);
									}
								});
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	/**
	 * Frees the image and the three text views of a tile about to be rebound.
	 */
	private void releaseView(GridViewHolder holder) {
		ImageWorker.recycleImageViewChilds(holder.image);
		ViewUtils.recycleTextView(holder.content);
		ViewUtils.recycleTextView(holder.imageCount);
		ViewUtils.recycleTextView(holder.hitCount);
	}

	/**
	 * Caches the tile's child views once per inflated view, so rebinding skips findViewById.
	 */
	private class GridViewHolder {
		ImageView image;
		ViewGroup infobox;
		TextView content;
		TextView imageCount;

		TextView hitCount;
		ImageView hitCountIco;

		GridViewHolder(View v) {
			this.image = (ImageView) v.findViewById(R.id.grid_img);
			this.infobox = (ViewGroup) v.findViewById(R.id.grid_infobox);
			this.content = (TextView) v.findViewById(R.id.grid_text);
			this.imageCount = (TextView) v.findViewById(R.id.grid_count);
			this.hitCount = (TextView) v.findViewById(R.id.hit_count_num);
			this.hitCountIco = (ImageView) v.findViewById(R.id.hit_count_ico);
		}

		/**
		 * A count of zero or less hides both the number and its icon.
		 */
		void setHitCount(int count) {
			if (count > 0) {
				this.hitCount.setText("" + count);
				this.hitCount.setVisibility(View.VISIBLE);
				this.hitCountIco.setVisibility(View.VISIBLE);
			} else {
				this.hitCount.setVisibility(View.GONE);
				this.hitCountIco.setVisibility(View.GONE);
			}
		}

		void setImageCount(int count) {
			if (count > 0) {
				// The main_grid_count format string receives the number of images in the article's
				// content.
				this.imageCount.setText(String.format(context.getResources().getString(R.string.main_grid_count), count));
				this.imageCount.setVisibility(View.VISIBLE);
			} else {
				this.imageCount.setVisibility(View.GONE);
			}
		}

	}
}
