/*
 * Answers whether the license agreement has been accepted and is still valid, and passes
 * acceptance on to registered listeners. It uses the configuration's expiration date as the
 * acceptance date and compares it with the privacy policy date from CommonDataManager. Each query
 * reads the configuration again, so results follow the configuration currently stored.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.TimeUtils;

@LogConfig(logLevel = Level.D, logTag = "LicenseAgreementManager")
public class LicenseAgreementManager {

    private static final Log log = Log.getLog(LicenseAgreementManager.class);

    private final CopyOnWriteArrayList<LicenseAgreementListener> listeners = new CopyOnWriteArrayList<>();
    private final Context context;

    public LicenseAgreementManager(Context context) {
        this.context = context;
    }

    public static LicenseAgreementManager getInstance(Context context) {
        return Locator.from(context).locate(LicenseAgreementManager.class);
    }

    public void addListener(LicenseAgreementListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LicenseAgreementListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called in registration order over a snapshot of the list, so they may
     * unregister while being notified.
     */
    public void notifyAccepted() {
        log.d("Notify listeners about accept license agreement");
        for (LicenseAgreementListener listener : listeners) {
            listener.onAccepted();
        }
    }

    public boolean isAgreementRequired() {
        final Date date = getAgreementDate();
        // True when no date is stored or when isAgreementValid rejects the date. A missing date
        // also fails isAgreementValid, so the result equals !isAgreementValid().
        return date == null || !isAgreementValid();
    }

    public boolean isAgreementAccepted() {
        final Date date = getAgreementDate();
        return date != null;
    }

    public boolean isAgreementValid() {
        final Date agreementDate = getAgreementDate();
        final Date lastPrivacyPolicyDate = CommonDataManager.getPrivacyPolicyDate(context);
        final Date currentDate = new Date();
        // Valid only when all of these hold, as judged by TimeUtils: a date exists, today is the
        // same day as that date or after it, and either no privacy policy date is known or that
        // date falls on a day before the agreement's day.
        return agreementDate != null
                && (TimeUtils.isSameDay(currentDate.getTime(), agreementDate.getTime())
                || TimeUtils.isAfterDay(currentDate.getTime(), agreementDate.getTime()))
                && (lastPrivacyPolicyDate == null || TimeUtils.isBeforeDay(lastPrivacyPolicyDate.getTime(),
                agreementDate.getTime()));
    }

    public Date getAgreementDate() {
        final ConfigurationRepository repository = ConfigurationRepository.getInstance(context);
        return repository.getConfiguration().getExpirationDate();
    }

    public interface LicenseAgreementListener {

        void onAccepted();
    }
}
