/*
 * Finds the navigation action for a URL opened from the app, running on the IPC executor. First
 * the URL goes through the configured link replacement rules. If clicker support is on and the URL
 * matches the clicker pattern, the link is unwrapped to its target. The result is logged for
 * fee-payment analytics. Then each segue from the params is asked in list order to resolve it, and
 * the first non-null pending action is returned. Replacement rules and clicker settings are read
 * from the configuration once, when the command is built, so later configuration changes do not
 * affect a command that already exists.
 */
package ru.pelraro.logic.navigation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.ConditionChecker;
import ru.pelraro.logic.navigation.segue.Segue;
import ru.pelraro.logic.navigation.segue.TrustedUrlSegue;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FindSegueCommand")
public class FindSegueCommand extends Command {
    private static final Log log = Log.getLog(FindSegueCommand.class);

    private static final String ORIGINAL_URL_KEY = "original-url";
    private static final String URL_KEY = "url";

    private final Context context;
    private final List<Configuration.LinksReplacementRule> rules;
    private final Configuration.ClickerSettings clickerSettings;

    @Override
    @Nullable
    protected Object onExecute(ExecutorSelector caller) {
        return findSegue(caller);
    }

    public FindSegueCommand(Context context, Params params) {
        super(params);
        this.context = context;
        // Both values are snapshots taken at construction time.
        rules = ConfigurationRepositoryImpl.getInstance(this.context).getConfiguration().getLinksReplacementRules();
        clickerSettings = ConfigurationRepositoryImpl.getInstance(this.context).getConfiguration().getClickerSettings();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // Runs on the IPC executor.
        return selector.getExecutor("IPC");
    }

    @Nullable
    protected NavigatorPendingAction findSegue(ExecutorSelector caller) {
        // Replacement runs before clicker unwrapping. A clicker link that a rule produces is
        // therefore also unwrapped.
        String url = resolveClickerUrl(replaceLinks(((Params) getParams()).getUrl()));
        // Every URL reaches the fee logger, but an event is sent only for URLs that pass
        // DataSigEvaluator.
        logFeesUrlAction(url);
        NavigatorPendingAction pendingAction = null;
        for (Segue segue : ((Params) getParams()).getSegues()) {
            pendingAction = segue.resolve(url);
            if (pendingAction != null) {
                if (clickerSettings.getEnabled()) {
                    // The clicker flag is true whenever the final URL differs from the given one,
                    // whether a replacement rule or the clicker unwrapping changed it.
                    logOpenUrl(!TextUtils.equals(url, ((Params) getParams()).getUrl()), segue instanceof TrustedUrlSegue);
                }
                break;
            }
        }
        // Null when no segue resolves the URL, including when the segue list is empty.
        return pendingAction;
    }

