/*
 * Android login screen layered on the shared login logic. It tunes the username and password
 * inputs, chooses the field list, resolves an "OrgUnit" code by asking the user when the server
 * returns several, and starts push registration after a successful non-guest login.
 * recoverPassword is a standalone static call that packs a recovery request into a serialized
 * service response and submits it through ChannelInitializer.
 */
package com.pelrizo.more.channel.javaandroid.actions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.PushNotifications;
import com.pelrizo.more.channel.javaandroid.communication.ChannelInitializer;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.util.android.SettingsReader;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StatusCodes;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.serialization.Serializer;

public class LoginScreen extends com.pelrizo.more.channel.attachment.LoginScreen
{
	@Override
	public boolean saveAndReturn()
	{
		// Push registration needs all of these: a non-guest kernel, a successful base save, the
		// "returnValue" flag, and the enable setting. That setting is read from the session's
		// "pushnotifications.enable" entry, with SettingsReader's value (default false) passed as
		// the second argument to ValueUtils.toBoolean.
		boolean saveAndReturn = super.saveAndReturn();

		if(getKernel().isGuest() == false && saveAndReturn && getFlag("returnValue") && ValueUtils.toBoolean(((ChannelSession) getContext().getChannelConfig()).findScreen("pushnotifications.enable"), SettingsReader.getBoolean("pushnotifications.enable", false)))
			registerPush();

		return saveAndReturn;
	}

	@Override
	protected Dictionary2 buildUsernameField()
	{
		Dictionary2 field = super.buildUsernameField();

		field.put("autocapitalization", false);
		field.put("autocorrection", false);

		return field;
	}

	@Override
	protected Dictionary2 buildPasswordField()
	{
		Dictionary2 field = super.buildPasswordField();

		field.put("keyboardaction", "go");

		return field;
	}

	@Override
	protected Sequence createFields()
	{
		// The base call's returned list is discarded and only its side effects are kept; a fresh
		// spacer field is created on every call.
		super.createFields();

		// rememberField is placed in the list only when "login.rememberme.show" is true; otherwise
		// the order is username, password, spacer, enter button.
		if(Settings.getBoolean("login.rememberme.show", false))
			return new ArrayList(new Object[] {usernameField, passwordField, rememberField, createField(buildSpacerField()), enterButtonField});
		else
			return new ArrayList(new Object[] {usernameField, passwordField, createField(buildSpacerField()), enterButtonField});
	}

	protected void registerPush()
	{
		PushNotifications.startRegistrationService();
	}

	@Override
	protected String selectOrgunit(String code)
	{
		// Returns null when the search fails or finds nothing. A single result is used directly;
		// several results are offered by name so the chosen index picks the matching code, e.g.
		// choosing index 1 of three returns ids[1].
		ServiceResponse response = Communication.search(code, context.getChannelConfig().getVersion(), context.getChannelConfig().getAppVersion(), "OrgUnit");
		Sequence results;

		String result = null;

		if(response.isSuccess())
		{
			results = response.getResults();

			if(results != null && results.count() > 0)
			{
				if(results.count() == 1)
					result = (String) ((Dictionary2) results.get(0)).get("code");
				else
				{
					String[] options = new String[results.count()];
					String[] ids = new String[results.count()];

					for(int i = 0; i < results.count(); i++)
					{
						Dictionary2 row = (Dictionary2) results.get(i);

						options[i] = (String) row.get("name");
						ids[i] = (String) row.get("code");
					}

					result = ids[getContext().getChannel().askChoice(options)];
				}
			}
		}

		return result;
	}

	public static void recoverPassword(ConnectorInfo connector, String user, String email, String language)
	{
		Dictionary2 params = new Hashtable();

		params.put("service", "process");
		params.put("method", "login");
		params.put("channel", connector.getId());
		params.put("userAgent", connector.getSource());
		params.put("version", connector.getVersion());
		params.put("appVersion", connector.getAppVersion());

		Dictionary2 row;
		Sequence rows;
		String fromAddress;
		String fromName;
		String subject;
		String message;
		String response;

		// The connector details go both into the request envelope (params) and into the recovery
		// row. The optional sender and text settings are added only when non-empty, with subject
		// and message passed through ResourceManager.resolveKey.
		row = new Hashtable();

		row.put("$operation", "recoverpwd");
		row.put("user", user);
		row.put("email", email);
		row.put("language", language);
		row.put("channel", connector.getId());
		row.put("userAgent", connector.getSource());
		row.put("version", connector.getVersion());
		row.put("appVersion", connector.getAppVersion());

		fromAddress = Settings.getString("login.recoverpwd.fromAddress");

		if(StringUtils.isEmpty(fromAddress) == false)
			row.put("recoverpwd.fromAddress", fromAddress);

		fromName = Settings.getString("login.recoverpwd.fromName");

		if(StringUtils.isEmpty(fromName) == false)
			row.put("recoverpwd.fromName", fromName);

		subject = Settings.getString("login.recoverpwd.subject");

		if(StringUtils.isEmpty(subject) == false)
			row.put("recoverpwd.subject", ResourceManager.resolveKey(subject));

		message = Settings.getString("login.recoverpwd.message");

		if(StringUtils.isEmpty(message) == false)
			row.put("recoverpwd.message", ResourceManager.resolveKey(message));

		rows = new ArrayList();
		rows.add(row);

		// The row is wrapped in an OK ServiceResponse and submitted as its string form, together
		// with the serialized params.
		response = new ServiceResponse(StatusCodes.OK, rows).getString();

		ChannelInitializer.submit(response, Serializer.serialize(params), -1, false);
	}
}
