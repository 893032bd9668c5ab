package com.sydano.liferay.ai.chatbot.internal.configuration;

import com.liferay.configuration.admin.category.ConfigurationCategory;

import org.osgi.service.component.annotations.Component;

@Component(service = ConfigurationCategory.class)
public class SydanoChatbotConfigurationCategory
	implements ConfigurationCategory {

	@Override
	public String getCategoryIcon() {
		return "chatbot";
	}

	@Override
	public String getCategoryKey() {
		// Must match the category in SydanoChatbotConfiguration, or the settings are not listed
		// here.
		return "sydano-ai-chatbot";
	}

	@Override
	public String getCategorySection() {
		return "content-and-data";
	}

}
