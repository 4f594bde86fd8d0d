/*
 * Feeds a forum list view from a CardLink. The rows are an optional head row (a headline pager, a
 * tag sub-selector, or both stacked), a grey spacer row, then the card's atoms. Leading pinned
 * articles use a pin layout, with an extra grey divider after the one-line pins. setData and
 * notifyDataSetChanged recount the leading pins, and getCount, getItemViewType and
 * getCardMetaAtomByPosition all map positions from those counts and hasHeadView, so the counts
 * must be refreshed whenever the card changes. Row clicks open the article through the frame event
 * and record statistics, and admins can long-press a row to delete its article.
 */
package com.dormevio.zhiyue.android.view.activity.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.DataStatistic;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.navigation.PortalItemHolderView;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.ClipSubSelector;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.IOException;

/**
 * Row layout with a head view: position 0 is the head, 1 is the grey spacer, and atoms start at 2.
 * Without a head view, atoms start at 1.
 */
public class ForumListViewAdapter extends BaseAdapter {

	static final String TAG = ForumListViewAdapter.class.getSimpleName();

	final MainFrameContext context;
	IMainFrameEvent frameEvent;
	private MainMeta metaData;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_GREY_SPACE = 1;
	private static final int TYPE_PIN = 2;
	private static final int TYPE_HEADLINE = 3;

	/**
	 * Wraps the CardLink currently shown. It starts out wrapping null and is replaced by setData.
	 */
	private CardLinkWrapper cardData;
	private MainListHeadLine headLineController;
	final MainListHeadLine.Listerner headlineListerner;

	private ClipSubSelector clipSubSelector;
	private LinearLayout headViewRoot;

	/**
	 * Length of the leading run of pinned atoms that have an article. It is recomputed by setData
	 * and notifyDataSetChanged.
	 */
	private int pinItemCount = 0;
	/**
	 * How many atoms in that leading pin run have pin type 1. When above zero, a grey divider row
	 * sits at this offset among the pin rows.
	 */
	private int oneLinePinItemCount;
	View.OnClickListener imageOnClickListener;

	public boolean hasHeadView() {
		return hasHeadLine() || hasClipSubSelector();
	}

	public boolean hasHeadLine() {
		return cardData.hasHeadLine();
	}

