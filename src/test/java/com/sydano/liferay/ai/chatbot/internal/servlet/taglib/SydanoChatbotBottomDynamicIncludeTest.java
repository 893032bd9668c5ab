/*
 * Runs SydanoChatbotBottomDynamicInclude against mocks. Each _include call turns a list of flags
 * into a ThemeDisplay, request parameters and site settings, injects a mocked
 * ConfigurationProvider into the include, and returns what it wrote. One test checks the
 * registration key and the exact script output, and the other checks that each excluding condition
 * leaves the response empty.
 */
package com.sydano.liferay.ai.chatbot.internal.servlet.taglib;

import aQute.bnd.annotation.metatype.Configurable;

import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.module.configuration.ConfigurationException;
import com.liferay.portal.kernel.servlet.taglib.DynamicInclude;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.sydano.liferay.ai.chatbot.internal.SydanoChatbotScript;
import com.sydano.liferay.ai.chatbot.internal.configuration.SydanoChatbotConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import org.mockito.Mockito;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

public class SydanoChatbotBottomDynamicIncludeTest {

	@BeforeAll
	public static void setUpClass() {
		// Static property lookups made during include then get Mockito defaults instead of
		// reaching an unset Props.
		PropsUtil.setProps(Mockito.mock(Props.class));
	}

	@Test
	public void testIncludeWritesTheSiteWidgetOnALivePage() throws Exception {
		DynamicInclude.DynamicIncludeRegistry dynamicIncludeRegistry =
			Mockito.mock(DynamicInclude.DynamicIncludeRegistry.class);

		_sydanoChatbotBottomDynamicInclude.register(dynamicIncludeRegistry);

		Mockito.verify(dynamicIncludeRegistry).register(
			"/html/common/themes/bottom.jsp#post");

		String script = SydanoChatbotScript.build("abc123");

		// This is passed as one flag, so the setting value is " abc123 " with its spaces, and the
		// output must still equal the script built for abc123.
		Assertions.assertEquals(script, _include("widgetId= abc123 "));
		// A signed-in user still gets the widget when hideForSignedInUsers is not given.
		Assertions.assertEquals(
			script, _include("widgetId=abc123", "signed-in"));
	}

	@Test
	public void testIncludeWritesNothingWhenARuleGivesThePageNoWidget()
		throws Exception {

		// Each entry is appended to a valid widgetId and then split on spaces, so
		// "hideForSignedInUsers=true signed-in" sets both a setting and a flag. A later
		// widgetId=ab replaces abc123 in the map.
		for (String flags :
				new String[] {
					"p_p_state=pop_up", "p_p_state=exclusive",
					"no-theme-display", "no-layout", "control-panel",
					"p_l_mode=edit", "staging", "enabled=false",
					"hideForSignedInUsers=true signed-in", "widgetId=ab",
					"unreadable"
				}) {

			Assertions.assertEquals(
				"", _include(("widgetId=abc123 " + flags).split(" ")), flags);
		}
	}

	/**
	 * Settings and request parameters (p_...) come as name=value; other flags
	 * shape the page.
	 */
	private String _include(String... flags) throws Exception {
		List<String> flagsList = Arrays.asList(flags);

		// Deep stubs let chained calls such as getLayout().isTypeControlPanel() be stubbed without
		// building each intermediate mock.
		ThemeDisplay themeDisplay = Mockito.mock(
			ThemeDisplay.class, Mockito.RETURNS_DEEP_STUBS);

		Mockito.when(
			themeDisplay.getLayout().isTypeControlPanel()
		).thenReturn(
			flagsList.contains("control-panel")
		);

		// This must come after the isTypeControlPanel stubbing, because that chain dereferences
		// getLayout() and would throw once it returns null.
		if (flagsList.contains("no-layout")) {
			Mockito.when(themeDisplay.getLayout()).thenReturn(null);
		}

		Mockito.when(
			themeDisplay.getScopeGroup().isStagingGroup()
		).thenReturn(
			flagsList.contains("staging")
		);
		Mockito.when(themeDisplay.getSiteGroupId()).thenReturn(_SITE_GROUP_ID);
		Mockito.when(
			themeDisplay.isSignedIn()
		).thenReturn(
			flagsList.contains("signed-in")
		);

		MockHttpServletRequest mockHttpServletRequest =
			new MockHttpServletRequest();

		if (!flagsList.contains("no-theme-display")) {
			mockHttpServletRequest.setAttribute(
				WebKeys.THEME_DISPLAY, themeDisplay);
		}

		Map<String, Object> properties = new HashMap<>();

		for (String flag : flags) {
			String[] pair = flag.split("=", 2);

			// Every p_ flag must contain "=", since pair[1] is read unchecked. Flags without "=",
			// such as signed-in, add nothing here.
			if (pair[0].startsWith("p_")) {
				mockHttpServletRequest.setParameter(pair[0], pair[1]);
			}
			else if (pair.length == 2) {
				properties.put(pair[0], pair[1]);
			}
		}

		ConfigurationProvider configurationProvider = Mockito.mock(
			ConfigurationProvider.class);

		// The answer runs on each lookup, so "unreadable" makes the lookup throw. Otherwise
		// Configurable builds a typed configuration from the string map.
		Mockito.when(
			configurationProvider.getGroupConfiguration(
				SydanoChatbotConfiguration.class, _SITE_GROUP_ID)
		).thenAnswer(
			invocation -> {
				if (flagsList.contains("unreadable")) {
					throw new ConfigurationException();
				}

				return Configurable.createConfigurable(
					SydanoChatbotConfiguration.class, properties);
			}
		);

		// The include is created with new, not through OSGi, so its provider is set straight into
		// the private field.
		ReflectionTestUtils.setField(
			_sydanoChatbotBottomDynamicInclude, "_configurationProvider",
			configurationProvider);

		MockHttpServletResponse mockHttpServletResponse =
			new MockHttpServletResponse();

		_sydanoChatbotBottomDynamicInclude.include(
			mockHttpServletRequest, mockHttpServletResponse, null);

		return mockHttpServletResponse.getContentAsString();
	}

	/**
	 * Mockito only answers getGroupConfiguration for this id, the same id ThemeDisplay reports as
	 * the site.
	 */
	private static final long _SITE_GROUP_ID = 20L;

	private final SydanoChatbotBottomDynamicInclude
		_sydanoChatbotBottomDynamicInclude =
			new SydanoChatbotBottomDynamicInclude();

}
