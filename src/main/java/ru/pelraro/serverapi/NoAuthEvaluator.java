/*
 * Labels a command status for logging using the no-auth info carried by BAD_SESSION or NO_AUTH
 * network statuses. format pulls that info out with the static extractor and hands it to a
 * subclass's classify. For any other status, or when the info is null, format returns null and
 * sets a sticky flag. TokenType classifies the token with an account-manager classifier built from
 * its Params, while AuthorizationType returns the info's authorization type unchanged.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "NoAuthEvaluator")
public abstract class NoAuthEvaluator implements LogEvaluator<CommandStatus<?>> {
    private static final Log log = Log.getLog(NoAuthEvaluator.class);

    /**
     * Set when a status without no-auth info is formatted and never reset, so it reports whether
     * that happened at least once.
     */
    private boolean noInfo;

    @Override
    public String format(CommandStatus<?> status) {
        NoAuthInfo info = extractNoAuthInfo(status);
        if (info != null) {
            return classify(info);
        }
        noInfo = true;
        return null;
    }

    protected abstract String classify(NoAuthInfo info);

    @Nullable
    public static NoAuthInfo extractNoAuthInfo(CommandStatus<?> status) {
        NoAuthInfo info = null;
        if (status instanceof NetworkCommandStatus.BAD_SESSION) {
            info = ((NetworkCommandStatus.BAD_SESSION) status).getNoAuthInfo();
        } else if (status instanceof NetworkCommandStatus.NO_AUTH) {
            info = ((NetworkCommandStatus.NO_AUTH) status).getNoAuthInfo();
        }
        return info;
    }

    public boolean getNoInfo() {
        return noInfo;
    }

    public static class TokenType extends NoAuthEvaluator {
        private final Params params;

        public TokenType(Params params) {
            this.params = params;
        }

        @Override
        protected String classify(NoAuthInfo info) {
            String token = info.getToken();
            // A new classifier is built on every call from the stored context and settings.
            return new AuthTokenAnalyticsClassifier.AccountManagerClassifier(params.context, params.settings).classifyToken(token);
        }

        public static class Params {
            private final Context context;
            private final AccountManagerSettings settings;

            public Params(Context context, AccountManagerSettings settings) {
                this.context = context;
                this.settings = settings;
            }
        }
    }

    public static class AuthorizationType extends NoAuthEvaluator {
        @Override
        protected String classify(NoAuthInfo info) {
            return info.getAuthorizationType();
        }
    }
}
