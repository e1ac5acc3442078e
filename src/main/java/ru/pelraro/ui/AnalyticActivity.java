package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InvalidClassException;

import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.analytics.AnalyticsManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base activity that guards against unreadable intent extras and ties analytics to the start/stop
 * lifecycle.
 */
@LogConfig(logLevel = Level.V, logTag = "AnalyticActivity")
public abstract class AnalyticActivity extends AppCompatActivity {

    private static final Log log = Log.getLog(AnalyticActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate()");

        final Intent intent = getIntent();
        checkIntentExtras(intent);
    }

    /**
     * Reads the extras of the intent to catch a failure while unparcelling them.<br/>
     * If the failure is caused by an InvalidClassException, the intent is replaced with a copy
     * in which extras are not defined at all.
     */
    protected void checkIntentExtras(Intent intent) {
        //try to evaluate extras in intent.
        try {
            // Calling keySet forces the extras to be unparcelled, so a failure surfaces here
            // instead of later.
            if (intent.getExtras() != null) {
                intent.getExtras().keySet();
            }
        } catch (RuntimeException re) {
            // Only an InvalidClassException cause is absorbed; any other runtime failure is
            // rethrown.
            if (re.getCause() instanceof InvalidClassException) {
                //exception case : get rid of corrupted extras
                setIntent(copyIntentWithoutExtras(intent));
            } else {
                throw re;
            }
        }
    }

    /**
     * The copy keeps only action, flags and categories; data, type, component and extras are
     * dropped.
     */
    private Intent copyIntentWithoutExtras(Intent oldIntent) {
        Intent newIntent = new Intent();
        newIntent.setAction(oldIntent.getAction());
        newIntent.setFlags(oldIntent.getFlags());
        if (oldIntent.getCategories() != null) {
            for (String category : oldIntent.getCategories()) {
                newIntent.addCategory(category);
            }
        }
        return newIntent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.startAnalytics(this);
    }

    @Override
    protected void onStop() {
        AnalyticsManager.stopAnalytics(this);
        super.onStop();
    }

    public void applyRequestedOrientation() {
        setRequestedOrientation(BaseSettingsActivity.getScreenOrientation(this));
    }

    /**
     * Final so that subclasses handle results through onRequestResult with a typed RequestCode.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    /**
     * Starts activity, that is expected to send result
     *
     * @param intent the intent to start
     * @param code   the request code to start the activity with
     */
    public void startActivityForCode(Intent intent, RequestCode code) {
        startActivityForResult(intent, code.id());
    }

    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
    }
}
