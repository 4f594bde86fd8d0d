/*
 * Holds the fixed emoticon table as an ordered, read-only map from code to Emoticon. The map
 * supplies the input grid's order, code lookup for backspace, and rendering. addEmoticons scans a
 * Spannable for bracketed codes and covers each known one with an EmoticonSpan that draws the
 * display string at a given pixel size.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.style.ReplacementSpan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情代码与表情的对应，以及把文字中的表情代码显示成表情
 */
public class EmoticonAux {

	/**
	 * Each row holds a code and its display string; row order is the panel order.
	 */
	static final String[][] TABLE = { { "[微笑]", "\uD83D\uDE42" }, { "[大笑]", "\uD83D\uDE04" },
			{ "[偷笑]", "\uD83D\uDE0F" }, { "[可爱]", "\uD83D\uDE0A" }, { "[色]", "\uD83D\uDE0D" },
			{ "[亲亲]", "\uD83D\uDE18" }, { "[调皮]", "\uD83D\uDE1C" }, { "[呲牙]", "\uD83D\uDE01" },
			{ "[流泪]", "\uD83D\uDE22" }, { "[大哭]", "\uD83D\uDE2D" }, { "[发怒]", "\uD83D\uDE20" },
			{ "[惊讶]", "\uD83D\uDE32" }, { "[难过]", "\uD83D\uDE1E" }, { "[尴尬]", "\uD83D\uDE05" },
			{ "[害羞]", "\u263A\uFE0F" }, { "[酷]", "\uD83D\uDE0E" }, { "[睡]", "\uD83D\uDE34" },
			{ "[疑问]", "\uD83E\uDD14" }, { "[晕]", "\uD83D\uDE35" }, { "[再见]", "\uD83D\uDC4B" },
			{ "[强]", "\uD83D\uDC4D" }, { "[弱]", "\uD83D\uDC4E" }, { "[握手]", "\uD83E\uDD1D" },
			{ "[胜利]", "\u270C\uFE0F" }, { "[OK]", "\uD83D\uDC4C" }, { "[鼓掌]", "\uD83D\uDC4F" },
			{ "[爱心]", "\u2764\uFE0F" }, { "[心碎]", "\uD83D\uDC94" }, { "[玫瑰]", "\uD83C\uDF39" },
			{ "[礼物]", "\uD83C\uDF81" }, { "[蛋糕]", "\uD83C\uDF82" }, { "[咖啡]", "\u2615" },
			{ "[太阳]", "\u2600\uFE0F" }, { "[月亮]", "\uD83C\uDF19" }, { "[红包]", "\uD83E\uDDE7" } };

	static final Map<String, Emoticon> EMOTICONS;

	static {
		// LinkedHashMap keeps table order; a repeated code would keep its first position but take
		// the later row's value.
		Map<String, Emoticon> map = new LinkedHashMap<String, Emoticon>();
		for (String[] row : TABLE) {
			map.put(row[0], new Emoticon(row[0], row[1]));
		}
		EMOTICONS = Collections.unmodifiableMap(map);
	}

	/**
	 * 全部表情，按面板上的顺序
	 */
	public static Emoticon[] getEmoticons() {
		// Returns a new array on each call, so callers may keep or index it.
		return EMOTICONS.values().toArray(new Emoticon[EMOTICONS.size()]);
	}

	public static Emoticon find(String code) {
		// Exact match, brackets included; unknown codes give null.
		return EMOTICONS.get(code);
	}

	/**
	 * 把文字中的表情代码显示成 size 像素大小的表情；原有的表情显示先去掉
	 */
	public static void addEmoticons(Context context, Spannable text, int size) {
		// Existing spans are removed first so that repeated calls on the same text do not stack.
		for (EmoticonSpan span : text.getSpans(0, text.length(), EmoticonSpan.class)) {
			text.removeSpan(span);
		}
		// Indices in s equal those in text, so spans land on the matched code.
		String s = text.toString();
		int start = s.indexOf('[');
		while (start >= 0) {
			int end = s.indexOf(']', start);
			if (end < 0) {
				break;
			}
			Emoticon emoticon = EMOTICONS.get(s.substring(start, end + 1));
			if (emoticon != null) {
				// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
				text.setSpan(new EmoticonSpan(emoticon.getEmoji(), size), start, end + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = s.indexOf('[', end + 1);
			} else {
				// On a miss the scan restarts after this '[' rather than after the ']': in "[[OK]"
				// the first try "[[OK]" fails, the next starts at 1 and matches "[OK]".
				start = s.indexOf('[', start + 1);
			}
		}
	}

	/**
	 * 用表情字符代替表情代码显示
	 */
	static class EmoticonSpan extends ReplacementSpan {
		final String emoji;
		final int size;

		EmoticonSpan(String emoji, int size) {
			this.emoji = emoji;
			this.size = size;
		}

		private Paint emojiPaint(Paint paint) {
			// Copies the paint so the layout's shared paint keeps its size; a size of 0 or less
			// keeps the surrounding text size.
			Paint p = new Paint(paint);
			if (size > 0) {
				p.setTextSize(size);
			}
			return p;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			Paint p = emojiPaint(paint);
			// Overwriting the line metrics lets the line grow to fit the emoticon's size.
			if (fm != null) {
				Paint.FontMetricsInt emojiFm = p.getFontMetricsInt();
				fm.ascent = emojiFm.ascent;
				fm.descent = emojiFm.descent;
				fm.top = emojiFm.top;
				fm.bottom = emojiFm.bottom;
			}
			// The whole code range takes the width of the display string.
			return Math.round(p.measureText(emoji));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
				Paint paint) {
			// Drawn on the text baseline y.
			canvas.drawText(emoji, x, y, emojiPaint(paint));
		}
	}
}
