/*
 * Keeps a paged feed as a chain of CardMeta groups, each holding CardMetaAtom items, and adds
 * item-level lookup and removal on top of the inherited Link chain. Atom operations walk nodes
 * from first() and index into each group, so ids and positions span the whole chain. next holds
 * the paging cursor, and splitHeadline uses getAtom and removeAtom to link each HeadLine to its
 * atom and take it out of the chain.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.link.Link;
import com.dormevio.zhiyue.android.model.meta.link.LinkNode;

import java.util.ArrayList;
import java.util.List;

public class CardLink extends Link<CardMeta> {

	final String id;
	String next;

	List<HeadLine> headLines;

	public enum ShowType {
		CARD,
		LIEFTPIC_LIST,
		RIGHTPIC_LIST,
		SPTOPIC,
		GRID,
		GRID_NO_TITLE,
		COMMUNITY,
		FORUM,
		TRADE_FORUM,
		SECOND_HAND,
		MAX;

		/**
		 * Maps a numeric id to the constant at that ordinal, so constant order is part of the
		 * mapping and MAX is never returned: 4 gives GRID, while 10 (MAX) or -1 give deafultType.
		 */
		public static ShowType getType(final int id, final ShowType deafultType) {
			if (id < 0 || id >= MAX.ordinal())
				return deafultType;
			return values()[id];
		}
	}

	public CardLink(String id, List<CardMeta> cardMetas, String next) {
		this.id = id;
		this.next = next;
		append(cardMetas);
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getNext() {
		return this.next;
	}

	/**
	 * Only the cursor "-1", in any letter case, means no more pages; a null cursor counts as more.
	 */
	public boolean noMore() {
		return next != null && next.equalsIgnoreCase("-1");
	}

	public List<HeadLine> getHeadLines() {
		return headLines;
	}

	public void setHeadLines(List<HeadLine> headLines) {
		this.headLines = headLines;
	}

	/**
	 * Each headline first gets its atom attached if it had none, then that atom is removed from
	 * the chain; in view-pager mode, headlines whose atom is missing or pinned stay in the chain.
	 */
	public void splitHeadline(boolean isViewPagerHeadline) {
		if (headLines != null) {
			for (HeadLine headLine : headLines) {
				CardMetaAtom atom = getAtom(headLine.getItemId());
				if (headLine.getAtom() == null)
					headLine.setAtom(atom);

				if (isViewPagerHeadline && (atom == null || atom.isPin()))
					continue;

				removeAtom(headLine.getItemId());
			}
		}
	}

	public int atomSize() {
		return size();
	}

	/**
	 * Reads each atom's article id and sums group sizes, then returns true whenever the walk
	 * finishes; the while loop stops at the last node and the if block handles that node.
	 */
	public boolean check() {
		int size = 0;
		LinkNode<CardMeta> node = first();
		if (node != null) {
			while (node.hasNext()) {
				CardMeta cardMeta = node.getData();

				for (int i = 0; i < cardMeta.size(); ++i) {
					CardMetaAtom atom = cardMeta.get(i);
					String itemId = atom.getArticleId();
				}

				size += cardMeta.size();
				node = node.getNext();
			}

			if (node != null) {
				CardMeta cardMeta = node.getData();

				for (int i = 0; i < cardMeta.size(); ++i) {
					CardMetaAtom atom = cardMeta.get(i);
					String itemId = atom.getArticleId();
				}

				size += cardMeta.size();
			}
		}

		return true;
	}

	/**
	 * Linear search by atom id (not article id) across all groups, skipping null groups; returns
	 * the first match or null.
	 */
	public CardMetaAtom getAtom(String itemId) {
		LinkNode<CardMeta> node = first();

		while (node != null) {
			CardMeta cardMeta = node.getData();

			if (cardMeta != null) {
				for (int i = 0; i < cardMeta.size(); ++i) {
					CardMetaAtom atom = cardMeta.get(i);
					if (atom.getAtomId().equals(itemId))
						return atom;
				}
			}

			node = node.getNext();
		}

		return null;
	}

	/**
	 * Removes only the first atom whose atom id matches and decrements the inherited size; an
	 * emptied group's node is unlinked, moving head on if it was first. No match changes nothing.
	 */
	public void removeAtom(String itemId) {
		LinkNode<CardMeta> node = first();

		while (node != null) {
			CardMeta cardMeta = node.getData();
			int i = 0;
			for (; i < cardMeta.size(); ++i) {
				CardMetaAtom atom = cardMeta.get(i);
				if (atom.getAtomId().equals(itemId))
					break;
			}

			if (i != cardMeta.size()) {
				this.size--;
				cardMeta.remove(i);
				if (cardMeta.size() == 0) {
					LinkNode<CardMeta> preNode = node.getPre(), nextNode = node.getNext();
					if (preNode == null) {
						head = nextNode;
						if (nextNode != null)
							nextNode.setPre(null);
					} else {
						preNode.setNext(nextNode);
						if (nextNode != null)
							nextNode.setPre(preNode);
					}
				}

				break;
			}

			node = node.getNext();
		}
	}

	/**
	 * Treats the chain as one flat list: index drops by each group's size until it falls inside
	 * one. Groups of 3 and 2 with index 4 give the second atom of the second group; a negative
	 * index returns null.
	 */
	public CardMetaAtom getAtom(int index) {
		LinkNode<CardMeta> node = first();
		CardMetaAtom ret = null;

		while (index >= 0) {
			CardMeta cardMeta = node.getData();
			if (index < cardMeta.size()) {
				ret = cardMeta.get(index);
				break;
			} else
				index -= cardMeta.size();

			node = node.getNext();
		}

		return ret;
	}

	public CardLink(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public LinkNode<CardMeta> reset() {
		return super.reset();
	}

	@Override
	public void addBeforeHead(List<CardMeta> cardMetas) {
		super.addBeforeHead(cardMetas);
	}

	@Override
	public void append(List<CardMeta> cardMetas) {
		super.append(cardMetas);
	}

	public LinkNode<CardMeta> first() {
		return firstNode();
	}

	/**
	 * Collects article ids, not atom ids, in chain order.
	 */
	public ArrayList<String> articleIds() {
		ArrayList<String> ids = new ArrayList<String>(this.size() + 20);

		LinkNode<CardMeta> node = first();

		while (node != null) {
			CardMeta cardMeta = node.getData();

			for (int i = 0; i < cardMeta.size(); ++i) {
				CardMetaAtom atom = cardMeta.get(i);
				ids.add(atom.getArticleId());
			}

			node = node.getNext();
		}

		return ids;
	}
}
