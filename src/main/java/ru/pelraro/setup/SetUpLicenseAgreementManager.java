/*
 * Eagerly builds a LicenseAgreementManager from the application and registers it under its own
 * class. It is listed before SetUpApplicationEventAnalytics in SetUpFactory, so that step finds it
 * when it asks.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.LicenseAgreementManager;

/**
 * Registers the LicenseAgreementManager, which SetUpApplicationEventAnalytics asks before it
 * starts the analytics.
 */
class SetUpLicenseAgreementManager extends SetUpService<LicenseAgreementManager> {

    protected SetUpLicenseAgreementManager() {
        super(LicenseAgreementManager.class);
    }

    public LicenseAgreementManager createLicenseAgreementManager(MailApplication application) {
        return new LicenseAgreementManager(application);
    }

    @Override
    public LicenseAgreementManager create(MailApplication application) {
        return createLicenseAgreementManager(application);
    }
}
