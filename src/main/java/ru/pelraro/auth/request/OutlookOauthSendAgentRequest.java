/*
 * Same send-agent request as its parent, but the constructor always passes null as the server id.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.network.HostProvider;

public class OutlookOauthSendAgentRequest extends OAuthSendAgentRequest {

	public OutlookOauthSendAgentRequest(Context context, HostProvider hostProvider, String login, String password) {
		super(context, hostProvider, login, password, null);
	}

}
