/*
 * Signs in through Google's own sign-in screen instead of a web page. onCreate configures the
 * Google sign-in client from the arguments and starts its intent, while the fragment shows only an
 * empty frame. onActivityResult turns the returned account into an AUTHENTICATE message, or on
 * failure pops the fragment off the back stack.
 */
package ru.pelraro.auth.webview;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseAuthFragment;
import ru.pelraro.auth.Message;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Google's own sign-in of the device. The server auth code it gives is sent as the credential of
 * an AUTHENTICATE message; the own server trades it for the tokens.
 */
@LogConfig(logLevel = Level.D, logTag = "NativeGoogleSignInFragment")
public class NativeGoogleSignInFragment extends BaseAuthFragment {

    private static final Log LOG = Log.getLog(NativeGoogleSignInFragment.class);

    /**
     * Tells the sign-in result apart from any other result this fragment receives in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 3471;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment, for example after a rotation, has a saved state and does not start
        // a second sign-in; the pending result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
            // Passing true asks for a server auth code that the server can trade for a refresh
            // token as well as an access token.
            GoogleSignInOptions.Builder options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestServerAuthCode(arguments.getString("oauth2_client_id"), true);
            String loginHint = arguments.getString("oauth2_login_hint");
            if (!TextUtils.isEmpty(loginHint)) {
                // Points the sign-in at the account named by the login hint.
                options.setAccountName(loginHint);
            }
            startActivityForResult(GoogleSignIn.getClient(getActivity(), options.build()).getSignInIntent(),
                    REQUEST_CODE_SIGN_IN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty frame, because all of the interaction happens on Google's own screen.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CODE_SIGN_IN) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        try {
            // getResult throws ApiException when the sign-in failed or was cancelled, which sends
            // control to the catch below.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            Bundle authData = new Bundle();
            authData.putString(AccountManager.KEY_ACCOUNT_NAME, account.getEmail());
            authData.putString(AccountManager.KEY_PASSWORD, account.getServerAuthCode());
            authData.putString(Authenticator.KEY_AUTH_TYPE, Authenticator.Type.OAUTH.toString());
            getAuthCallback().onMessageHandle(new Message(Message.Id.AUTHENTICATE, authData));
        } catch (ApiException e) {
            LOG.w("Google sign-in failed: " + e.getStatusCode());
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }
}
