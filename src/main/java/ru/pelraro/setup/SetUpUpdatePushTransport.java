/*
 * Asks the application to update its push transport during the background phase of setup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;

public class SetUpUpdatePushTransport extends SetUpAsync {
    @Override
    public void setUpInBackground(MailApplication application) {
        application.updatePushTransport();
    }
}
