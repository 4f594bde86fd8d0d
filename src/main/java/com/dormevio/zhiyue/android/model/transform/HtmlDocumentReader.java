/*
 * Holds a parsed document together with the child nodes of its content element; close drops both
 * references, after which both getters return null.
 */
package com.dormevio.zhiyue.android.model.transform;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 解析后的文章：整个文档，以及正文（body下）的节点
 */
public class HtmlDocumentReader {

	Document document;
	NodeList nodeList;

	HtmlDocumentReader(Document document, NodeList nodeList) {
		this.document = document;
		this.nodeList = nodeList;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * 正文节点，没有正文时为null
	 */
	public NodeList getNodeList() {
		return nodeList;
	}

	public void close() {
		document = null;
		nodeList = null;
	}
}
