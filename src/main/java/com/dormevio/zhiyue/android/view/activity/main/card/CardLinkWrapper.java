package com.dormevio.zhiyue.android.view.activity.main.card;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

/**
 * Holds the feed an adapter shows and counts it two ways: as list rows (one headline row on top
 * when the feed has headlines, then the articles) and as cards (every article, each marked when
 * it is also a headline).
 */
public class CardLinkWrapper {

	/**
	 * One card: the article, and whether it is one of the feed's headlines.
	 */
	public static class AtomWrapper {
		public final CardMetaAtom cardMetaAtom;
		public final boolean isHeadLine;

		AtomWrapper(CardMetaAtom cardMetaAtom, boolean isHeadLine) {
			this.cardMetaAtom = cardMetaAtom;
			this.isHeadLine = isHeadLine;
		}
	}

	private CardLink cardLink;

	public CardLinkWrapper(CardLink cardLink) {
		this.cardLink = cardLink;
	}

	public CardLink getCardLink() {
		return cardLink;
	}

	public void setCardLink(CardLink cardLink) {
		this.cardLink = cardLink;
	}

	public boolean hasHeadLine() {
		if (cardLink == null)
			return false;
		List<HeadLine> headLines = cardLink.getHeadLines();
		return headLines != null && headLines.size() > 0;
	}

	/**
	 * Article rows plus the headline row.
	 */
	public int getListCount() {
		// Example: 10 articles plus headlines gives 11 rows, and 10 articles without headlines
		// gives 10.
		return getListAtomCount() + (hasHeadLine() ? 1 : 0);
	}

	public int getListAtomCount() {
		return cardLink == null ? 0 : cardLink.atomSize();
	}

	/**
	 * The index counts articles only, with no headline row. An index out of range returns null
	 * instead of throwing.
	 */
	public CardMetaAtom getListAtom(int index) {
		if (index < 0 || index >= getListAtomCount())
			return null;
		return cardLink.getAtom(index);
	}

	/**
	 * Cards have no separate headline row, so this is always the article count.
	 */
	public int getCardCount() {
		return getListAtomCount();
	}

	public AtomWrapper getCardAtom(int position) {
		CardMetaAtom atom = getListAtom(position);
		// A null atom is never marked as a headline.
		return new AtomWrapper(atom, atom != null && isHeadLine(atom.getAtomId()));
	}

	private boolean isHeadLine(String atomId) {
		if (!hasHeadLine() || atomId == null)
			return false;
		// Matches the atom id against each headline's item id in turn.
		for (HeadLine headLine : cardLink.getHeadLines()) {
			if (StringUtils.equals(atomId, headLine.getItemId()))
				return true;
		}
		return false;
	}
}
