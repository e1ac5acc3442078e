/*
 * Base class for network commands that run on the executor named "NETWORK" and build their host
 * provider from a host-provider annotation. It uses a default server API whose delegate reports
 * every response status as "200" and maps folder-access denial to an ERROR status. The static
 * extractCookie helper reads a named cookie from a network service's response headers. Subclasses
 * supply params of type P and results of type T through the NetworkCommand base.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.server.SimpleResponseProcessor;
import ru.pelraro.deviceinfo.RegDeviceInfo;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.AuthCommandCreator;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HostProviderAnnotation;
import ru.pelraro.network.HostProviderConfiguration;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.Formats;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CookieUtils;

@LogConfig(logLevel = Level.V, logTag = "AsyncTaskCmd")
public abstract class SingleRequest<P, T> extends NetworkCommand<P, T> {

    private static final Log LOG = Log.getLog(SingleRequest.class);

    public SingleRequest(Context context, P params) {
        super(context, params);
    }

    public SingleRequest(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // The result is marked non-null, so the selector must have an executor registered under
        // the name "NETWORK".
        return selector.getExecutor("NETWORK");
    }

    @Override
    protected HostProvider createHostProvider(HostProviderAnnotation hostProviderAnnotation) {
        // The same enabled/visible/required configuration is passed to both PreferenceHostProvider
        // variants below.
        HostProviderConfiguration configuration = new HostProviderConfiguration(
                hostProviderAnnotation.enabled(),
                hostProviderAnnotation.visible(),
                hostProviderAnnotation.required()
        );
        // Resource ids are used only when both titleRes and descriptionRes are non-zero. If either
        // is 0 (for example, titleRes set but descriptionRes 0), the literal title and description
        // strings are used instead.
        if (hostProviderAnnotation.titleRes() != 0 && hostProviderAnnotation.descriptionRes() != 0) {
            return new PreferenceHostProvider(getContext(),
                    hostProviderAnnotation.key(),
                    hostProviderAnnotation.titleRes(),
                    hostProviderAnnotation.descriptionRes(),
                    null,
                    configuration);
        }
        return new PreferenceHostProvider(getContext(),
                hostProviderAnnotation.key(),
                hostProviderAnnotation.title(),
                hostProviderAnnotation.description(),
                null,
                configuration);
    }

    @Override
    protected ServerApi getServerApi() {
        return new DefaultServerApi();
    }

    @Override
    public NoAuthInfo getNoAuthInfo() {
        return null;
    }

    /**
     * Returns the value of the first Set-Cookie entry that carries cookieName, or null when
     * neither header key is present or no entry holds that cookie. paramFormats must contain at
     * least one element, because the first one formats the debug log line.
     */
    static String extractCookie(NetworkService service, String cookieName, Formats.ParamFormat... paramFormats) {
        List<String> setCookies = null;
        Map<String, List<String>> headers = service.getHeaders();
        // Only the two keys "Set-cookie" and "set-cookie" are probed, in that order. A map that
        // holds neither yields no cookies, only a warning.
        if (headers.containsKey("Set-cookie")) {
            setCookies = service.getHeaders().get("Set-cookie");
        } else if (headers.containsKey("set-cookie")) {
            setCookies = service.getHeaders().get("set-cookie");
        } else {
            LOG.w("neither Set-cookie or set-cookie headers exist in connection");
        }
        if (setCookies != null) {
            for (String setCookie : setCookies) {
                String cookie = CookieUtils.getCookieValue(setCookie, cookieName);
                if (cookie != null) {
                    // The found value is registered as a log constraint built from paramFormats
                    // before it is written to the log below.
                    Log.addConstraint(Constraints.newFormatViolationConstraint(cookie, paramFormats));
                    LOG.d("extract cookie " + paramFormats[0].getFormattedMsg(cookie));
                    // Stops at the first matching entry, so later Set-Cookie lines naming the same
                    // cookie are ignored.
                    return cookie;
                }
            }
        }
        return null;
    }

    public static class DefaultAuthCommandCreator implements AuthCommandCreator {

        @Override
        public String getName() {
            return null;
        }

        @Override
        public Command<?, CommandStatus<?>> createCommand(Context context, String accountName) {
            return null;
        }
    }

    public static class DefaultServerApi implements ServerApi {

        @Override
        public NetworkCommand.NetworkCommandBaseDelegate createDelegate(NetworkCommand networkCommand) {
            // The qualified networkCommand.new syntax binds the anonymous delegate to the given
            // command instance.
            return networkCommand.new NetworkCommandBaseDelegate() {
                @Override
                protected String getResponseStatusImpl(String text) {
                    // Ignores the response text entirely, so every body is treated as HTTP status
                    // 200.
                    return "200";
                }

                @Override
                public CommandStatus<?> onFolderAccessDenied() {
                    // A folder-access-denied outcome becomes a plain ERROR status with no payload.
                    return new CommandStatus.ERROR<>();
                }
            };
        }

        @Override
        public HostProvider getHostProvider(Context context) {
            // The bundle carries a RegDeviceInfo for this context under the key "deviceInfo".
            // putSerializable requires RegDeviceInfo to be Serializable.
            Bundle params = new Bundle();
            params.putSerializable(("deviceInfo"), new RegDeviceInfo(context));
            return new PreferenceHostProvider(context,
                    "registration",
                    ru.pelraro.Authenticator.R.string.bO,
                    ru.pelraro.Authenticator.R.string.bN,
                    params);
        }

        @Override
        public ResponseProcessor createResponseProcessor(NetworkCommand.Response response, NetworkCommand.NetworkCommandBaseDelegate delegate) {
            // Each response is handed to SimpleResponseProcessor together with the delegate from
            // createDelegate.
            return new SimpleResponseProcessor(response, delegate);
        }
    }

}
