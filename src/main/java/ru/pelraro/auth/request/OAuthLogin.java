/*
 * OAuth login variant whose params add username and password as POST fields on top of
 * OAuthLoginBase.Params. Its protected constructors pass only nulls to their parents.
 */
package ru.pelraro.auth.request;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "OAuthLogin")
public class OAuthLogin extends OAuthLoginBase<OAuthLogin.Params> {
    private static final Log log = Log.getLog(OAuthLogin.class);

    protected OAuthLogin() {
        super(null, null, null, null);
    }

    public static class Params extends OAuthLoginBase.Params {

        @Param(method = HttpMethod.POST, name = "password")
        private String mPassword;

        @Param(method = HttpMethod.POST, name = "username")
        private String mUsername;

        protected Params() {
            super(null, null);
        }
    }
}
