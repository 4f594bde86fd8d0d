/*
 * Parses article HTML leniently into a W3C DOM under a synthetic html/body pair, rewrites its
 * images and videos, and serializes the content back to HTML. build runs the Tokenizer, which
 * keeps a stack of open elements rooted at the synthetic body and decodes entities in text and
 * attribute values; when the input is a whole page, the nested body becomes the content.
 * setContentId and extractVideoImage then edit that tree in place. documentToHtmlString writes the
 * same content element out again, escaping text and attributes except inside script and style.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;
import com.dormevio.zhiyue.android.utils.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * 解析服务器下发的文章html（宽松解析，不要求格式严格），整理图片和视频后再输出为html
 */
public class HtmlParserImpl {

	/**
	 * Tags that never get children: the Tokenizer never pushes them on its stack, and write emits
	 * them as "<tag .../>" with no closing tag.
	 */
	static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList("area", "base", "br", "col", "embed",
			"hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));
	/**
	 * Elements whose body is kept as one literal text node: the Tokenizer neither parses tags nor
	 * decodes entities inside them, and write outputs that text unescaped.
	 */
	static final Set<String> RAW_TEXT_ELEMENTS = new HashSet<String>(Arrays.asList("script", "style"));
	/**
	 * Named entities that decodeEntities understands; any other name, such as "&foo;", stays in
	 * the text as written.
	 */
	static final Map<String, String> ENTITIES = new HashMap<String, String>();

	static {
		ENTITIES.put("nbsp", "\u00a0");
		ENTITIES.put("amp", "&");
		ENTITIES.put("lt", "<");
		ENTITIES.put("gt", ">");
		ENTITIES.put("quot", "\"");
		ENTITIES.put("apos", "'");
		ENTITIES.put("ldquo", "\u201c");
		ENTITIES.put("rdquo", "\u201d");
		ENTITIES.put("lsquo", "\u2018");
		ENTITIES.put("rsquo", "\u2019");
		ENTITIES.put("hellip", "\u2026");
		ENTITIES.put("mdash", "\u2014");
		ENTITIES.put("middot", "\u00b7");
		ENTITIES.put("copy", "\u00a9");
	}

	final ArticleContentTransform contentTransform;
	/**
	 * 摘要的最大字数
	 */
	final int size;

	public HtmlParserImpl(ArticleContentTransform contentTransform, int size) {
		this.contentTransform = contentTransform;
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	/**
	 * 解析html，正文为body下的节点
	 */
	public HtmlDocumentReader build(String html) {
		Document document = newDocument();
		Element root = document.createElement("html");
		document.appendChild(root);
		Element body = document.createElement("body");
		root.appendChild(body);
		// A null input parses as empty, which leaves body childless and makes the reader's node
		// list null.
		new Tokenizer(document, body, html == null ? "" : html).parse();
		// 服务器给的是整页时，取其中的body
		Element innerBody = findFirst(body, "body");
		// This is the same node documentToHtmlString picks, so edits made through the returned
		// node list are what it later writes.
		Element content = innerBody != null ? innerBody : body;
		return new HtmlDocumentReader(document, content.hasChildNodes() ? content.getChildNodes() : null);
	}

	static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Depth-first in document order, searching only the descendants of node and never node itself;
	 * that is why findFirst(body, "body") skips the synthetic body and finds only one parsed from
	 * the input.
	 */
	static Element findFirst(Node node, String tag) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (tag.equals(child.getNodeName())) {
					return (Element) child;
				}
				Element found = findFirst(child, tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike findFirst, the top-level nodes themselves are tested too; the result is a snapshot
	 * list, so callers can restructure the tree while iterating over it.
	 */
	static List<Element> findAll(NodeList nodes, String tag) {
		List<Element> out = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			collect(nodes.item(i), tag, out);
		}
		return out;
	}

	private static void collect(Node node, String tag, List<Element> out) {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		if (tag.equals(node.getNodeName())) {
			out.add((Element) node);
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			collect(children.item(i), tag, out);
		}
	}

	/**
	 * 给正文中的图片设置元素id和点击链接（与 ArticleContentTransform 生成的图片一致），
	 * 下载完成后可按id替换为本地文件
	 */
	public void setContentId(NodeList nodeList) {
		for (Element img : findAll(nodeList, "img")) {
			String src = img.getAttribute("src");
			if (StringUtils.isBlank(src)) {
				continue;
			}
			// Images whose src yields no id are left untouched, keeping their original src and
			// size attributes.
			String imageId = ArticleContentTransform.getImageId(src.trim());
			if (StringUtils.isBlank(imageId)) {
				continue;
			}
			String url = contentTransform.pageImageUrl(imageId);
			img.setAttribute("id", contentTransform.imageElementId(url));
			img.setAttribute("src", url);
			img.removeAttribute("width");
			img.removeAttribute("height");
			Node parent = img.getParentNode();
			// An image already inside a link keeps that link; any other image is wrapped so that a
			// tap opens HtmlBuilder.imageLink for its id.
			if (parent != null && !"a".equals(parent.getNodeName())) {
				Element link = img.getOwnerDocument().createElement("a");
				link.setAttribute("href", HtmlBuilder.imageLink(imageId));
				// replaceChild must come first: appending img to link beforehand would move it out
				// of parent, and replacing it there would then fail.
				parent.replaceChild(link, img);
				link.appendChild(img);
			}
		}
	}

	/**
	 * 找出正文中的视频，换成封面图，点击时由页面注入的 video_play 播放；返回视频的封面和地址（宽度按屏幕）
	 */
	public List<VideoHint> extractVideoImage(HtmlDocumentReader reader, HashMap<String, ImageInfo> imgMap,
			int screenWidth) {
		// Returns null rather than an empty list when build found no content.
		if (reader.getNodeList() == null) {
			return null;
		}
		List<VideoHint> hints = new ArrayList<VideoHint>();
		for (Element video : findAll(reader.getNodeList(), "video")) {
			String videoUrl = video.getAttribute("src");
			if (StringUtils.isBlank(videoUrl)) {
				// Without a src attribute, the src of the first nested source element is used; if
				// there is none, videoUrl stays the empty string that getAttribute gives for a
				// missing attribute.
				Element source = findFirst(video, "source");
				if (source != null) {
					videoUrl = source.getAttribute("src");
				}
			}
			String poster = video.getAttribute("poster");
			String imageId = StringUtils.isBlank(poster) ? "" : ArticleContentTransform.getImageId(poster.trim());
			int width = screenWidth;
			// The default shape is 4:3: a screen width of 1080 gives a height of 810.
			int height = screenWidth * 3 / 4;
			ImageInfo info = imgMap != null ? imgMap.get(imageId) : null;
			if (info != null && info.getWidth() > 0 && info.getHeight() > 0) {
				// Scales the poster's aspect ratio to the screen width, with a long product so
				// that height*screenWidth cannot overflow int: a 640x360 poster at width 1080
				// gives 360*1080/640 = 607.
				height = (int) ((long) info.getHeight() * screenWidth / info.getWidth());
			}
			VideoHint hint = new VideoHint(imageId, videoUrl, width, height);
			// Every video gets a hint, but only a valid hint whose video has a parent replaces the
			// video in the tree.
			hints.add(hint);
			Node parent = video.getParentNode();
			if (parent != null && hint.isValid()) {
				Document doc = video.getOwnerDocument();
				Element link = doc.createElement("a");
				// jsEscape keeps a quote or backslash in the URL from ending the single-quoted
				// script argument.
				link.setAttribute("href", "javascript:video_play.play('" + HtmlBuilder.jsEscape(videoUrl) + "')");
				Element img = doc.createElement("img");
				img.setAttribute("src", contentTransform.pageImageUrl(imageId));
				link.appendChild(img);
				parent.replaceChild(link, video);
			}
		}
		return hints;
	}

	/**
	 * 正文（body的内容）输出为html
	 */
	public String documentToHtmlString(Document document) {
		StringBuilder sb = new StringBuilder();
		// The first body is the synthetic one from build; a body nested inside it came from a
		// whole-page input and takes precedence, matching build.
		Element body = findFirst(document, "body");
		Element inner = body != null ? findFirst(body, "body") : null;
		Node content = inner != null ? inner : body;
		if (content != null) {
			NodeList children = content.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				write(children.item(i), sb);
			}
		}
		return sb.toString();
	}

	/**
	 * Recursively appends the node as HTML; node types other than text and element produce
	 * nothing.
	 */
	static void write(Node node, StringBuilder sb) {
		switch (node.getNodeType()) {
		case Node.TEXT_NODE:
			Node parent = node.getParentNode();
			// Text under script or style goes out verbatim, mirroring the Tokenizer, which kept
			// that text undecoded.
			if (parent != null && RAW_TEXT_ELEMENTS.contains(parent.getNodeName())) {
				sb.append(node.getNodeValue());
			} else {
				// Non-breaking spaces, which were decoded from &nbsp; on input, are written back
				// as &nbsp;.
				sb.append(ArticleContentTransform.escape(node.getNodeValue()).replace("\u00a0", "&nbsp;"));
			}
			break;
		case Node.ELEMENT_NODE:
			String tag = node.getNodeName();
			sb.append('<').append(tag);
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
				sb.append(' ').append(attr.getNodeName()).append("=\"")
						.append(ArticleContentTransform.escape(attr.getNodeValue())).append('"');
			}
			// Void elements close themselves, and their children are not written.
			if (VOID_ELEMENTS.contains(tag)) {
				sb.append("/>");
				break;
			}
			sb.append('>');
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				write(children.item(i), sb);
			}
			sb.append("</").append(tag).append('>');
			break;
		default:
			break;
		}
	}

	/**
	 * Works in a single left-to-right pass, so the output is never rescanned: "&amp;lt;" becomes
	 * "&lt;", not "<".
	 */
	static String decodeEntities(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '&') {
				int semi = s.indexOf(';', i);
				// A reference counts only when a ';' follows within 10 characters of the '&' with
				// a non-empty name between them; otherwise the '&' is copied as it is.
				if (semi > i + 1 && semi - i <= 10) {
					String name = s.substring(i + 1, semi);
					String value = null;
					if (name.startsWith("#")) {
						try {
							// Numeric references are decimal or, after x or X, hexadecimal;
							// "&#65;" gives "A".
							int code = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')
									? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
							value = new String(Character.toChars(code));
						} catch (IllegalArgumentException e) {
							value = null;
						}
					} else {
						value = ENTITIES.get(name);
					}
					if (value != null) {
						sb.append(value);
						i = semi + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * 宽松的html切分：标签、属性、文字、注释；未闭合的标签在父标签结束时一并结束
	 */
	static class Tokenizer {
		final Document document;
		final String html;
		/**
		 * Open elements, innermost last; index 0 is the root from build and is never popped, so
		 * all content lands inside it.
		 */
		final List<Element> stack = new ArrayList<Element>();
		int pos = 0;

		Tokenizer(Document document, Element root, String html) {
			this.document = document;
			this.html = html;
			stack.add(root);
		}

		Element top() {
			return stack.get(stack.size() - 1);
		}

		void parse() {
			int len = html.length();
			while (pos < len) {
				int lt = html.indexOf('<', pos);
				if (lt < 0) {
					text(html.substring(pos));
					break;
				}
				if (lt > pos) {
					text(html.substring(pos, lt));
				}
				pos = lt;
				// Comments are dropped; an unterminated comment swallows the rest of the input.
				if (html.startsWith("<!--", pos)) {
					int end = html.indexOf("-->", pos + 4);
					pos = end < 0 ? len : end + 3;
				} else if (html.startsWith("</", pos)) {
					int end = html.indexOf('>', pos);
					if (end < 0) {
						text(html.substring(pos));
						break;
					}
					// Element names are stored lowercased, so closing tags are lowercased too,
					// which makes matching case-insensitive.
					close(html.substring(pos + 2, end).trim().toLowerCase(Locale.US));
					pos = end + 1;
				} else if (html.startsWith("<!", pos) || html.startsWith("<?", pos)) {
					int end = html.indexOf('>', pos);
					pos = end < 0 ? len : end + 1;
				} else if (pos + 1 < len && Character.isLetter(html.charAt(pos + 1))) {
					openTag();
				} else {
					text("<");
					pos++;
				}
			}
		}

		void text(String s) {
			if (s.length() > 0) {
				// Each run of text becomes its own text node, so a literal '<' splits the text
				// into adjacent nodes.
				top().appendChild(document.createTextNode(decodeEntities(s)));
			}
		}

		/**
		 * Pops back to the nearest open element with that name, implicitly closing anything opened
		 * inside it: "<p><b>x</p>" closes both b and p. A closing tag with no open match is
		 * ignored, and the root at index 0 is never matched.
		 */
		void close(String tag) {
			for (int i = stack.size() - 1; i > 0; i--) {
				if (stack.get(i).getNodeName().equals(tag)) {
					while (stack.size() > i) {
						stack.remove(stack.size() - 1);
					}
					return;
				}
			}
		}

		void openTag() {
			int len = html.length();
			int i = pos + 1;
			int start = i;
			while (i < len && !Character.isWhitespace(html.charAt(i)) && html.charAt(i) != '>' && html.charAt(i) != '/') {
				i++;
			}
			String tag = html.substring(start, i).toLowerCase(Locale.US);
			Element element;
			try {
				// createElement throws a DOMException for names XML disallows, such as "p,x"; such
				// tags become span elements so that their content is still kept.
				element = document.createElement(tag);
			} catch (RuntimeException e) {
				element = document.createElement("span");
			}
			boolean selfClosing = false;
			while (i < len) {
				char c = html.charAt(i);
				if (c == '>') {
					i++;
					break;
				}
				// Any '/' among the attributes marks the tag self-closing, not only a '/' right
				// before '>'.
				if (c == '/') {
					selfClosing = true;
					i++;
					continue;
				}
				if (Character.isWhitespace(c)) {
					i++;
					continue;
				}
				int nameStart = i;
				while (i < len && !Character.isWhitespace(html.charAt(i)) && html.charAt(i) != '='
						&& html.charAt(i) != '>' && html.charAt(i) != '/') {
					i++;
				}
				String name = html.substring(nameStart, i).toLowerCase(Locale.US);
				while (i < len && Character.isWhitespace(html.charAt(i))) {
					i++;
				}
				String value = "";
				if (i < len && html.charAt(i) == '=') {
					i++;
					while (i < len && Character.isWhitespace(html.charAt(i))) {
						i++;
					}
					// A quoted value ends at the matching quote, or at the end of input if none
					// follows; it may contain whitespace and '>'.
					if (i < len && (html.charAt(i) == '"' || html.charAt(i) == '\'')) {
						char quote = html.charAt(i);
						int end = html.indexOf(quote, i + 1);
						if (end < 0) {
							end = len;
						}
						value = html.substring(i + 1, end);
						i = Math.min(len, end + 1);
					} else {
						int valueStart = i;
						// An unquoted value ends at whitespace or '>', so "href=/a/b" keeps its
						// slashes.
						while (i < len && !Character.isWhitespace(html.charAt(i)) && html.charAt(i) != '>') {
							i++;
						}
						value = html.substring(valueStart, i);
					}
				}
				// An attribute without a value gets an empty one; a repeated name overwrites the
				// earlier value, and names the DOM rejects are dropped.
				if (name.length() > 0) {
					try {
						element.setAttribute(name, decodeEntities(value));
					} catch (RuntimeException ignored) {
					}
				}
			}
			pos = i;
			// The element joins the current parent before any push, so it lands there even when it
			// never becomes a parent itself.
			top().appendChild(element);
			if (RAW_TEXT_ELEMENTS.contains(tag) && !selfClosing) {
				// Raw-text content runs to the first "</tag", matched case-insensitively, and is
				// taken unparsed and undecoded; a missing end tag takes the rest of the input.
				int end = html.toLowerCase(Locale.US).indexOf("</" + tag, pos);
				if (end < 0) {
					end = len;
				}
				if (end > pos) {
					element.appendChild(document.createTextNode(html.substring(pos, end)));
				}
				// Resumes after the '>' that ends the closing tag; the raw-text element is never
				// pushed, so it needs no close.
				int gt = html.indexOf('>', end);
				pos = gt < 0 ? len : gt + 1;
			} else if (!selfClosing && !VOID_ELEMENTS.contains(tag)) {
				// Only elements that can hold children are pushed; each stays open until its
				// matching close tag or until an ancestor closes.
				stack.add(element);
			}
		}
	}
}
