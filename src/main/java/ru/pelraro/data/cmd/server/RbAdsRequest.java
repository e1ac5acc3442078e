/*
 * Fetches an advertising configuration for a slot with an HTTP GET and turns the JSON body into an
 * AdsConfiguration. The body is read into one UTF-8 string. RbBannerResponseProcessor sends status
 * 200 to the delegate's ok path and any other status to its error path. processResponse then
 * parses the text, returning BANNERS_NOT_FOUND when a banner slot has no banners and
 * ADS_POST_EXECUTE_ERROR when parsing fails. Each parse outcome (empty body, invalid JSON, wrong
 * format, success, no banners) is wrapped as a Reportable and dispatched to both an analytics
 * reporter and an asserter reporter, which also receives the shared responseText.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
import ru.pelraro.data.cmd.server.parser.adparsefail.Reportable;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.NetworkTrafficListener;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.asserter.Asserter;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.analytics.SessionTracker;

@LogConfig(logTag = "RbPubNativeCommand", logLevel = Level.D)
@UrlPath(paths = {"mobile", "{slot}"})
public class RbAdsRequest extends GetServerRequest<RbParams, AdsConfiguration> {

    private static final Log log = Log.getLog(RbAdsRequest.class);
    private final NetworkTrafficListener trafficListener;
    private final Asserter asserter;

    // Set by parseResponseJson before the JSON is parsed. An empty-body report happens before that
    // assignment, so the asserter reporter then gets the initial value or the text from an earlier
    // parse.
    private String responseText = "";

    @NonNull
    @NotNull
    @Override
    protected AdsConfiguration onPostExecuteRequest(Response resp)
            throws PostExecuteException {
        // Goes through parseResponse, the same path processResponse uses, so both report the same
        // outcomes.
        return parseResponse(resp);
    }

    public RbAdsRequest(Context context) {
        this(context, RbParams.Default.from(context));
    }

    public RbAdsRequest(Context context, RbParams params) {
        // The host provider is built on the application context with the "pubnative_cmd" tag, and
        // the asserter is scoped to the "advertising" category.
        this(context, params, new RbHostProvider(context.getApplicationContext(), "pubnative_cmd"),
                Assertions.forCategory(context, "advertising"));
    }

    public RbAdsRequest(Context context, RbParams params, HostProvider hostProvider, Asserter asserter) {
        super(context, params, hostProvider);
        this.asserter = asserter;
        // Created once per request and returned by getTrafficListener, so every byte count of this
        // request reaches the SessionTracker.
        trafficListener = new RbTrafficListener(context);
    }

    // Performs no session preparation, so no BadSessionException is raised here.
    @Override
    protected void prepareAuthConnection(NetworkService networkService)
            throws NetworkCommandWithSession.BadSessionException {
        // нихуя тут не делаем
    }

    @Nullable
    @Override
    protected NetworkTrafficListener getTrafficListener() {
        return trafficListener;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // The command runs on whichever executor the selector holds under "ADVERTISING".
        return selector.getExecutor("ADVERTISING");
    }

    @Override
    public String getLoggerParamName() {
        return "AdJSON";
    }

    @NonNull
    @NotNull
    protected AdsConfiguration parseResponse(Response resp) throws PostExecuteException {
        // Checked before JSON parsing so that a null or zero-length body is reported as
        // EmptyJsonFail rather than InvalidJsonFail.
        if (TextUtils.isEmpty(resp.getText())) {
            report(new EmptyJsonFail());
            throw new PostExecuteException("empty response");
        }
        JSONObject jsonObject = parseResponseJson(resp);

        try {
            return parseConfiguration(jsonObject);
        } catch (JSONException e) {
            // A JSONException at this stage means the text was valid JSON with an unexpected
            // structure, so it is reported as WrongFormatFail, separate from InvalidJsonFail.
            report(new AdvertisingParser.WrongFormatFail(e));
            throw new PostExecuteException(e);
        }
    }

    @NonNull
    private AdsConfiguration parseConfiguration(JSONObject jsonObject) throws JSONException {
        AdvertisingParser parser = new AdvertisingParser(asserter);
        final AdsConfiguration configuration = parser.parse(jsonObject);
        // Reportables collected by the parser are forwarded only after parse returns; if parse
        // throws, they are never reported.
        reportAll(parser.getReportables());
        // Success and no-banners are checked independently. For example, a configuration with two
        // contents, one of them a BANNERS entry with an empty list, reports both SuccessResult and
        // NoBannersResult.
        if (!configuration.getAdvertisingContents().isEmpty()) {
            report(new SuccessResult());
        }

        if (hasEmptyBanners(configuration)) {
            report(new NoBannersResult(new AdvertisingParser.NoBannersException("empty banners array!"),
                    configuration.getAdvertisingParameters().getSegment()));
        }
        return configuration;
    }

    @NonNull
    private JSONObject parseResponseJson(Response resp) throws PostExecuteException {
        JSONObject jsonObject;
        try {
            // Stored before parsing so the asserter reporter can see the raw text even when it is
            // not valid JSON.
            responseText = resp.getText();
            jsonObject = new JSONObject(responseText);
        } catch (JSONException e) {
            report(new InvalidJsonFail(e));
            throw new PostExecuteException(e);
        }
        return jsonObject;
    }

    @Override
    protected CommandStatus<?> processResponse(Response resp) {
        try {
            AdsConfiguration configuration = parseResponse(resp);

            // The configuration is still passed along in the BANNERS_NOT_FOUND status, so callers
            // keep any non-banner contents.
            return hasEmptyBanners(configuration)
                    ? new MailCommandStatus.BANNERS_NOT_FOUND<>(configuration)
                    : new CommandStatus.OK<>(configuration);
        } catch (PostExecuteException e) {
            return new MailCommandStatus.ADS_POST_EXECUTE_ERROR<>(e);
        }
    }

    private boolean hasEmptyBanners(AdsConfiguration result) {
        for (AdvertisingContent content : result.getAdvertisingContents()) {
            // The cast relies on BANNERS-typed content being a BannersContent. The loop stops at
            // the first banner entry with an empty list.
            if (content.getType() == Advertising.Type.BANNERS && ((BannersContent) content).getBanners().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void report(Reportable reportable) {
        // A single reportable is wrapped in a set so it takes the same two-visitor path as parser
        // reportables.
        reportAll(Collections.singleton(reportable));
    }

    private void reportAll(Set<Reportable> reportables) {
        // New visitor instances are made on each call. The analytics reporter sees every
        // reportable before the asserter reporter sees any.
        for (Reportable.Visitor visitor : new Reportable.Visitor[]{new AnalyticsReporter(getContext()), new AsserterReporter(asserter, responseText)}) {
            for (Reportable reportable : reportables) {
                reportable.accept(visitor);
            }
        }
    }

    @Override
    protected byte[] getResponseData(InputStream in) throws IOException {
        // readLine drops line terminators, so "{\n\"a\":1\n}" becomes "{\"a\":1}". The JSON still
        // parses, because newlines outside strings are only whitespace.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));

        StringBuilder result = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        // Logs the whole body at debug level before returning it re-encoded as UTF-8 bytes.
        log.d(result.toString() + " = result");
        return result.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected ResponseProcessor getResponseProcessor(Response resp, ServerApi api, NetworkCommandBaseDelegate del) {
        return new RbBannerResponseProcessor(resp, del);
    }


    // Forwards sent and received byte counts to the app-wide SessionTracker for the given context.
    private static class RbTrafficListener implements NetworkTrafficListener {
        @NonNull
        private final SessionTracker sessionTracker;

        RbTrafficListener(@NonNull Context context) {
            this.sessionTracker = SessionTracker.getInstance(context);
        }

        @Override
        public void onTrafficReceived(long bytesReceived) {
            sessionTracker.addReceivedTraffic(bytesReceived);
        }

        @Override
        public void onTrafficSent(long bytesSent) {
            sessionTracker.addSentTraffic(bytesSent);
        }
    }

    private static class RbBannerResponseProcessor extends ResponseProcessor {

        RbBannerResponseProcessor(Response resp,
                NetworkCommand<RbParams, AdsConfiguration>.NetworkCommandBaseDelegate del) {
            super(resp, del);
        }

        @Override
        public CommandStatus<?> process() {
            // The body is decoded before the status check, so the error path also receives a
            // decoded response.
            getResponse().decodeBodyLegacy();
            // Only exactly 200 counts as success; for example, a 204 is routed to onError.
            if (getResponse().getStatusCode() != 200) {
                return getDelegate().onError(getResponse());
            }
            return getDelegate().onResponseOk(getResponse());
        }
    }


    // Each Reportable below maps one outcome to a single Visitor callback; this one carries the
    // parse exception to onException.
    private static class InvalidJsonFail implements Reportable {
        private final JSONException exception;

        public InvalidJsonFail(JSONException exception) {
            this.exception = exception;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.onException(exception);
        }
    }

    private static class EmptyJsonFail implements Reportable {

        @Override
        public void accept(Visitor visitor) {
            visitor.onNoData();
        }
    }

    // A response with at least one content entry is signalled through onStart.
    private static class SuccessResult implements Reportable {

        @Override
        public void accept(Visitor visitor) {
            visitor.onStart();
        }
    }

    private static class NoBannersResult implements Reportable {

        private final AdvertisingParser.NoBannersException exception;
        /**
         * The segment comes from the configuration's advertising parameters and is handed to
         * onNoBanners with the exception.
         */
        private final String segment;

        public NoBannersResult(AdvertisingParser.NoBannersException ex, String segment) {
            this.exception = ex;
            this.segment = segment;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.onNoBanners(exception, segment);
        }
    }
}
