/*
 * Turns the body of a jsoup Document into quoted plain text by walking every node with a visitor.
 * head runs on entering a node and tail on leaving it. The visitor shares an output buffer and a
 * blockquote nesting counter, and appendText prefixes each new line with one '>' per open
 * blockquote. Sticker images are kept as their HTML; other images are dropped.
 */
package ru.pelraro.util;

import android.text.TextUtils;

import github.ankushsachdeva.emojicon.StickersReplacer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public class HtmlToPlainBodyConverter {

	private static final String[] PARAGRAPH_TAGS = {"p", "h1"};

	private static final String[] BLOCK_TAGS = {"br", "dd", "dt", "p", "h1", "div"};

	static {
		// The tag arrays are sorted once because StringUtil.inSorted looks tags up by binary
		// search.
		Arrays.sort(PARAGRAPH_TAGS);
		Arrays.sort(BLOCK_TAGS);
	}

	public String convert(Document doc, int messageBodySize) {
		// Pretty printing is switched off so that the image HTML appended for stickers is written
		// without added line breaks or indentation.
		doc.outputSettings().prettyPrint(false);
		return convertElement(doc.body(), messageBodySize);
	}

	private String convertElement(Element root, int messageSize) {
		FormattingVisitor formatter = new FormattingVisitor(messageSize);
		NodeTraversor traversor = new NodeTraversor(formatter);
		traversor.traverse(root);
		return formatter.toString();
	}


	private static class FormattingVisitor implements NodeVisitor {

		final AtomicInteger quoteDepth = new AtomicInteger(0);
		private StringBuilder output;


		public FormattingVisitor(int messageSize) {
			// messageSize only sets the buffer's initial capacity; it does not cap the output.
			output = new StringBuilder(messageSize);
		}

		@Override
		public void head(Node node, int depth) {
			String name = node.nodeName();
			if (node instanceof TextNode) {
				String text = ((TextNode) node).getWholeText();

				if (!isBlank(text)) {
					String processedText = stripLeadingBreaks(text);
					appendText(processedText, quoteDepth.get());
				}

			}

			if (name.equals("blockquote")) {
				quoteDepth.incrementAndGet();
			} else if (name.equals("img")) {
				appendImage(node);
			} else if (name.equals("li")) {
				appendText("\n*  ", quoteDepth.get());
			} else if (name.equals("dt")) {
				appendText("  ", quoteDepth.get());
			} else if (StringUtil.inSorted(name, PARAGRAPH_TAGS)) {
				appendText("\n", quoteDepth.get());
			} else if (name.equals("tr")) {
				// Adds a line break only when the row element has text.
				if (((org.jsoup.nodes.Element) node).hasText()) {
					appendText("\n", quoteDepth.get());
				}
			}


		}

		void appendImage(Node imgNode) {
			String alt = imgNode.attr(StickersReplacer.getStickerAttribute());
			if (!TextUtils.isEmpty(alt)) {
				// Only images whose sticker attribute is non-empty are kept, and they go in as
				// their full element HTML.
				appendText(imgNode.toString(), quoteDepth.get());
			}
		}

		@Override
		public void tail(Node node, int depth) {
			String name = node.nodeName();

			if (name.equals("blockquote")) {
				// The counter drops on leaving a blockquote, so text after it gets the outer
				// depth's prefix.
				quoteDepth.getAndDecrement();
			}

			if (StringUtil.inSorted(name, BLOCK_TAGS)) {
				appendText("\n", quoteDepth.get());
			}else if(name.equals("td")){
				appendText("\t",quoteDepth.get());
			}

		}


		private void appendText(String text, int quoteDepth) {
			if (!TextUtils.isEmpty(text)) {
				// A prefix is added only when the buffer already ends in a newline, so text at the
				// very start of the output or in mid-line gets no '>' marks.
				if ((output.length() > 0) && (output.charAt(output.length() - 1) == '\n')) {
				/* Do not append the same line end several times */
					if ((quoteDepth == 0) && text.equals("\n   ")) {
						return;
					}
					// A bare newline or tab right after a newline is dropped, so runs of block
					// ends collapse to a single line break.
					if (text.equals("\n") || text.equals("\t")) {
						return;
					}

					// Builds quoteDepth NUL chars and turns each into '>'; at depth 2 this gives
					// ">>", so "hi" becomes ">>hi".
					String spacesPrefix = new String(new char[quoteDepth]).replace("\0", ">");

					output.append(spacesPrefix);
				}

				output.append(text);
			}
		}

		@Override
		public String toString() {
			return output.toString();
		}

		private boolean isBlank(String text) {

			for (int i = 0; i < text.length(); i++) {
				// Blank means only spaces, newlines, tabs and the two listed char codes; an empty
				// string counts as blank.
				if (!((text.charAt(i) == ' ') || (text.charAt(i) == '\n') || (text.charAt(i) == '\t') ||
				      (text.charAt(i) == ((char) 160)) || text.charAt(i) == ((char) 13))) {
					return false;
				}
			}
			return true;
		}

		private String stripLeadingBreaks(String text) {
			if (text.equals("\n*  ")) {
				return text;
			}
			int i = 0;
			// Only leading newlines and tabs are cut, so "\n\tHello" becomes "Hello" while leading
			// spaces stay.
			while (i < text.length() && (text.charAt(i) == '\n' || text.charAt(i) == '\t')) {
				i++;
			}
			if (i == 0) {
				return text;
			}
			return text.substring(i, text.length());

		}


	}
}
