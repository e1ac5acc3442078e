/*
 * Registers MyTargetAdsManager lazily by wrapping the application in a MyTargetAdsManagerImpl.
 * Because it is built on its first lookup, the data manager, registered much later in
 * SetUpFactory, only has to exist by then.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.mytarget.MyTargetAdsManager;
import ru.pelraro.logic.mytarget.MyTargetAdsManagerImpl;

/**
 * Lazy; the manager takes the data manager when it is built.
 */
class SetUpMyTargetAdsManager extends SetUpServiceLazy<MyTargetAdsManager> {

    protected SetUpMyTargetAdsManager() {
        super(MyTargetAdsManager.class);
    }

    public MyTargetAdsManager createMyTargetAdsManager(MailApplication application) {
        return new MyTargetAdsManagerImpl(application);
    }

    @Override
    public MyTargetAdsManager create(MailApplication application) {
        return createMyTargetAdsManager(application);
    }
}
