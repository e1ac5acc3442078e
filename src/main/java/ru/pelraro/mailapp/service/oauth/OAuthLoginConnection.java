/*
 * Client connection that, once bound, calls the service's silent login for one stored login and
 * turns a successful reply into an AuthResult holding the authorization code.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import ru.pelraro.auth.sdk.AuthResult;
import ru.pelraro.auth.sdk.MailRuAuthSdk;

public class OAuthLoginConnection extends OAuthServiceConnection<IOAuthInfoService, OAuthLoginResult, AuthResult> {
    private String mLogin;

    public OAuthLoginConnection(String login, ResultCallback<AuthResult> callback, Executor callbackExecutor) {
        super(callback, callbackExecutor);
        mLogin = login;
    }

    @Override
    IOAuthInfoService getService(IBinder binder) {
        return IOAuthInfoService.Stub.asInterface(binder);
    }

    @Override
    OAuthLoginResult performServiceOperation(IOAuthInfoService service) throws RemoteException {
        // Sends the SDK's OAuth client id as the first argument, which the service receives as its
        // caller certificate parameter, together with the login given at construction.
        return service.loginQuiet(MailRuAuthSdk.getInstance().getOAuthParams().getClientId(), mLogin);
    }

    @Override
    int extractOperationStatus(OAuthLoginResult oAuthLoginResult) {
        return oAuthLoginResult.getStatus();
    }

    @Override
    AuthResult mapResult(OAuthLoginResult oAuthLoginResult) {
        String authCode = oAuthLoginResult.getAuthCode();
        // The base class calls this only for RESULT_OK; a success without a code throws here
        // instead of producing an AuthResult.
        if (authCode == null) {
            throw new IllegalStateException("auth code null");
        }
        return new AuthResult(authCode, null);
    }


    @NonNull
    @Override
    protected String getAction() {
        // Overrides the base action, so the bind intent targets the V3 service action.
        return "ru.pelraro.mailapp.service.oauth.OAuthInfoServiceV3";
    }
}
