/*
 * Eagerly builds a MailAppPromoManager from the application and registers it under the
 * PromoManager interface. create delegates to createPromoManager, and the step runs after
 * SetUpDataManager in SetUpFactory's list.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.promo.MailAppPromoManager;
import ru.pelraro.logic.promo.PromoManager;

/**
 * Registers a MailAppPromoManager under PromoManager.
 */
class SetUpPromoManager extends SetUpService<PromoManager> {

    protected SetUpPromoManager() {
        super(PromoManager.class);
    }

    public PromoManager createPromoManager(MailApplication application) {
        return new MailAppPromoManager(application);
    }

    @Override
    public PromoManager create(MailApplication application) {
        return createPromoManager(application);
    }
}
