/*
 * Base for O2 strategies that hold one OauthParamsProvider, given at construction, and serve it
 * for every app.
 */
package ru.pelraro.auth;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ExternalO2AuthStrategy")
public abstract class ExternalO2AuthStrategy extends MailO2AuthStrategy {

    private final static Log log = Log.getLog(ExternalO2AuthStrategy.class);

    private final OauthParamsProvider paramsProvider;

    public ExternalO2AuthStrategy(OauthParamsProvider paramsProvider) {
        super();

        this.paramsProvider = paramsProvider;
    }

    /**
     * The app argument is ignored, so every O2AuthApp resolves to the same provider.
     */
    @Override
    protected OauthParamsProvider getOauthParamsProvider(O2AuthApp app) {
        return getParamsProvider();
    }

    public OauthParamsProvider getParamsProvider() {
        return paramsProvider;
    }
}