    @Analytics
    private void logFeesUrlAction(@Analytics.Param String url) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // A new evaluator for each call keeps its sticky rejected flag from carrying over to other
        // URLs.
        DataSigEvaluator evaluator = new DataSigEvaluator(getFeesLink());
        params.put("Action", String.valueOf(evaluator.evaluate(url)));
        boolean rejected = evaluator.isRejected();
        // A rejected URL or a DummyContext suppresses the event.
        if (!(context instanceof DummyContext) && !rejected) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("FinesURLIdSig_Action", params);
        }
    }

    @Keep
    private String getFeesLink() {
        return context.getString(com.my.mail.R.string.fee_payments_link);
    }

    @Analytics
    private void logOpenUrl(@Analytics.Param boolean clicker, @Analytics.Param boolean isTrusted) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("clicker", String.valueOf(clicker));
        params.put("trusted", String.valueOf(isTrusted));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ReadViewOpenURL_Action", params);
        }
    }

    private String replaceLinks(String url) {
        for (Configuration.LinksReplacementRule rule : rules) {
            // Rules are tried in list order, matching on the URL prefix.
            if (url.startsWith(rule.getTargetUrl())) {
                // When all conditions hold, the wrapper link is kept but the original-url
                // parameter is removed. When they fail, the embedded original URL is opened
                // directly.
                if (matchesConditions(rule.getConditions())) {
                    return stripOriginalUrl(url);
                } else {
                    // If the failing rule's URL carries no original-url parameter, the loop goes
                    // on to later rules instead of stopping.
                    String originalUrl = extractOriginalUrl(url);
                    if (originalUrl != null) {
                        return originalUrl;
                    }
                }
            }
        }
        // A URL that no rule changes is returned as given.
        return url;
    }

    private boolean matchesConditions(List<Condition> conditions) {
        ConditionChecker checker = new ConditionChecker(context);
        return checker.matchesAll(conditions);
    }

    @Nullable
    private String extractOriginalUrl(@NonNull String urlString) {
        try {
            Uri uri = Uri.parse(urlString);
            // getQueryParameter throws UnsupportedOperationException for opaque URIs such as those
            // without "//". That case is logged, and the method returns null.
            String originalUrl = uri.getQueryParameter(ORIGINAL_URL_KEY);
            if (originalUrl != null) {
                return URLDecoder.decode(originalUrl, "utf-8");
            }
        } catch (UnsupportedOperationException | UnsupportedEncodingException e) {
            // Both exception types end in null, so replaceLinks treats the rule as not applicable.
            log.e("Failed to extract original URL!", e);
        }
        return null;
    }

    @NonNull
    private String stripOriginalUrl(@NonNull String urlString) {
        Uri uri = Uri.parse(urlString);
        try {
            Set<String> param = uri.getQueryParameterNames();
            // A URL without the parameter is returned exactly as given, not rebuilt.
            if (!param.contains(ORIGINAL_URL_KEY)) {
                return urlString;
            }
            // The rebuilt URL keeps scheme, authority and path. The remaining parameters are added
            // back in the order getQueryParameterNames yields them.
            Uri.Builder builder = new Uri.Builder().scheme(uri.getScheme())
                    .authority(uri.getAuthority())
                    .path(uri.getPath());
            for (String name : param) {
                if (!name.equals(ORIGINAL_URL_KEY)) {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
            return builder.build().toString();
        } catch (UnsupportedOperationException e) {
            // Opaque URIs cannot list parameters and are returned unchanged.
            return urlString;
        }
    }

    /**
     * Unwraps a clicker link into the URL passed in its url parameter,
     * adding the http scheme when that URL has none.
     */
    private String resolveClickerUrl(String urlString) {
        // The configured pattern has to match the whole URL, because matches() is used rather than
        // find().
        if (clickerSettings.getEnabled()
                && Pattern.compile(clickerSettings.getUrl())
                    .matcher(urlString)
                    .matches()) {
            // When the url parameter is missing, the link is left as it is.
            String url = Uri.parse(urlString).getQueryParameter(URL_KEY);
            if (url == null) {
                return urlString;
            }
            return TextUtils.isEmpty(Uri.parse(url).getScheme()) ? "http://" + url : url;
        } else {
            return urlString;
        }
    }

    @Keep
    public Context getContext() {
        return context;
    }

    /**
     * Produces "click" only when the candidate contains the fee link marker, "sig=" and "id=". Any
     * other candidate sets rejected, which stays true for the rest of the evaluator's life.
     */
    static class DataSigEvaluator implements LogEvaluator<String> {

        private final String urlMarker;
        private boolean rejected;

        DataSigEvaluator(String urlMarker) {
            this.urlMarker = urlMarker;
        }

        @Override
        public String evaluate(String candidate) {
            if (candidate.contains(urlMarker) && candidate.contains("sig=") && candidate.contains("id=")) {
                return "click";
            } else {
                rejected = true;
                return null;
            }
        }

        public boolean isRejected() {
            return rejected;
        }
    }

    /**
     * The URL to resolve together with the segues to try, in priority order.
     */
    public static class Params {
        private final String url;
        private final List<Segue> segues;

        public Params(String url, List<Segue> segues) {
            this.url = url;
            this.segues = segues;
        }

        public String getUrl() {
            return url;
        }

        public List<Segue> getSegues() {
            return segues;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            // Equality and hash code cover both fields, so two params with the same URL and an
            // equal segue list are equal.
            return Objects.equals(url, params.url) &&
                    Objects.equals(segues, params.segues);

        }

        @Override
        public int hashCode() {
            return Objects.hash(url, segues);
        }
    }
}
