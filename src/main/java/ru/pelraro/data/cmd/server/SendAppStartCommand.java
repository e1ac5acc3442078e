/*
 * Sends a GET to app_start without any authorization data and treats the call as successful
 * whatever comes back. The two auth hooks are left empty, so no session setup happens on the
 * connection and no auth params are added to the query. processResponse returns OK without reading
 * the response, and onPostExecuteRequest returns an EmptyResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = "app_start")
@LogConfig(logTag = "SendAppStartCommand", logLevel = Level.I)
public class SendAppStartCommand extends GetServerRequest {

	@NotNull
	@Override
	protected Object onPostExecuteRequest(NetworkCommand.Response response)
			throws NetworkCommand.PostExecuteException {
		return toEmptyResult(response);
	}

	public SendAppStartCommand(Context context) {
		// Passes null params because the request carries no command-specific values.
		super(context, null);
	}

	@Override
	protected MailAuthorizationApiType getAuthorizationApiType() {
		return MailAuthorizationApiType.LEGACY_MPOP;
	}

	@Override
	protected boolean isStringResponse() {
		return false;
	}

	@Override
	protected CommandStatus<?> processResponse(NetworkCommand.Response response) {
		// The response is not inspected, so any response that reaches this point counts as
		// success.
		return new CommandStatus.OK<>();
	}

	@NotNull
	protected EmptyResult toEmptyResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
		return new EmptyResult();
	}

	@Override
	protected void prepareAuthConnection(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
		//request without authorization params
	}

	@Override
	protected void appendAuthQueryParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
		//request without authorization params
	}

}
