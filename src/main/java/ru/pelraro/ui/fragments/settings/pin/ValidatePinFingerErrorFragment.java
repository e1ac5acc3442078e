/*
 * Error-state PIN check that also accepts a fingerprint. It keeps the attempt counting of
 * ValidatePinErrorFragment and hands fingerprint work to a FingerprintImpl. That object gets this
 * fragment as its listener while attached, the button view after view creation, and an auth
 * request on each resume, and it stops listening on pause. A fingerprint success finishes like a
 * correct PIN. A failure reports the error, shows a snackbar and logs an analytics event without
 * raising the attempt count. A lockout is left to FingerprintImpl.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;

@LogConfig(logLevel = Level.D, logTag = "ValidatePinFingerErrorFragment")
public class ValidatePinFingerErrorFragment extends ValidatePinErrorFragment implements FingerprintAuthListener {

    private FingerprintImpl fingerprintImpl = new FingerprintImpl();

    public static PinFragmentBase newFingerprintInstance(int enterCount) {
        PinFragmentBase fragment = new ValidatePinFingerErrorFragment();
        Bundle args = new Bundle();
        // Must equal the private PIN_ENTER_COUNT key in the parent; if it differs, getInt there
        // falls back to 0.
        args.putInt("extra_enter_count", enterCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to FingerprintImpl; super is not called.
        fingerprintImpl.onPermissionResult(getActivity(), RequestCode.from(requestCode), permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View fingerButton = view.findViewById(R.id.fingerprint_button);
        fingerprintImpl.setView(fingerButton);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cleared again in onDetach, so callbacks reach this fragment only while it is attached.
        fingerprintImpl.setListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fingerprintImpl.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopListening in onPause, so the sensor is listened to only while the
        // fragment is resumed.
        fingerprintImpl.requestFingerprintAuth(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintImpl.stopListening();
    }

    @Override
    public void onAuthSucceeded() {
        finishWithSuccess();
    }

    @Override
    @Analytics
    public void onAuthFailed() {
        ErrorReporter.getInstance(getContext()).report();

        fingerprintImpl.showSnackbar(getActivity(), getResources().getString(R.string.pin_fingerptint_auth_fail));
        Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Result", "Failed");
        // No analytics event is logged when the activity is a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("PinEnter_Action", params);
        }
    }

    @Override
    public void onLockedOut() {
        ErrorReporter.getInstance(getContext()).report();

        fingerprintImpl.handleTooManyAttempts(getActivity());
    }
}
