/*
 * Fetches the account's folder list from the Tornado API and parses body.folders with
 * MailboxFolderParser, which is built on a FolderMatcherImpl and the login from the params.
 * SurelyFoldersChecker then vets the whole list, and a single missing system folder rejects it.
 * The caller gets either an unmodifiable list or a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.MailboxFolderParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.FolderMatcherImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The folders of the account, from api/v1/folders: {"status": 200, "body": {"folders": [..]}}.
 * Like the old API request it refuses a list that lacks one of the system folders.
 */
@UrlPath(paths = {"api", "v1", "folders"})
@LogConfig(logLevel = Level.I, logTag = "DirectoriesListRequest")
public class DirectoriesListRequest extends GetServerRequest<ServerCommandEmailParams, List<MailBoxFolder>> {

    private static final Log LOG = Log.getLog(DirectoriesListRequest.class);

    public DirectoriesListRequest(Context context, ServerCommandEmailParams params) {
        // The shorter constructor passes a null HostProvider, which leaves the choice of host to
        // GetServerRequest.
        this(context, params, null);
    }

    public DirectoriesListRequest(Context context, ServerCommandEmailParams params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected List<MailBoxFolder> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            List<MailBoxFolder> folders = new MailboxFolderParser(new FolderMatcherImpl(getContext()), getParams().getLogin())
                    .parseArray(body.getJSONArray("folders"));
            SurelyFoldersChecker checker = new SurelyFoldersChecker(folders);
            // A list that lacks a required system folder fails the request outright and no list is
            // returned at all; the checker's message is both logged and carried by the exception.
            if (!checker.isAllPresent()) {
                LOG.e(checker.getErrorMessage());
                throw new NetworkCommand.PostExecuteException(checker.getErrorMessage());
            }
            // Wrapped as unmodifiable so that the receiver cannot change the parsed list.
            return Collections.unmodifiableList(folders);
        } catch (JSONException e) {
            LOG.e("Unable to parse folders", e);
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
