/*
 * Declares an ad-params command that inherits all its behaviour from GetAdParamsCommand and
 * differs only in annotations: a host entry keyed virgilio_api with enabled, visible and required
 * all false, the api/getAccountData.php path and debug-level logging.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.network.HostProviderAnnotation;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@HostProviderAnnotation(key = "virgilio_api",
        title = "string/virgilio_default_scheme",
        description = "string/virgilio_default_host",
        enabled = false,
        visible = false,
        required = false)
@UrlPath(paths = {"api", "getAccountData.php"})
@LogConfig(logLevel = Level.D, logTag = "GetVirgilioAdParamsCommand")
public class GetVirgilioAdParamsCommand extends GetAdParamsCommand {
}
