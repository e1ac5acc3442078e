/*
 * Builds the app's login flow on top of LoginActivity by choosing which fragment each service,
 * step and suggestion screen uses. The activity also serves as initiator and theme resolver for
 * the flow navigator and the fragments. The design from AuthDesignFactory decides the layout, the
 * background and the two-step form, and background themes are forwarded to it. The first screen is
 * left to LoginExperiment, and the two public show methods open the two possible first screens.
 */
package ru.pelraro.ui.auth;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.mail.R;

import ru.pelraro.auth.BaseMessageVisitor;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.LoginBackgroundTheme;
import ru.pelraro.auth.LoginFlowNavigator;
import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.auth.Message;
import ru.pelraro.auth.ServiceChooserFragment;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.experiment.LoginExperiment;
import ru.pelraro.ui.auth.universal.authDesign.AuthActivityDesign;
import ru.pelraro.ui.auth.universal.authDesign.AuthDesignFactory;
import ru.pelraro.ui.auth.universal.authDesign.ChangeThemeResolver;
import ru.pelraro.ui.fragments.mailbox.AccountsAndSmartLockSuggestFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The login screen of the app, opened by the account manager for a new account. It picks the
 * screens of each mail service, the design of the login form and the first screen of the flow.
 */
@LogConfig(logLevel = Level.D, logTag = "MailRuLoginActivity")
public class MailRuLoginActivity extends LoginActivity implements MailTwoStepLoginScreenFragment.MyComInitiator,
        ChangeThemeResolver {

    private static final Log LOG = Log.getLog(MailRuLoginActivity.class);

    private AuthActivityDesign design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The design is built before super.onCreate because getLayoutResId reads it and the base
        // onCreate may already ask for the layout; the background is set up after the base
        // onCreate.
        design = new AuthDesignFactory(this).createAuthDesign();
        super.onCreate(savedInstanceState);
        design.setupBackground();
    }

    @Override
    protected int getLayoutResId() {
        return design.getLayoutResId();
    }

    @Override
    protected LoginFlowNavigator createNavigator() {
        return new MailRuLoginFlowNavigator(this, this, this);
    }

    /**
     * Mailboxes of other services log in through the IMAP check of MailRuLoginFragment; the
     * services the app knows get their own login screen.
     */
    @Override
    protected Fragment createFragmentForService(String service) {
        // The constant comes first in equals, so a null service falls through to the default login
        // screen.
        if ("LOGIN_TO_OTHER_DOMAIN".equals(service)) {
            return MailRuLoginFragment.newInstance(getIntent().getStringExtra("add_account_login"), null);
        }
        return new MailLoginScreenFragment();
    }

    @Override
    protected Fragment createMyComFragment() {
        return new SmsLoginFragment();
    }

    @Override
    protected Fragment createGoogleFragment() {
        // Google accounts get the same screen as every service other than LOGIN_TO_OTHER_DOMAIN.
        return new MailLoginScreenFragment();
    }

    @Override
    protected Fragment createMicrosoftFragment() {
        return new MicrosoftLoginScreenFragment();
    }

    @Override
    protected ServiceChooserFragment createServiceChooserFragment() {
        return new MailRuServiceChooserFragment();
    }

    @Override
    protected LoginSuggestFragment createLoginSuggestFragment() {
        return new AccountsAndSmartLockSuggestFragment();
    }

    @Override
    protected Fragment createSecondStepFragment() {
        return new MailSecondStepWrappedFragment();
    }

    /**
     * The first screen is the subject of an experiment: the simple login of the own service for
     * some users, the service chooser for the rest.
     */
    @Override
    protected void showDefaultScreen() {
        new LoginExperiment().runWithActivity(this);
    }

    public void showExperimentLogin() {
        showServiceFragment("SIMPLE_LOGIN_TO_MAILRU", false);
    }

    public void showDefaultLogin() {
        // Calls the base default screen directly; calling showDefaultScreen here would run the
        // experiment again.
        super.showDefaultScreen();
    }

    /**
     * A login that found several mailboxes for a phone lets the user pick one of them.
     */
    @Override
    public void onMessageHandle(Message message) {
        // The base class handles every message first; the visitor then reacts only to
        // startPickAccount, opening the picker with the message's extras as its arguments.
        super.onMessageHandle(message);
        message.accept(new BaseMessageVisitor() {
            @Override
            public void startPickAccount(Message message) {
                showFragmentWithArgs(new MycomAccountPicker(), message.getExtras());
            }
        });
    }

    @Override
    public void openServiceChooser() {
        showServiceChooser();
    }

    /**
     * Opens the two-step login form of the design.
     */
    @Override
    public void openSecondStep() {
        showFragment(design.createScreenFragment());
    }

    @Override
    public void openRegistration() {
        ServiceChooserFragment.startRegistration(this);
    }

    @Override
    public void openLoginSuggest() {
        showLoginSuggest(R.id.an);
    }

    @Override
    public void onRegistrationRequested() {
        ServiceChooserFragment.startRegistrationFrom(this, "LoginView");
    }

    @Nullable
    @Override
    public Fragment findLoginFragment() {
        // Null until a fragment has been added under the login_fragment_tag tag.
        return getSupportFragmentManager().findFragmentByTag("login_fragment_tag");
    }

    @Override
    public void changeTheme(LoginBackgroundTheme theme) {
        design.applyBackgroundTheme(theme);
    }

    @Override
    public LoginSuggestFragment.LoginSuggestSettings getSuggestSettings() {
        // A new settings object on each call, so it reflects the configuration as it is at that
        // moment.
        return new LoginSuggestSettingsImpl(ConfigurationRepository.getInstance(this).getConfiguration());
    }

    @Override
    public void setAvatar(ImageView imageView, int avatarSize) {
        imageView.setImageResource(R.drawable.avatar_conversation);
    }

    @Override
    public void setAvatarForAccount(ImageView imageView, String account, int avatarSize) {
        Locator.from(this).locate(ImageLoaderRepository.class).getSafeAvatarLoader(account).loadAvatar(imageView, null, this);
    }
}