	/**
	 * A sub-selector is shown only when the meta has at least one tag and no tag is currently
	 * chosen.
	 */
	public boolean hasClipSubSelector() {
		if (metaData != null && metaData.getTags() != null
				&& metaData.getTags().size() > 0
				&& StringUtils.isBlank(metaData.getTag())) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the headline pager lazily on first use. Its height is 0.4133 of the screen width, so
	 * a 1080-pixel-wide screen gives 446 pixels.
	 */
	private MainListHeadLine getHeadLineController() {
		if (headLineController == null) {
			headLineController = new MainListHeadLine(context.getContext(),
					context.getDisplayMetrics().widthPixels,
					4000, headlineListerner);
			headLineController.setPagerHeight((int) (context
					.getDisplayMetrics().widthPixels * 0.4133f));

			CardLink link = cardData.getCardLink();
			// Headlines are split out of the card before they are read, so the pager gets the
			// headline list rather than the raw atoms.
			link.splitHeadline(true);

			headLineController.setData(link.getHeadLines());
		}
		return headLineController;
	}

	/**
	 * Built lazily. Picking a tag reloads the current meta filtered by that tag's id.
	 */
	private ClipSubSelector getClipSubSelectorController() {
		if (clipSubSelector == null) {
			clipSubSelector = new ClipSubSelector(metaData.getTags(),
					new ClipSubSelector.Handle() {
						@Override
						public void onclick(ClipMeta.Tag tag) {
							new Reloader(context.context).reload(metaData,
									tag.getId());
						}
					});
		}
		return clipSubSelector;
	}

	/**
	 * Returns the headline view, the sub-selector view, or both stacked in a reused vertical
	 * LinearLayout. It returns null when neither is present.
	 */
	private View getHeadView() {
		boolean hasHeadLine = hasHeadLine();
		boolean hasSubSelcct = hasClipSubSelector();
		View headView = null;
		View headLineView = null;
		View subSelectView = null;
		if (hasHeadLine) {
			headLineView = getHeadLineController().getView();
		}
		if (hasSubSelcct) {
			subSelectView = getClipSubSelectorController().getView();
		}

		// Empties the reused root first so both child views are detached from it. An Android view
		// that still has a parent cannot be added again or returned as a standalone row.
		if (headViewRoot != null) {
			headViewRoot.removeAllViews();
		}

		if (headLineView != null && subSelectView != null) {
			if (headViewRoot == null) {
				headViewRoot = new LinearLayout(context.getContext());
			}
			headViewRoot.setOrientation(LinearLayout.VERTICAL);
			headViewRoot.addView(headLineView);
			headViewRoot.addView(subSelectView);
			headView = headViewRoot;
		} else if (headLineView != null) {
			headView = headLineView;
		} else if (subSelectView != null) {
			headView = subSelectView;
		}

		return headView;
	}

	/**
	 * Forwards pause only if the pager was already built, so calling this never creates the
	 * headline controller.
	 */
	public void pauseHeadLine() {
		if (headLineController != null) {
			headLineController.onPause();
		}
	}

	public void resumeHeadLine() {
		if (headLineController != null) {
			headLineController.onResume();
		}
	}

	/**
	 * Starts with an empty card wrapper. Data arrives later through setData.
	 */
	public ForumListViewAdapter(final MainFrameContext context,
			final IMainFrameEvent frameEvent,
			final MainListHeadLine.Listerner headlineListerner,
			final MainMeta metaData) {
		super();
		this.context = context;
		this.metaData = metaData;
		this.cardData = new CardLinkWrapper(null);
		this.frameEvent = frameEvent;
		this.headlineListerner = headlineListerner;
		this.imageOnClickListener = null;
	}

	public CardLink getCardData() {
		return cardData.getCardLink();
	}

	/**
	 * Uses the same offsets as getCardMetaAtomByPosition. For example, with a head view, 3 pins
	 * and 2 one-line pins, positions 2-3 are pins, 4 is the divider, 5 is the third pin and 6
	 * onward are ordinary items.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0 && hasHeadView()) {
			return TYPE_HEADLINE;
		} else if ((hasHeadView() == true && position == 1)
				|| (hasHeadView() == false && position == 0)) {
			return TYPE_GREY_SPACE;
		} else {

			// Offset of this row past the head and spacer rows.
			int index = hasHeadView() ? position - 2 : position - 1;

			if (pinItemCount == 0 && index >= 0) {
				return TYPE_ITEM;
			} else if (pinItemCount > 0 && oneLinePinItemCount > 0) {

				// grey divider between the one-line pins and the other pins
				if (index > 0 && index <= pinItemCount
						&& index == oneLinePinItemCount) {
					return TYPE_GREY_SPACE;
				} else if (index >= 0 && index < pinItemCount + 1) {
					return TYPE_PIN;
				} else if (index >= pinItemCount + 1) {
					return TYPE_ITEM;
				}

			} else if (pinItemCount > 0 && oneLinePinItemCount == 0) {

				if (index < pinItemCount) {
					return TYPE_PIN;
				} else {
					return TYPE_ITEM;
				}
			} else if (pinItemCount == 0) {
				return TYPE_ITEM;
			}
		}
		return TYPE_GREY_SPACE;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * One extra row for the grey spacer, one for the divider when both pin counts are positive,
	 * and one for the head view.
	 */
	@Override
	public int getCount() {
		// list内容
		int count = cardData.getListAtomCount() + 1;

		if (pinItemCount > 0 && oneLinePinItemCount > 0) {
			// 有置顶 + 灰色分割线
			count += 1;
		} else if (pinItemCount > 0 && oneLinePinItemCount == 0) {
			// 有置顶+置顶前无灰色分割线
		} else if (pinItemCount == 0) {
			// 没有置顶+置顶前无灰色分割线
		}

		if (hasHeadView()) {
			count += 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recounts pins and one-line pins. Pins are counted only as
	 * a leading run, so the first non-pin atom stops the count.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Headlines are refreshed only when the pager already exists. Otherwise
		// getHeadLineController would build it here as a side effect.
		if (headLineController != null) {
			CardLink data = cardData.getCardLink();
			if (data != null) {
				data.splitHeadline(true);
			}
			getHeadLineController().setData(
					data != null ? data.getHeadLines() : null);
			getHeadLineController().notifyDataSetChanged();
		}
		pinItemCount = 0;
		oneLinePinItemCount = 0;
		int count = cardData.getListAtomCount();
		// Stops at the first atom that is null, has no article, or is not pinned, so pins further
		// down the list are not counted.
		for (int i = 0; i < count; i++) {
			CardMetaAtom atom = cardData.getListAtom(i);
			if (atom != null && atom.getArticle() != null && atom.isPin()) {
				pinItemCount++;
				if (atom.getPinType() == 1) {
					oneLinePinItemCount++;
				}
			} else {
				break;
			}
		}

		super.notifyDataSetChanged();
	}

	public void clear() {
		setData(null);
		notifyDataSetChanged();
	}

	/**
	 * hasHeadLine reads the wrapped card. The first call checks the old card before the swap, and
	 * the second checks the new one after it. Returns this so calls can be chained.
	 */
	public ForumListViewAdapter setData(final CardLink data) {
		if (data != null) {
			data.splitHeadline(true);
		}
		if (hasHeadLine()) {
			getHeadLineController()
					.setData(data == null ? null : data.getHeadLines());
		}
		cardData.setCardLink(data);
		if (hasHeadLine()) {
			getHeadLineController().setData(
					data != null ? data.getHeadLines() : null);
		}

		pinItemCount = 0;
		oneLinePinItemCount = 0;
		int count = cardData.getListAtomCount();
		// Same leading-run pin count as notifyDataSetChanged. Callers still need
		// notifyDataSetChanged to redraw the list.
		for (int i = 0; i < count; i++) {
			CardMetaAtom atom = cardData.getListAtom(i);
			if (atom != null && atom.getArticle() != null && atom.isPin()) {
				pinItemCount++;
				if (atom.getPinType() == 1) {
					oneLinePinItemCount++;
				}
			} else {
				break;
			}
		}
		return this;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int itemType = getItemViewType(position);
		View itemView;
		// The head row never reuses convertView. It is rebuilt from the current headline and
		// selector state each time.
		if (itemType == TYPE_HEADLINE) {
			itemView = getHeadView();
		} else {
			itemView = convertView;
			ForumViewHolder holder;

			// A recycled view is reused only if its tag holds the holder class for this row type.
			// Otherwise a fresh view is inflated.
			if (itemView == null || itemView.getTag() == null
					|| !checkViewHolderMatch(itemView.getTag(), itemType)) {
				itemView = createView(itemType);
			}

			final CardMetaAtom atom = getCardMetaAtomByPosition(position);
			holder = (ForumViewHolder) itemView.getTag();

			// Grey spacer and divider rows map to a null atom, so they get no data and no click
			// handlers.
			if (atom != null) {
				holder.setData(atom);
				if (holder instanceof PinViewHolder
						&& atom.getPinType() == 1) {
					// For one-line pins, the separator line is made visible unless this atom is
					// the card atom at index oneLinePinItemCount - 1.
					CardMetaAtom atom1 = cardData.getCardLink().getAtom(
							oneLinePinItemCount - 1);
					if (atom != atom1) {
						((PinViewHolder) holder).v_line.setVisibility(View.VISIBLE);
					}
				}
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// Statistics are recorded only when the atom has clip meta. The tag is
						// "article_top" for pin rows and "cl_list" for ordinary rows. Navigation
						// happens either way.
						if (atom.getClip() != null
								&& atom.getClip().getMeta() != null) {
							if (itemType == TYPE_PIN) {
								DataStatistic dataStatistic = ZhiyueApplication.instance
										.getDataStatistic();
								dataStatistic.setCurrentCl("article_top",
										atom.getClip().getMeta().getItemId());
							} else if (itemType == TYPE_ITEM) {
								DataStatistic dataStatistic = ZhiyueApplication.instance
										.getDataStatistic();
								dataStatistic.setCurrentCl("cl_list",
										atom.getClip().getMeta().getItemId());
							}
						}
						frameEvent.gotoArticle(atom);
						
						// With a head view, the stamp index starts at position - 2. Rows whose
						// position reaches pinItemCount + 1 lose one more when a divider exists.
						// Example: with a head view, 3 pins, 2 one-line pins and position 6, the
						// index is 4, then 3.
						int index = 0;
						if (hasHeadView()) {
							index = position - 2;
						}
						if (pinItemCount > 0 && oneLinePinItemCount > 0
								&& position >= pinItemCount + 1) {
							index = index - 1;
						}
						StatisticalUtil
								.articleViewCommit(frameEvent.buildItemStamp(
										atom.getArticleId(), metaData,
										atom.isPin(), pinItemCount, index,
										ViewArticleCommiter
												.getCatByArticle(atom
														.getArticle())));
						NBSEventTraceEngine.onClickEventExit();
					}
				});

				// Long press is wired only when the meta has a clip id. It is consumed only for an
				// admin user and an atom with clip meta, in which case it opens the delete dialog.
				if (StringUtils.isNotBlank(metaData.getClipId())) {
					itemView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (context.getZhiyueModel().getUser() != null
									&& context.getZhiyueModel().getUser().isAdmin()
									&& atom != null && atom.getClip() != null
									&& atom.getClip().getMeta() != null) {
								createDialog(atom.getArticleTitle(), atom
										.getArticle().getItemId(), atom
										.getClip().getMeta().getId());
								return true;
							}
							return false;
						}
					});
				}
			}
		}
		return itemView;
	}

	/**
	 * Returns null for the head and spacer rows and for the divider. Atoms after the divider are
	 * read at index - 1 because the divider takes one row without using an atom.
	 */
	public CardMetaAtom getCardMetaAtomByPosition(final int position) {

		CardMetaAtom atom = null;

		if (hasHeadView() && position == 1) {
			return atom;
		} else if (position == 0) {
			return atom;
		} else {

			int index = hasHeadView() ? position - 2 : position - 1;

			if (pinItemCount > 0 && oneLinePinItemCount > 0) {

				if (index < oneLinePinItemCount) {
					atom = cardData.getCardLink().getAtom(index);
				} else if (index == oneLinePinItemCount) {
					return atom;
				} else {
					atom = cardData.getCardLink().getAtom(index - 1);
				}

			} else if (pinItemCount > 0 && oneLinePinItemCount == 0) {
				atom = cardData.getCardLink().getAtom(index);

			} else if (pinItemCount == 0) {
				atom = cardData.getCardLink().getAtom(index);
			}
		}
		return atom;
	}

	/**
	 * Inflates the layout matching the row type and stores its holder as the view tag, which
	 * checkViewHolderMatch later reads. Any type other than item or pin gets the grey spacer
	 * layout.
	 */
	private View createView(int viewType) {

		View itemView;
		ForumViewHolder holder;

		if (viewType == TYPE_ITEM) {
			itemView = context.getInflater().inflate(
					R.layout.nav_district_menu_feed_item, null);
			holder = new PortalItemHolderView((ViewGroup) itemView,
					context.getContext());
		} else if (viewType == TYPE_PIN) {
			itemView = context.getInflater().inflate(
					R.layout.forum_item_pin, null);
			holder = new PinViewHolder(itemView, context.getContext());
		} else {
			itemView = context.getInflater().inflate(
					R.layout.forum_item_grey_space, null);
			holder = new GreySpaceViewHolder(itemView);
		}

		itemView.setTag(holder);
		return itemView;
	}

	/**
	 * Returns false for the head type, since head rows are never built through createView.
	 */
	private boolean checkViewHolderMatch(Object viewHolder, int itemType) {
		boolean match = false;

		if (itemType == TYPE_ITEM && viewHolder instanceof PortalItemHolderView) {
			match = true;
		} else if (itemType == TYPE_PIN && viewHolder instanceof PinViewHolder) {
			match = true;
		} else if (itemType == TYPE_GREY_SPACE
				&& viewHolder instanceof GreySpaceViewHolder) {
			match = true;
		}

		return match;
	}

	public interface ForumViewHolder {
		public abstract void setData(CardMetaAtom atom);
	}

	/**
	 * Draws a pinned row either as a one-line title or through the full portal item layout,
	 * depending on pin type.
	 */
	public static class PinViewHolder extends PortalItemHolderView {

		TextView text_title_pin;
		
		private final View pin_oneline;
		private final View pin;
		private final View image_pin1;
		private final View text_share1;
		private final View v_line;

		public PinViewHolder(View itemView, Context context) {
			super((ViewGroup) itemView, context);
			this.text_title_pin = (TextView) itemView.findViewById(R.id.text_title_pin);
			this.pin_oneline = itemView.findViewById(R.id.layout_pin1);
			this.pin = itemView.findViewById(R.id.layout_pin);
			this.image_pin1 = itemView.findViewById(R.id.image_pin1);
			this.text_share1 = itemView.findViewById(R.id.text_share1);
			this.v_line = itemView.findViewById(R.id.v_line);
		}

		@Override
		public void setData(CardMetaAtom atom) {

			// Pin type 1 shows the one-line layout and hides the full one. Any other type does the
			// reverse.
			boolean isOneLine = atom.getPinType() == 1;
			pin_oneline.setVisibility(isOneLine ? View.VISIBLE : View.GONE);
			pin.setVisibility(isOneLine ? View.GONE : View.VISIBLE);

			if (isOneLine) {
				text_title_pin.setText(atom.getArticleTitle());
			} else {
				super.setData(atom);
			}
			// A share score of 1 shows the share label in place of the pin image.
			if (atom.getArticle().getShareExtScore() == 1) {
				text_share1.setVisibility(View.VISIBLE);
				image_pin1.setVisibility(View.GONE);
				if (isOneLine) {
					text_title_pin.setText(atom.getArticleTitle());
				} else {
					super.setData(atom);
				}
			}else {
				text_share1.setVisibility(View.GONE);
				image_pin1.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Used for both the spacer and the divider rows. It holds no views and ignores data.
	 */
	private class GreySpaceViewHolder implements ForumViewHolder {
		public GreySpaceViewHolder(View itemView) {
		}

		@Override
		public void setData(CardMetaAtom data) {

		}
	}

	/**
	 * Shows a delete confirmation. On confirm, the article is deleted by item id and the outcome
	 * is reported in a toast-style notice.
	 */
	private void createDialog(String title, final String itemId,
			final String clipId) {
		CuttDialog.createDeleteDialog(context.getContext(),
				context.getInflater(), context.getContext().getString(
						R.string.ask_article_delete), title,
				new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						CardLinkDeleter cardLinkDeleter = new CardLinkDeleter(
								context.getZhiyueModel(), itemId);
						cardLinkDeleter
								.delete(new CardLinkDeleter.Callback() {
									@Override
									public void handle(Exception e,
											ActionMessage actionMessage) {
										// The failure text is the default. It is replaced only
										// when the server answers with code 0.
										String notice = context.getContext()
												.getString(
														R.string.card_link_delete_fail);
										if (actionMessage != null) {
											if (actionMessage.getCode() == 0) {
												notice = context
														.getContext()
														.getString(
																R.string.card_link_delete_success);
												// On success, the atom is removed from the card, the
												// stored clip is dropped, and notifyDataSetChanged
												// recounts pins so that row offsets stay consistent.
												if (getCardData() != null) {
													getCardData()
															.removeAtom(itemId);
												}
												try {
													context.getZhiyueModel().getClipManager().removeStoredClip(null, clipId, null);
												} catch (IOException e1) {
													// Deletion on the server already succeeded here, so
													// the I/O error is appended to the success text
													// instead of replacing it.
													notice = notice + ":"
															+ e1.getMessage();
												}
												notifyDataSetChanged();
											} else {
												if (actionMessage.getMessage() != null) {
													notice = notice
															+ ":"
															+ actionMessage
																	.getMessage();
												}
											}
										} else {
											// With no server answer, the exception message, if
											// any, is appended to the failure text.
											if (e != null) {
												notice = notice + ":"
														+ e.getMessage();
											}
										}
										Notice.notice(context.getContext(),
												notice);
									}
								});
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	public void setImageOnClickListener(View.OnClickListener listener) {
		this.imageOnClickListener = listener;
	}
	
	/**
	 * Length of the leading pin run from the last recount.
	 */
	public int getPinItemCount(){
		return this.pinItemCount;
	}
	
}
