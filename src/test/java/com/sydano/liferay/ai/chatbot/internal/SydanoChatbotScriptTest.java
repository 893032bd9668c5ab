/*
 * Checks that the built loader script sets the widget id on the same data-sydano-id attribute its
 * querySelector looks up, and that id normalization accepts bare or tag-embedded ids of the
 * allowed shape while rejecting the rest, with build then returning null.
 */
package com.sydano.liferay.ai.chatbot.internal;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class SydanoChatbotScriptTest {

	@Test
	public void testBuildSetsTheIdUnderTheAttributeThatItsGuardQueries() {
		String script = SydanoChatbotScript.build("abc123");

		Assertions.assertTrue(
			script.contains(
				"document.querySelector('script[data-sydano-id]')"));
		Assertions.assertTrue(
			script.contains(
				"s.setAttribute(\"data-sydano-id\",\"abc123\")"));
		Assertions.assertTrue(
			script.contains(
				"s.src=\"" + SydanoChatbotScript.SCRIPT_URL + "\""));
	}

	@Test
	public void testNormalizeWidgetIdKeepsOnlyIdsThatMatchTheRule() {
		Assertions.assertEquals(
			"abc123", SydanoChatbotScript.normalizeWidgetId(" abc123\n"));
		Assertions.assertEquals(
			"abc123",
			SydanoChatbotScript.normalizeWidgetId(
				"<script data-sydano-id=\"abc123\"></script>"));

		// Underscore, hyphen and a length of exactly 64 all fall inside the rule, so these come
		// back unchanged.
		for (String widgetId : new String[] {"a_b-", "a".repeat(64)}) {
			Assertions.assertEquals(
				widgetId, SydanoChatbotScript.normalizeWidgetId(widgetId));
		}

		// Three characters, 65 characters, an inner space, a quote, and a tag holding a
		// two-character id each give null from both methods.
		for (String rawWidgetId :
				new String[] {
					null, "abc", "a".repeat(65), "abc 123", "abc\"123",
					"data-sydano-id=\"ab\""
				}) {

			Assertions.assertNull(
				SydanoChatbotScript.normalizeWidgetId(rawWidgetId));
			Assertions.assertNull(SydanoChatbotScript.build(rawWidgetId));
		}
	}

}
