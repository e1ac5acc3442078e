/*
 * Concrete Google O2 strategy that only passes its provider up, so every app resolves to that
 * single provider.
 */
package ru.pelraro.auth;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "GoogleO2AuthStrategy")
public class GoogleO2AuthStrategy extends ExternalO2AuthStrategy {

    private final static Log log = Log.getLog(GoogleO2AuthStrategy.class);

    public GoogleO2AuthStrategy(OauthParamsProvider paramsProvider) {
        super(paramsProvider);
    }


}
