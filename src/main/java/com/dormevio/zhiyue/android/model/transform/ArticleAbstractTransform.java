/*
 * Builds a short plain-text summary from either a DOM node list or a list of Paragraph. Gathering
 * stops once the text passes size, and the result then goes through cut. DOM text is gathered
 * depth-first, skipping text nodes whose parent is in HtmlParserImpl.RAW_TEXT_ELEMENTS.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.utils.StringUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.List;

/**
 * 生成文章摘要：取正文文字，合并空白，超过 size 个字时截断并加省略号
 */
public class ArticleAbstractTransform {

	final int size;
	final HtmlParserImpl htmlParser;

	public ArticleAbstractTransform(int size, HtmlParserImpl htmlParser) {
		this.size = size;
		this.htmlParser = htmlParser;
	}

	public String transform(NodeList nodeList) {
		StringBuilder sb = new StringBuilder();
		// The bound is checked before each item, so the builder can overrun size by one item's
		// text; cut trims it back.
		for (int i = 0; i < nodeList.getLength() && sb.length() <= size; i++) {
			appendText(nodeList.item(i), sb);
		}
		return cut(sb.toString());
	}

	public String transform(List<Paragraph> paragraphs) {
		StringBuilder sb = new StringBuilder();
		if (paragraphs != null) {
			for (Paragraph p : paragraphs) {
				if (sb.length() > size) {
					break;
				}
				if (StringUtils.isNotBlank(p.getText())) {
					sb.append(p.getText()).append(' ');
				}
			}
		}
		return cut(sb.toString());
	}

	private void appendText(Node node, StringBuilder sb) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			Node parent = node.getParentNode();
			if (parent == null || !HtmlParserImpl.RAW_TEXT_ELEMENTS.contains(parent.getNodeName())) {
				// The trailing space keeps text from neighbouring nodes apart, and cut later
				// collapses any repeats.
				sb.append(node.getNodeValue()).append(' ');
			}
		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength() && sb.length() <= size; i++) {
				appendText(children.item(i), sb);
			}
		}
	}

	String cut(String text) {
		String collapsed = text.replace('\u00a0', ' ').replaceAll("\\s+", " ").trim();
		if (collapsed.length() > size) {
			return collapsed.substring(0, size) + "...";
		}
		return collapsed;
	}
}
