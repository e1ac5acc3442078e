/*
 * Sets the shrink alarm receiver on the application, then, during background setup, enables the
 * shrink scheduler when the preference is on.
 */
package ru.pelraro.setup;

import android.preference.PreferenceManager;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.shrink.service.ShrinkAlarmReceiver;

class SetUpShrinkReceiver extends SetUpAsync {
    @Override
    public void register(MailApplication application) {
        application.setShrinkAlarmReceiver(new ShrinkAlarmReceiver());
        super.register(application);
    }

    @Override
    public void setUpInBackground(MailApplication application) {
        if (isShrinkAlarmEnabled(application)) {
            application.enableShrinkScheduler();
        }
    }

    private boolean isShrinkAlarmEnabled(MailApplication application) {
        // If db_shrink_alarm was never stored, the db_shrink_alarm_enabled resource boolean
        // supplies the default.
        return PreferenceManager.getDefaultSharedPreferences(application).getBoolean("db_shrink_alarm", application.getResources().getBoolean(R.bool.db_shrink_alarm_enabled));
    }
}
