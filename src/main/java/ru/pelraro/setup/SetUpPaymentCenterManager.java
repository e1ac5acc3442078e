/*
 * Eagerly builds a PaymentCenterManagerImpl from the application through
 * createPaymentCenterManager, to which create delegates. It runs in SetUpFactory's data manager
 * group, so the data manager and every service listed earlier are registered when it is built.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.paymentcenter.PaymentCenterManager;
import ru.pelraro.logic.paymentcenter.PaymentCenterManagerImpl;

/**
 * Registers a PaymentCenterManagerImpl under PaymentCenterManager.
 */
class SetUpPaymentCenterManager extends SetUpService<PaymentCenterManager> {

    protected SetUpPaymentCenterManager() {
        super(PaymentCenterManager.class);
    }

    public PaymentCenterManager createPaymentCenterManager(MailApplication application) {
        return new PaymentCenterManagerImpl(application);
    }

    @Override
    public PaymentCenterManager create(MailApplication application) {
        return createPaymentCenterManager(application);
    }
}
