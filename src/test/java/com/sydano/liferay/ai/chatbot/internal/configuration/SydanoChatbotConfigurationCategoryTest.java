/*
 * Reads the category from SydanoChatbotConfiguration's ExtendedObjectClassDefinition annotation
 * and checks that the category component reports the same key.
 */
package com.sydano.liferay.ai.chatbot.internal.configuration;

import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class SydanoChatbotConfigurationCategoryTest {

	@Test
	public void testCategoryKeyIsTheCategoryOfTheConfiguration() {
		ExtendedObjectClassDefinition extendedObjectClassDefinition =
			SydanoChatbotConfiguration.class.getAnnotation(
				ExtendedObjectClassDefinition.class);

		Assertions.assertEquals(
			extendedObjectClassDefinition.category(),
			new SydanoChatbotConfigurationCategory().getCategoryKey());
	}

}
