/*
 * Registration screen that sends a Registration_View analytics event with Action Open and the
 * caller's source when it is created, and one with Action Leave when back navigation actually
 * closes it.
 */
package ru.pelraro.registration;

import android.os.Bundle;

import androidx.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.Authenticator.R;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.BaseToolbarActivity;

public class RegistrationActivity extends BaseToolbarActivity {

    public static final String EXTRA_REG_FROM = "extra_registration_from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event is logged before the layout is set, so it is sent even if setting the content
        // view fails.
        logRegView();
        setContentView(getLayoutRes());
        initActionBar();
    }

    @Analytics
    private void logRegView() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Open"));
        // A missing extra gives null, which String.valueOf turns into the text "null".
        params.put("From", String.valueOf(getExtraFrom()));
        // No event is sent when this instance is a DummyContext.
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Registration_View", params);
        }
    }

    @Keep
    private String getExtraFrom() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_REG_FROM)) {
            return extras.getString(EXTRA_REG_FROM);
        }
        return null;
    }

    protected int getLayoutRes() {
        return R.layout.u;
    }

    @Override
    protected void onToolbarBackClicked() {
        super.onToolbarBackClicked();
        // The superclass's back handling may not close the screen, so Leave is logged only when
        // the activity is finishing.
        if (isFinishing()) {
            logLeavingRegistration();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFinishing()) {
            logLeavingRegistration();
        }
    }

    @Analytics
    private void logLeavingRegistration() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Leave"));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Registration_View", params);
        }
    }
}
