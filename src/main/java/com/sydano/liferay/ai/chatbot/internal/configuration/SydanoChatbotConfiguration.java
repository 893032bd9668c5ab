/*
 * Declares the chatbot settings, stored per site group: an on/off switch that defaults to on, the
 * widget id, and a flag that hides the widget from signed-in users.
 */
package com.sydano.liferay.ai.chatbot.internal.configuration;

import aQute.bnd.annotation.metatype.Meta;

import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;

@ExtendedObjectClassDefinition(
	category = "sydano-ai-chatbot",
	scope = ExtendedObjectClassDefinition.Scope.GROUP
)
@Meta.OCD(
	id = "com.sydano.liferay.ai.chatbot.internal.configuration.SydanoChatbotConfiguration",
	localization = "content/Language",
	name = "sydano-ai-chatbot-configuration-name"
)
public interface SydanoChatbotConfiguration {

	@Meta.AD(
		deflt = "true",
		name = "sydano-enabled",
		required = false
	)
	public boolean enabled();

	/**
	 * With the empty default, build returns null, so nothing is shown until an id is entered.
	 */
	@Meta.AD(
		deflt = "",
		name = "sydano-widget-id",
		required = false
	)
	public String widgetId();

	@Meta.AD(
		deflt = "false",
		name = "sydano-hide-for-signed-in-users",
		required = false
	)
	public boolean hideForSignedInUsers();

}
