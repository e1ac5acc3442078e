/*
 * Yandex variant of the O2 strategy that adds only its logging setup; all behaviour comes from
 * ExternalO2AuthStrategy and the given params provider.
 */
package ru.pelraro.auth;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "YandexO2AuthStrategy")
public class YandexO2AuthStrategy extends ExternalO2AuthStrategy {

    private static final Log LOG = Log.getLog(YandexO2AuthStrategy.class);

    public YandexO2AuthStrategy(OauthParamsProvider paramsProvider) {
        super(paramsProvider);
    }
}
