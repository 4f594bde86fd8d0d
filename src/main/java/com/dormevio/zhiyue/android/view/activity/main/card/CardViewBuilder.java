package com.dormevio.zhiyue.android.view.activity.main.card;

import android.app.Activity;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

/**
 * Decides how an article is drawn as a card.
 */
public class CardViewBuilder {

	/**
	 * The view type of a card; the ordinal is the adapter's view type, so there are three.
	 */
	public enum CardType {
		FULL_PIC, // 大图
		HALF_PIC, // 半图
		TEXT; // 纯文字
	}

	public static class CardTypeDecider {

		public enum CardMode {
			STANDARD;
		}

		final Activity activity;
		final CardMode mode;
		final int cardHeight;

		public CardTypeDecider(Activity activity, CardMode mode, int cardHeight) {
			this.activity = activity;
			this.mode = mode;
			this.cardHeight = cardHeight;
		}

		/**
		 * A card without picture is text only; a video or a landscape picture fills the card's
		 * top, any other picture takes a third of it.
		 */
		public CardType decideType(ImageInfo imageInfo, boolean containsVideo) {
			if (imageInfo == null)
				return CardType.TEXT;
			// A video goes full width whatever shape its picture is.
			if (containsVideo)
				return CardType.FULL_PIC;
			// Square pictures count as landscape.
			if (imageInfo.getWidth() >= imageInfo.getHeight())
				return CardType.FULL_PIC;
			return CardType.HALF_PIC;
		}
	}
}
