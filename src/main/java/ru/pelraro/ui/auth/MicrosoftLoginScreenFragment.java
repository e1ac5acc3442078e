/*
 * Login screen for Microsoft mail addresses. Outlook, Hotmail and Live services are mapped to
 * their direct resources, and only valid addresses on a domain listed in microsoft_domains are
 * accepted. Other valid addresses are sent to a generic other-domain login screen. Authentication
 * is sent as an OUTLOOK_OAUTH message.
 */
package ru.pelraro.ui.auth;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.Message;
import ru.pelraro.auth.util.DomainUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MicrosoftLoginScreenFragment")
public class MicrosoftLoginScreenFragment extends MailLoginScreenFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the extra view once the base view setup is done.
        getExtraView().setVisibility(View.GONE);
    }

    @Override
    protected EmailServiceResources.MailServiceResources resolveServiceResources(String login) {
        final EmailServiceResources.MailServiceResources resolve = super.resolveServiceResources(login);
        switch (resolve) {
            case OUTLOOK:
                return EmailServiceResources.MailServiceResources.OUTLOOK_DIRECT;
            case HOTMAIL:
                return EmailServiceResources.MailServiceResources.HOTMAIL_DIRECT;
            case LIVE:
                return EmailServiceResources.MailServiceResources.LIVE_DIRECT;
            default: return resolve;
        }
    }

    @Override
    protected boolean isCredentialsValid() {
        final String login = getLogin();
        return isValidEmail(login) && isMicrosoftDomain(login);
    }

    private boolean isMicrosoftDomain(String login) {
        List<String> microsoftDomains = Arrays.asList(getResources().getStringArray(R.array.microsoft_domains));
        // The login's domain is prefixed with @ before the lookup, so it is compared against the
        // array entries in that form.
        return microsoftDomains.contains("@" + DomainUtils.extractDomain(login));
    }

    @Override
    protected void showInvalidLoginError() {
        // A well-formed address on a domain other than a Microsoft one leaves this screen instead
        // of showing an error. Only malformed logins get the base error.
        if(isValidEmail(getLogin())) {
            switchToLoginDomain();
        } else {
            super.showInvalidLoginError();
        }
    }

    private boolean isValidEmail(String login) {
        return Authenticator.MailAddressValidator.isValid(login);
    }

    @Override
    protected int getInvalidLoginTextId() {
        final EmailServiceResources.MailServiceResources serviceResources = getServiceResources();
        return serviceResources.getInvalidLoginTextId();

    }

    /**
     * This screen is popped, and then a MailLoginScreenFragment is opened for another domain,
     * carrying the entered login and this account type.
     */
    private void switchToLoginDomain() {
        getFragmentManager().popBackStack();
        LoginActivity activity = (LoginActivity) getActivity();
        MailLoginScreenFragment fragment = new MailLoginScreenFragment();
        Bundle args = new Bundle();
        args.putString("EMAIL_SERVICE_TYPE", "LOGIN_TO_OTHER_DOMAIN");
        args.putString("mailru_accountType", getAccountType());
        args.putString("add_account_login", login);
        fragment.setArguments(args);
        activity.showFragmentAnimated(fragment, false);
    }

    /**
     * The account type is always OUTLOOK_OAUTH, whatever authType is passed. The caller's
     * arguments are nested under extra_bundle.
     */
    @Override
    protected void sendAuthMessage(String login, String password, Authenticator.Type authType, Bundle arguments) {
        Bundle args = new Bundle();
        args.putString("authAccount", login);
        args.putString("password", password);
        args.putString("mailru_accountType", Authenticator.Type.OUTLOOK_OAUTH.toString());
        args.putBundle("extra_bundle", arguments);
        getAuthCallback().onMessageHandle(new Message(Message.Id.AUTHENTICATE, args));
    }
}
