/*
 * Base for commands that download the app's translated strings; concrete subclasses choose the
 * params type. Both auth hooks are left empty, so no session is added to the connection or the
 * query, and a SimpleResponseProcessor takes the place of the server API processor.
 * onPostExecuteRequest parses the whole text as a mail-app configuration and maps its string
 * resources into a Translations object that also keeps the raw text.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.AnalyticsSenderImpl;
import ru.pelraro.config.MailAppConfigurationParser;
import ru.pelraro.config.dto.DTOStringsMapper;
import ru.pelraro.config.translations.Translations;
import ru.pelraro.mailapp.DTOConfigurationImpl;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;

/**
 * Loads the app's texts from the content server: the answer has the configuration's format, and
 * only its strings are read, kept with the answer's text. The request carries no session; any 200
 * is a success.
 */
public abstract class RequestTranslationsCommand<P extends ServerCommandBaseParams> extends GetServerRequest<P, Translations> {

    public RequestTranslationsCommand(Context context, P params) {
        super(context, params);
    }

    @Override
    protected void prepareAuthConnection(NetworkService service) {
    }

    @Override
    protected void appendAuthQueryParams(Uri.Builder builder) {
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommandBaseDelegate delegate) {
        return new SimpleResponseProcessor(response, delegate);
    }

    @Override
    protected Translations onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            String text = response.getText();
            // The configuration parser is given an analytics sender bound to this command's
            // context.
            DTOConfigurationImpl configuration = new MailAppConfigurationParser(new AnalyticsSenderImpl(getContext()))
                    .parse(new JSONObject(text));
            // Passing the text along lets the caller keep the raw answer next to the mapped
            // strings.
            return new Translations(new DTOStringsMapper().map(configuration.getConfig().getResources().getStrings()), text);
        } catch (JSONException | RequiredFieldException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }
}
