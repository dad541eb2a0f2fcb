/*
 * Converts Markdown text, given directly or as a string resource id, to HTML with the commonmark
 * library, and optionally on to a Spanned through HtmlUtils.fromHtml. Each overload fills in
 * defaults and delegates to getHTMLFromMarkdown(String, boolean), which does the parsing; the
 * color overloads then wrap bold text in a font color tag.
 */
package com.fenvilix.common.utils;

import android.content.Context;
import android.text.Spanned;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class MarkdownParser {

	public String getHTMLFromMarkdown(String theResourceString) {
		return getHTMLFromMarkdown(theResourceString, false);
	}

	public Spanned getSpannable(Context context, String theResourceString, boolean stripParagraphs) {
		return HtmlUtils.fromHtml(context, getHTMLFromMarkdown(theResourceString, stripParagraphs));
	}

	public String getHTMLFromMarkdown(String theResourceString, boolean stripParagraphs) {
		Parser parser = Parser.builder().build();
		// Each newline becomes a raw <br> before parsing, and the renderer passes it through as
		// inline HTML, so line breaks survive in the output. Because no newlines remain, the whole
		// input parses as one paragraph, and block syntax such as lists or headings is recognized
		// only at the very start of the text.
		Node document = parser.parse(theResourceString.replace("\n", "<br>"));
		HtmlRenderer renderer = HtmlRenderer.builder().build();
		String htmlResult = renderer.render(document);
		// Example: "**Hi**" renders as "<p><strong>Hi</strong></p>" followed by a newline;
		// stripping leaves "<strong>Hi</strong>" and the newline.
		htmlResult = stripParagraphs ? htmlResult.replace("<p>", "").replace("</p>", "") : htmlResult;
		return htmlResult;
	}

	public Spanned getSpannable(Context context, String theResourceString) {
		return getSpannable(context, theResourceString, false);
	}

	public Spanned getSpannable(Context context, String theResourceString, @ColorInt int color, boolean stripParagraphs) {
		return HtmlUtils.fromHtml(context, getHTMLFromMarkdown(theResourceString, color, stripParagraphs));
	}

	public Spanned getSpannable(Context context,  String theResourceString, @ColorInt int color) {
		return getSpannable(context, theResourceString, color, false);
	}
	/**
	 * Resource-id overloads resolve the string with context.getString and then follow the same
	 * path as the String versions.
	 */
	public Spanned getSpannable(Context context, @StringRes int theResourceId, boolean stripParagraphs) {
		return HtmlUtils.fromHtml(context, getHTMLFromMarkdown(context.getString(theResourceId), stripParagraphs));
	}

	public Spanned getSpannable(Context context,  @StringRes int theResourceId) {
		return getSpannable(context, theResourceId, false);
	}

	public Spanned getSpannable(Context context, @StringRes int theResourceId, @ColorInt int color, boolean stripParagraphs) {
		return HtmlUtils.fromHtml(context, getHTMLFromMarkdown(context.getString(theResourceId), color, stripParagraphs));
	}

	public String getHTMLFromMarkdown(String theResourceString, @ColorInt int c, boolean stripParagraphs) {
		String theColor = "";
		// Example: 0xFF3366CC gives "ff3366cc", and substring(2) drops the alpha byte to give
		// "#3366cc". The alpha byte is set first, so there are always eight hex digits and the
		// RGB part keeps its leading zeros.
		String colorString = Integer.toHexString(c | 0xFF000000);
		
		if (colorString.length() > 2) {
			theColor = "#" + colorString.substring(2);
		}
		
		String htmlResult = getHTMLFromMarkdown(theResourceString, stripParagraphs);
		
		if (theColor.length() > 0) {
			// Every bold span gets the color: with #3366cc, "**Hi**" becomes "<strong><font color
			// = '#3366cc'>Hi</font></strong>" inside its paragraph. All other tags are left
			// unchanged.
			htmlResult = htmlResult.replace("<strong>", "<strong><font color = '" + theColor + "'>").replace("</strong>", "</font></strong>");
		}

		return htmlResult;
	}

	public Spanned getSpannable(Context context, @StringRes int theResourceId, @ColorInt int color) {
		return getSpannable(context, theResourceId, color, false);
	}

	public String getHTMLFromMarkdown(String theResourceString, @ColorInt int c) {
		 return getHTMLFromMarkdown(theResourceString, c, false);
	}

	public String getHTMLFromMarkdown(Context context, @StringRes int theResourceId, boolean stripParagraphs) {
		return getHTMLFromMarkdown(context.getString(theResourceId), stripParagraphs);
	}

	public String getHTMLFromMarkdown(Context context,  @StringRes int theResourceId) {
		return getHTMLFromMarkdown(context.getString(theResourceId), false);
	}

	public String getHTMLFromMarkdown(Context context,  @StringRes int theResourceId, @ColorInt int c, boolean stripParagraphs) {
		return getHTMLFromMarkdown(context.getString(theResourceId), c, stripParagraphs);
	}

	public String getHTMLFromMarkdown(Context context, @StringRes int theResourceId, @ColorInt int c) {
		return getHTMLFromMarkdown(context.getString(theResourceId), c, false);
	}

}
