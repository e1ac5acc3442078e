/*
 * Eagerly registers a NielsenSdk implementation built with no arguments. create builds it
 * directly, with no separate factory method, and takes nothing from the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.NielsenSdk;
import ru.pelraro.util.NielsenSdkStandIn;

/**
 * Registers the NielsenSdk that the About screen asks for its opt-out link.
 */
class SetUpNielsenSdk extends SetUpService<NielsenSdk> {

    protected SetUpNielsenSdk() {
        super(NielsenSdk.class);
    }

    @Override
    public NielsenSdk create(MailApplication application) {
        return new NielsenSdkStandIn();
    }
}
