/*
 * Feeds a list of second-hand cards. Row 0 is always the headline block, made by a
 * SecondHandHeadLineController that is created on first use. Every later row maps to the atom one
 * position lower in the wrapped CardLink. setData splits the headlines out of the CardLink, hands
 * them and the one-line pins to the headline controller, removes those pins from the list and
 * counts the pin atoms. notifyDataSetChanged recounts the pins and refreshes an existing headline
 * controller before the base class redraws. getView reuses a convertView only when its tag holder
 * matches the row type, binds the atom through ForumViewHolder and sends row clicks to
 * SecondHandViewController.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.second_hand.SecondHandPortalData;
import com.dormevio.zhiyue.android.view.activity.forum.NormalViewHolder;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.widget.SecondHandHeadLineController;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * 二手产品的适配器
 */
public class SecondHandViewAdapter extends BaseAdapter {

	/**
	 * Row holders are stored as view tags and implement this, so getView can bind any row type
	 * with one call.
	 */
	public interface ForumViewHolder {
		void setData(CardMetaAtom cardMetaAtom);
	}

	private SecondHandViewController secondHandViewController;
	IMainFrameEvent frameEvent;
	final SecondHandHeadLineController.Listerner headlineListerner;

	static final String TAG = "SecondHandViewAdapter";
	/**
	 * View types must stay within 0 to getViewTypeCount()-1, which is 0 to 2 here.
	 */
	private static final int TYPE_HEADLINE = 1;
	private static final int TYPE_PIN = 2;
	private static final int TYPE_ITEM = 0;

	/**
	 * Rows at list positions below this count (after the headline shift) are typed as pins; both
	 * setData and notifyDataSetChanged recompute it.
	 */
	private int pinItemCount = 0;
	private CardLinkWrapper cardData;

	View.OnClickListener imageOnClickListener;

	private SecondHandHeadLineController headLineController;
	final MainFrameContext context;
	MainMeta metaData;

	public SecondHandViewAdapter(MainFrameContext context, IMainFrameEvent frameEvent, SecondHandHeadLineController.Listerner listerner,
								 SecondHandViewController secondHandViewController,
								 MainMeta metaData) {
		super();
		this.context = context;
		this.secondHandViewController = secondHandViewController;
		// The wrapper is made once; later, setData only swaps the CardLink inside it.
		cardData = new CardLinkWrapper(null);
		this.frameEvent = frameEvent;
		this.headlineListerner = listerner;
		this.imageOnClickListener = null;
		this.metaData = metaData;
	}

	public void setPortalData(SecondHandPortalData portalData, String clipId) {
		getHeadLineController().setPortalData(portalData, clipId);
	}

	/**
	 * Always true, so every position shift below subtracts one for the headline row.
	 */
	public boolean hasHeadLine() {
		return true;
	}


	public boolean hasCardHeadLine() {
		return cardData.hasHeadLine();
	}

	/**
	 * Created on first use. pauseHeadLine, resumeHeadLine and notifyDataSetChanged check the field
	 * directly, so they never force creation.
	 */
	private SecondHandHeadLineController getHeadLineController() {
		if (headLineController == null) {
			headLineController = new SecondHandHeadLineController(context,
					context.getDisplayMetrics().widthPixels, 4000, headlineListerner, frameEvent, metaData);
		}
		return headLineController;
	}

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

	public CardLink getCardData() {
		return cardData.getCardLink();
	}

