/*
 * Adds verbose-level logging under its own tag to ExternalO2AuthStrategy. Everything else is
 * inherited unchanged.
 */
package ru.pelraro.auth;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MicrosoftO2AuthStrategy")
public class MicrosoftO2AuthStrategy extends ExternalO2AuthStrategy {

    private static final Log log = Log.getLog(MicrosoftO2AuthStrategy.class);

    public MicrosoftO2AuthStrategy(OauthParamsProvider paramsProvider) {
        super(paramsProvider);
    }
}
