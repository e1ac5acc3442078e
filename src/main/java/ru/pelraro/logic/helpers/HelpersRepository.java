/*
 * Contract for reading helper records per mailbox context and type, applying update transactions
 * with an optional completion callback, loading helpers from the server, and registering per-type
 * listeners that hear about local updates and server loads.
 */
package ru.pelraro.logic.helpers;

import ru.pelraro.logic.content.MailboxContext;

public interface HelpersRepository {

    Helper getHelper(MailboxContext context, int type);

    void updateHelper(MailboxContext context, HelperUpdateTransaction transaction);

    void updateHelperWithCallback(MailboxContext context, HelperUpdateTransaction transaction, UpdateOperationListener listener);

    void loadHelpers(MailboxContext context);

    void addListener(int type, HelperUpdateListener listener);

    interface HelperUpdateListener {
        void onHelperUpdated(MailboxContext context, Helper helper);
        void onHelperLoaded(MailboxContext context, Helper helper);
    }

    interface UpdateOperationListener {
        void onUpdated();
        void onFailed();
    }

}
