/*
 * Writes the chatbot loader script after the theme's bottom.jsp on rendered pages. include asks
 * _getScript, which first rules out pop-up and exclusive window states, requests without a theme
 * display or layout, control panel pages, edit mode and staging groups. It then reads the site's
 * configuration and returns null when the chatbot is disabled or hidden for the current signed-in
 * user. Otherwise SydanoChatbotScript.build produces the tag, and a null result from any of these
 * steps means nothing is written.
 */
package com.sydano.liferay.ai.chatbot.internal.servlet.taglib;

import com.sydano.liferay.ai.chatbot.internal.SydanoChatbotScript;
import com.sydano.liferay.ai.chatbot.internal.configuration.SydanoChatbotConfiguration;
import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.module.configuration.ConfigurationException;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.servlet.taglib.DynamicInclude;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(service = DynamicInclude.class)
public class SydanoChatbotBottomDynamicInclude implements DynamicInclude {

	@Override
	public void include(
			HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse, String key)
		throws IOException {

		String script = _getScript(httpServletRequest);

		if (script != null) {
			PrintWriter printWriter = httpServletResponse.getWriter();

			printWriter.write(script);
		}
	}

	@Override
	public void register(DynamicIncludeRegistry dynamicIncludeRegistry) {
		// This key is what ties include to the end of the theme's bottom.jsp.
		dynamicIncludeRegistry.register("/html/common/themes/bottom.jsp#post");
	}

	private String _getScript(HttpServletRequest httpServletRequest) {
		// These window states do not render the full site page, so no widget is added to them.
		if (LiferayWindowState.isPopUp(httpServletRequest) ||
			LiferayWindowState.isExclusive(httpServletRequest)) {

			return null;
		}

		ThemeDisplay themeDisplay =
			(ThemeDisplay)httpServletRequest.getAttribute(
				WebKeys.THEME_DISPLAY);

		if (themeDisplay == null) {
			return null;
		}

		Layout layout = themeDisplay.getLayout();

		// The null check must come first, or isTypeControlPanel would throw. A p_l_mode parameter
		// of "edit" marks the page editor.
		if ((layout == null) || layout.isTypeControlPanel() ||
			"edit".equals(ParamUtil.getString(httpServletRequest, "p_l_mode"))) {

			return null;
		}

		Group scopeGroup = themeDisplay.getScopeGroup();

		// A null scope group does not stop the widget; only a staging group does.
		if ((scopeGroup != null) && scopeGroup.isStagingGroup()) {
			return null;
		}

		SydanoChatbotConfiguration sydanoChatbotConfiguration;

		try {
			// The settings are looked up by the site group id, not the scope group id checked
			// above.
			sydanoChatbotConfiguration =
				_configurationProvider.getGroupConfiguration(
					SydanoChatbotConfiguration.class,
					themeDisplay.getSiteGroupId());
		}
		catch (ConfigurationException configurationException) {
			// A failed read is logged and hides the widget, so the page itself still renders.
			if (_log.isWarnEnabled()) {
				_log.warn(
					"Unable to read the Sydano AI Chatbot settings",
					configurationException);
			}

			return null;
		}

		// For example, with enabled true and hideForSignedInUsers true, a signed-in visitor gets
		// null and a guest gets the script. With enabled false, everyone gets null.
		if (!sydanoChatbotConfiguration.enabled() ||
			(sydanoChatbotConfiguration.hideForSignedInUsers() &&
			 themeDisplay.isSignedIn())) {

			return null;
		}

		// An empty or malformed widget id still yields null here, and include then writes nothing.
		return SydanoChatbotScript.build(
			sydanoChatbotConfiguration.widgetId());
	}

	private static final Log _log = LogFactoryUtil.getLog(
		SydanoChatbotBottomDynamicInclude.class);

	@Reference
	private ConfigurationProvider _configurationProvider;

}
