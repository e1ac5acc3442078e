/*
 * Sends a POST to the signup confirm path on the registration host and reports success as an
 * EmptyResult without reading the reply. It is built with null parameters.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.auth.request.PostRequest;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"api", "v1", "user", "signup", "confirm"})
@LogConfig(logLevel = Level.V, logTag = "RegCapchaCmd")
public class RegCaptchaCmd extends PostRequest<Void, EmptyResult> {

    private static final Log LOG = Log.getLog(RegCaptchaCmd.class);

    public RegCaptchaCmd(Context context) {
        // Null parameters, because this request declares no fields of its own to send.
        super(context, null, new PreferenceHostProvider(context,
                "registration",
                ru.pelraro.Authenticator.R.string.default_registration_host,
                ru.pelraro.Authenticator.R.string.preference_registration_host_title));
    }

    @Override
    @NonNull
    @NotNull
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Any reply that reaches this point counts as success; its text is ignored.
        return new EmptyResult();
    }
}
