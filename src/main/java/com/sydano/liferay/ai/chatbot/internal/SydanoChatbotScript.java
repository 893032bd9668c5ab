/*
 * Turns a configured widget id into an inline script tag that waits for the page load event and
 * then appends an async script element pointing at SCRIPT_URL, tagged with the id.
 * normalizeWidgetId cleans the input first, and build returns null whenever the id is rejected, so
 * callers have nothing to write.
 */
package com.sydano.liferay.ai.chatbot.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SydanoChatbotScript {

	public static String build(String rawWidgetId) {
		// Only ids that match _ID_PATTERN get past this point, so the value written into the
		// JavaScript string literal contains no quote, backslash or angle bracket.
		String widgetId = normalizeWidgetId(rawWidgetId);

		if (widgetId == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		sb.append("<script type=\"text/javascript\" data-sydano-loader=\"1\">");
		sb.append("(function(){");
		sb.append("var l=function(){");
		// A script already carrying data-sydano-id means the widget is loading, so a repeat
		// include adds no second widget.
		sb.append(
			"if(document.querySelector('script[data-sydano-id]')){return}");
		sb.append("var s=document.createElement(\"script\");");
		sb.append("s.src=\"");
		sb.append(SCRIPT_URL);
		sb.append("\";");
		sb.append("s.async=true;");
		sb.append("s.setAttribute(\"data-sydano-id\",\"");
		sb.append(widgetId);
		sb.append("\");");
		sb.append("document.head.appendChild(s)");
		sb.append("};");
		// If the load event has already fired, a listener added now would never run, so l is
		// called at once instead.
		sb.append(
			"if(document.readyState===\"complete\"){l()}else{window.addEventListener(\"load\",l)}");
		sb.append("})();</script>");

		return sb.toString();
	}

	public static String normalizeWidgetId(String raw) {
		if (raw == null) {
			return null;
		}

		String value = raw.trim();

		// Also accepts a pasted snippet: data-sydano-id="abc123" gives abc123.
		Matcher m = _SNIPPET_PATTERN.matcher(value);

		// The first match anywhere in the text wins, and its value is trimmed. Empty quotes give
		// an empty string, which _ID_PATTERN then rejects.
		if (m.find()) {
			value = m.group(1).trim();
		}

		// For example, "  ab-12_C " is trimmed and returned as "ab-12_C". "abc" (3 characters) is
		// rejected, and so is anything longer than 64 characters or containing a space or a dot.
		if (_ID_PATTERN.matcher(value).matches()) {
			return value;
		}

		return null;
	}

	private SydanoChatbotScript() {
	}

	public static final String SCRIPT_URL =
		"https://sydano.com/static/js/chat-widget.js";

	private static final Pattern _ID_PATTERN = Pattern.compile(
		"[A-Za-z0-9_-]{4,64}");
	private static final Pattern _SNIPPET_PATTERN = Pattern.compile(
		"data-sydano-id\\s*=\\s*[\"']([^\"']*)[\"']");

}
