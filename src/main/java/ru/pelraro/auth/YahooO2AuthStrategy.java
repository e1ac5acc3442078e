/*
 * Yahoo variant of the O2 strategy that adds only its logging setup; all behaviour comes from
 * ExternalO2AuthStrategy and the given params provider.
 */
package ru.pelraro.auth;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "YahooO2AuthStrategy")
public class YahooO2AuthStrategy extends ExternalO2AuthStrategy {

    private static final Log LOG = Log.getLog(YahooO2AuthStrategy.class);

    public YahooO2AuthStrategy(OauthParamsProvider paramsProvider) {
        super(paramsProvider);
    }
}
