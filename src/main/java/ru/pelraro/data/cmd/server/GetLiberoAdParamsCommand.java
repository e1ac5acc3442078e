/*
 * Reuses the parent ad-parameter command unchanged and supplies only annotations: a host provider
 * keyed "libero_api" that is disabled, hidden and optional, the path api/getAccountData.php, and
 * level D logging under its own tag.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.network.HostProviderAnnotation;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@HostProviderAnnotation(key = "libero_api", title = "string/libero_default_scheme", description = "string/libero_default_host", enabled = false, visible = false, required = false)
@UrlPath(paths = {"api", "getAccountData.php"})
@LogConfig(logLevel = Level.D, logTag = "GetLiberoAdParamsCommand")
public class GetLiberoAdParamsCommand extends GetAdParamsCommand {
}
