/*
 * Supplies the BonusManager service through SetUpService. The constructor names the service type,
 * create delegates to createBonusManager, which builds a BonusManagerImpl on the application, and
 * setUp keeps the inherited setup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.bonus.BonusManagerImpl;

public class SetUpBonusManager extends SetUpService {

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public BonusManager create(MailApplication application) {
        return createBonusManager(application);
    }

    protected SetUpBonusManager() {
        super(BonusManager.class);
    }

    public BonusManager createBonusManager(MailApplication application) {
        return new BonusManagerImpl(application);
    }
}