	@Override
	public int getItemViewType(int position) {
		// Example with pinItemCount 2: position 0 is the headline, positions 1 and 2 become
		// indices 0 and 1 and are pins, and position 3 becomes index 2 and is a normal item.
		if (position == 0) {
			return TYPE_HEADLINE;
		}

		if (hasHeadLine())
			position--;

		if (position >= 0 && position < pinItemCount) {
			return TYPE_PIN;
		}

		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getCount() {
		// One extra row for the headline; for example, 5 atoms give 6 rows.
		int count = cardData.getListAtomCount();
		return count + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the atom; getCardMetaAtomByPosition gives the atom.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {

		// The headlines are refreshed only if the controller already exists, and splitHeadline
		// runs again before they are handed over.
		if (headLineController != null) {
			CardLink cardLink = cardData.getCardLink();
			if (cardLink != null)
				cardLink.splitHeadline(true);
			getHeadLineController().setData(cardLink != null ? cardLink.getHeadLines() : null);
			getHeadLineController().notifyDataSetChanged();
		}

		// Unlike setData, this count stops at the first null, article-less or non-pin atom, so
		// only a leading run is counted: pin, pin, normal, pin gives 2.
		pinItemCount = 0;

		for (int i = 0, n = cardData.getListAtomCount(); i < n; ++i) {
			CardMetaAtom atom = cardData.getListAtom(i);
			if (atom == null || atom.getArticle() == null) {
				break;
			}

			if (atom.isPin()) {
				++pinItemCount;
			} else {
				break;
			}
		}

		// Runs last, so observers see the updated pin count and headlines.
		super.notifyDataSetChanged();
	}

	public void clear() {
		setData(null);
		notifyDataSetChanged();
	}

	public SecondHandViewAdapter setData(CardLink cardLink) {

		// Pins with a non-zero pin type are collected here and taken out of the list after the
		// loop, so the list is not changed while it is being walked.
		ArrayList<CardMetaAtom> oneLinePin = new ArrayList<>();
		if (cardLink != null) {
			cardLink.splitHeadline(true);
		}

		if (hasHeadLine()) {
			getHeadLineController().setData(cardLink == null ? null : cardLink.getHeadLines());
		}

		cardData.setCardLink(cardLink);

		if (hasHeadLine()) {
			getHeadLineController().setData(cardLink != null ? cardLink.getHeadLines() : null);
		}

		pinItemCount = 0;
		// Null or article-less atoms are skipped; every pin of type 0 in the list is counted, not
		// just a leading run.
		for (int i = 0, n = cardData.getListAtomCount(); i < n; ++i) {
			CardMetaAtom atom = cardData.getListAtom(i);
			if (atom == null || atom.getArticle() == null) {
				continue;
			}

			if (atom.isPin()) {
				if (atom.getPinType() == 0) {
					++pinItemCount;
				} else {
					oneLinePin.add(atom);
				}
			}
		}

		for (CardMetaAtom atom : oneLinePin) {
			// Removes each one-line pin by atom id; those pins are then shown only through the
			// headline controller.
			cardData.getCardLink().removeAtom(atom.getAtomId());
		}
		getHeadLineController().setOneLinePins(oneLinePin);

		return this;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int viewType = getItemViewType(position);
		int startPosition = position;
		View view = null;

		if (viewType == TYPE_HEADLINE) {
			// The headline row always uses the controller's own view and ignores convertView.
			view = getHeadLineController().getView();
		} else {
			// Converts the list position to an atom index; for example, position 3 gives atom 2.
			if (hasHeadLine())
				startPosition--;

			// the click callback receives the adapter position, headline row included
			final int finalPosition = position;

			view = convertView;
			// A recycled view is reused only when its tag holder matches this row type; otherwise
			// a new row and holder are made.
			if (view == null || view.getTag() == null || !checkViewHolderMatch(view.getTag(), viewType)) {
				view = createView(viewType);
			}

			CardMetaAtom atom = getCardMetaAtomByPosition(startPosition);
			ForumViewHolder viewHolder = (ForumViewHolder) view.getTag();
			viewHolder.setData(atom);

			if (viewType == TYPE_ITEM || viewType == TYPE_PIN) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						secondHandViewController.onListItemClick(finalPosition);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} else {
				view.setOnClickListener(null);
			}

		}

		return view;
	}

	public CardMetaAtom getCardMetaAtomByPosition(int position) {
		// Requires a CardLink to be set; the index is already shifted for the headline.
		return cardData.getCardLink().getAtom(position);
	}

	/**
	 * Both row types inflate the same layout and differ only in holder class, which is what
	 * checkViewHolderMatch uses to tell them apart; any other type returns null.
	 */
	private View createView(int viewType) {
		View view = null;
		Object holder = null;

		if (viewType == TYPE_ITEM) {
			view = context.getInflater().inflate(R.layout.secondhand_item_new, null);
			holder = new SecondHandNewNormalViewHolder(view, context.getContext());
		} else if (viewType == TYPE_PIN) {
			view = context.getInflater().inflate(R.layout.secondhand_item_new, null);
			holder = new PinViewHolder(view, context.getContext());
		} else {
			return view;
		}

		view.setTag(holder);

		return view;
	}

	/**
	 * Returns true only for the holder class paired with the type; any other pairing makes getView
	 * build a new view.
	 */
	private boolean checkViewHolderMatch(Object obj, int viewType) {
		boolean res = false;

		if (viewType == TYPE_ITEM && obj instanceof NormalViewHolder) {
			res = true;
		} else if (viewType == TYPE_PIN && obj instanceof PinViewHolder) {
			res = true;
		}

		return res;
	}

	public void setImageOnClickListener(View.OnClickListener listener) {
		imageOnClickListener = listener;
	}

	public int getPinItemCount() {
		return pinItemCount;
	}

	/**
	 * Binds exactly like its parent; its own class only lets recycled pin rows be told apart from
	 * normal rows.
	 */
	class PinViewHolder extends SecondHandNewNormalViewHolder {

		public PinViewHolder(View view, Context context) {
			super(view, context);
		}

		@Override
		public void setData(CardMetaAtom cardMetaAtom) {
			super.setData(cardMetaAtom);
		}
	}

	private class GreySpaceViewHolder implements ForumViewHolder {

		public GreySpaceViewHolder(View view) {
		}

		@Override
		public void setData(CardMetaAtom cardMetaAtom) {
		}
	}
}
