/*
 * Splits plain text into Paragraph objects, one per non-blank line, each trimmed; null gives an
 * empty list.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 纯文字内容按行分段，空行不成段
 */
public class ArticleCommonTransform {

	public static List<Paragraph> split(String content) {
		List<Paragraph> paragraphs = new ArrayList<Paragraph>();
		if (content == null) {
			return paragraphs;
		}
		// CRLF is replaced before lone CR, so "a\r\nb\rc" gives three lines, with no empty line
		// between a and b.
		for (String line : content.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
			if (StringUtils.isNotBlank(line)) {
				paragraphs.add(new Paragraph(line.trim()));
			}
		}
		return paragraphs;
	}
}
