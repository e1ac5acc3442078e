/*
 * Outlook variant of the OAuth code request whose params carry one extra field, sent as a query
 * parameter.
 */
package ru.pelraro.auth.request;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "OutlookOAuthCodeRequest")
public class OutlookOAuthCodeRequest extends OAuthCodeRequestBase<OutlookOAuthCodeRequest.Params> {

	private static final Log log = Log.getLog(OutlookOAuthCodeRequest.class);

	public static class Params extends OAuthCodeRequestBase.Params {

		/**
		 * Sent as the GET parameter redirect_uri, added on top of the base params.
		 */
		@Param(name = "redirect_uri", method = HttpMethod.GET)
		private String mRedirectUrl;
	}
}
