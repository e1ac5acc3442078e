/*
 * Hosts a registration form held in a fragment, with a network-loaded background, a home arrow in
 * the action bar and a snackbar area. When an account is added, the fragment is told to complete
 * registration. Going back after an avatar has been added ends registration with RESULT_OK and the
 * authorization data. Restore-related values are read from return parameters in the launching
 * intent. The auth delegate tags each auth intent it creates so that the reg share screen is
 * shown.
 */
package ru.pelraro.ui.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.BaseAuthActivity;
import ru.pelraro.logic.auth.BaseAuthDelegate;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.registration.RegFlowAnalytics;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.AuthDelegate;
import ru.pelraro.registration.ui.BaseRegistrationConfirmActivity;
import ru.pelraro.registration.ui.SignupConfirmDelegate;
import ru.pelraro.ui.BackgroundFromNetworkSetter;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.mailbox.RegistrationMyComFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;

public class RegistrationPhoneActivity extends BaseRegistrationConfirmActivity implements SnackbarHolder {

    private SnackbarUpdater snackbarUpdater;

    @Override
    @Analytics()
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        initActionBar();
        BackgroundFromNetworkSetter.create(this,
                (ImageView) findViewById(R.id.picture_background),
                R.color.color_bg_placeholder).apply();
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(this), this);
        // Logs RegistrationMycom_View with an empty parameter map, and skips it when this instance
        // is a DummyContext.
        LinkedHashMap<String, String> eventParams = new LinkedHashMap<>();
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("RegistrationMycom_View", eventParams);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow just finishes the activity, so unlike onBackPressed it never checks
        // whether an avatar was added.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAccountAdded() {
        // Assumes R.id.fragment holds a RegistrationMyComFragment. If nothing is there the call
        // throws NullPointerException, and a different fragment type throws ClassCastException.
        final RegistrationMyComFragment myComFragment = getMyComFragment();
        myComFragment.completeRegistration();
    }

    @Override
    protected String hasActiveAccounts() {
        // Each of these three getters parses the return parameters from the launching intent again
        // and passes them to the matching resolver.
        return ReturnParams.resolveHasAccounts(ReturnParams.fromIntent(getIntent()));
    }

    @Override
    protected String getRestoreType() {
        return ReturnParams.resolveName(ReturnParams.fromIntent(getIntent()));
    }

    @Override
    protected String getIsRestore() {
        return ReturnParams.resolveIsRestore(ReturnParams.fromIntent(getIntent()));
    }

    @NotNull
    @Override
    protected AuthDelegate createDelegate() {
        return new BaseAuthDelegate<BaseAuthActivity>() {

            @NonNull
            @Override
            protected Intent createAuthIntent(BaseAuthActivity baseAuthActivity, String id) {
                // Builds the base auth intent and adds show_reg_share=true to it, so every auth
                // intent from this delegate carries the flag.
                final Intent intent = super.createAuthIntent(baseAuthActivity, id);
                intent.putExtra("show_reg_share", true);
                return intent;
            }
        };
    }

    private RegistrationMyComFragment getMyComFragment() {
        return (RegistrationMyComFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public void onBackPressed() {
        // Once an avatar has been added, back ends registration and returns a result instead of
        // using the default back handling.
        if (getMyComFragment().isAvatarAdded()) {
            finishRegistration();
        } else {
            super.onBackPressed();
        }
    }

    public void finishRegistration() {
        // Progress is dismissed first. The authorization intent data is then set as the result
        // before finish, so the caller receives it.
        dismissProgress();
        setResult(Activity.RESULT_OK, getAuthorizationIntentData());
        finish();
    }

    @Override
    public void onAccountRegistered(SignupConfirmDelegate.RegistrationResult result, AccountData accountData, String serverErrorCode, RegFlowAnalytics regFlowAnalytics) {
        // The register-account trace is started before the superclass handles the result, so that
        // handling falls inside the trace.
        PerformanceMonitor.fromContext(getApplicationContext()).getRegisterAccountTrace().start();
        super.onAccountRegistered(result, accountData, serverErrorCode, regFlowAnalytics);
    }

    @Override
    public boolean showSnackbar(SnackbarParams params) {
        // Returns true for every params value once it has been handed to the updater.
        snackbarUpdater.show(params);
        return true;
    }
}
