/*
 * A list of card atoms that is itself an ArrayList, with an optional initial capacity.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import java.util.ArrayList;

/**
 * 一张卡片中的若干条目
 */
public class CardMeta extends ArrayList<CardMetaAtom> {

	public CardMeta() {
	}

	public CardMeta(int capacity) {
		super(capacity);
	}
}
