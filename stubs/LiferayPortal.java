// Stands in for Liferay Portal, which cannot run here, and does its part for one page: activates
// the page include with the site settings given as -D system properties, and prints what it writes.

import aQute.bnd.annotation.metatype.Configurable;

import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.sydano.liferay.ai.chatbot.internal.servlet.taglib.SydanoChatbotBottomDynamicInclude;

import java.lang.reflect.Proxy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

public class LiferayPortal {

	public static void main(String[] args) throws Exception {
		List<String> flags = Arrays.asList(args);

		// Each proxy answers the one member that the include calls on it.

		PropsUtil.setProps(_proxy(Props.class, arguments -> null));

		Group group = _proxy(
			Group.class, arguments -> flags.contains("--staging"));

		GroupLocalServiceUtil.setService(
			_proxy(GroupLocalService.class, arguments -> group));

		SydanoChatbotBottomDynamicInclude sydanoChatbotBottomDynamicInclude =
			new SydanoChatbotBottomDynamicInclude();

		sydanoChatbotBottomDynamicInclude.register(
			key -> System.out.println("Registered at " + key));

		// Any configuration lookup gets the JVM system properties as its settings, whatever group
		// is named. Liferay's provider instead reads the configuration stored for that site.
		ReflectionTestUtils.setField(
			sydanoChatbotBottomDynamicInclude, "_configurationProvider",
			_proxy(
				ConfigurationProvider.class,
				arguments -> Configurable.createConfigurable(
					(Class<?>)arguments[0],
					(Map<?, ?>)System.getProperties())));

		ThemeDisplay themeDisplay = new ThemeDisplay();

		// Every method called on this layout returns whether --control-panel was given, unlike a
		// real layout.
		themeDisplay.setLayout(
			_proxy(
				Layout.class, arguments -> flags.contains("--control-panel")));
		themeDisplay.setScopeGroupId(_SITE_GROUP_ID);
		themeDisplay.setSignedIn(flags.contains("--signed-in"));
		themeDisplay.setSiteGroupId(_SITE_GROUP_ID);

		MockHttpServletRequest mockHttpServletRequest =
			new MockHttpServletRequest();

		mockHttpServletRequest.setAttribute(
			WebKeys.THEME_DISPLAY, themeDisplay);

		if (flags.contains("--edit")) {
			mockHttpServletRequest.setParameter("p_l_mode", "edit");
		}

		if (flags.contains("--pop-up")) {
			mockHttpServletRequest.setParameter("p_p_state", "pop_up");
		}

		MockHttpServletResponse mockHttpServletResponse =
			new MockHttpServletResponse();

		sydanoChatbotBottomDynamicInclude.include(
			mockHttpServletRequest, mockHttpServletResponse,
			"/html/common/themes/bottom.jsp#post");

		String content = mockHttpServletResponse.getContentAsString();

		System.out.println(
			content.isEmpty() ? "The include wrote nothing." : content);
	}

	private static <T> T _proxy(
		Class<T> clazz, Function<Object[], ?> function) {

		return clazz.cast(
			Proxy.newProxyInstance(
				clazz.getClassLoader(), new Class<?>[] {clazz},
				(proxy, method, arguments) -> function.apply(arguments)));
	}

	private static final long _SITE_GROUP_ID = 20121L;

}
