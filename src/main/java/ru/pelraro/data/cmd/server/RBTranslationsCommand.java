/*
 * A translations request whose host comes from the "rb" host provider entry. Its scheme and host
 * defaults come from string resources, and the entry is marked hidden, disabled and not required.
 * The URL path is fixed to "mobile" plus a numeric segment, and the only parameter is a constant
 * appbuild value.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Keep;

import com.my.mail.R;

import ru.pelraro.network.HostProviderAnnotation;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@HostProviderAnnotation(key = "rb"
        , titleRes = R.string.rb_default_scheme
        , descriptionRes = R.string.rb_default_host
        , visible = false
        , enabled = false
        , required = false)
@UrlPath(paths={"mobile", "218463"})
@LogConfig(logLevel = Level.D, logTag = "RBTranslationsRequest")
public class RBTranslationsCommand extends RequestTranslationsCommand <RBTranslationsCommand.RbTranslationParams> {

    public RBTranslationsCommand(Context context) {
        // Every instance gets fresh params of the same fixed content.
        super(context, new RbTranslationParams());
    }

    public static class RbTranslationParams extends ServerCommandBaseParams {
        @Param(method = HttpMethod.GET, name = "appbuild")
        @Keep
        private static final int APP_BUILD = 28299;
    }

}
