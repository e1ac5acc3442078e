/*
 * Builds a WebViewEventsConfig from the DTO's enabled flag, its name compiled as a regex, and its
 * params; an invalid regex throws PatternSyntaxException.
 */
package ru.pelraro.config.dto;

import java.util.regex.Pattern;

import ru.pelraro.config.WebViewEventsConfig;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOWebViewEventsConfigMapper implements DTOMapper<DTOConfiguration.Config.WebviewEvent, WebViewEventsConfig> {

    @Override
    public WebViewEventsConfig map(DTOConfiguration.Config.WebviewEvent dto) {
        return new WebViewEventsConfig(dto.getEnabled(), Pattern.compile(dto.getName()), dto.getParams());
    }
}
