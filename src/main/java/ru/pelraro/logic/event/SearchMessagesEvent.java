/*
 * Defines the event that loads search results into a mail list. The constructor passes the
 * fragment, the search parameters and a message descriptor to ConcreteMailItemsEvent.
 * createUseCase then asks the DataManager for a search load use case built from those parameters.
 * On access it runs the base handling first and then notifies the receiver, if one is set.
 * SearchParams adds a local-result flag to the base container id and meta-thread flag, and
 * includes that flag in equality and hashing.
 */
package ru.pelraro.logic.event;

import androidx.annotation.NonNull;

import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.eventcache.descriptor.MessageDescriptor;
import ru.pelraro.logic.usecase.LoadItemsUseCase;
import ru.pelraro.ui.fragments.mailbox.AccessEventReceiver;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchMessagesEvent")
public class SearchMessagesEvent extends ConcreteMailItemsEvent<MailMessage, MailboxSearch> {

    private static final long serialVersionUID = 9079883165758072512L;

    public SearchMessagesEvent(HeadersAccessorFragment headersAccessorFragment, SearchParams params) {
        super(headersAccessorFragment, params, new MessageDescriptor());
    }

    @Override
    protected LoadItemsUseCase<MailboxSearch, MailItemsHolder<MailMessage>> createUseCase(AccessCallBackHolder dataAccess, DataManager dataManager) {
        // The cast to SearchParams holds because the only constructor accepts SearchParams. The
        // local-result flag exists only on that subclass, so it cannot be read from the base
        // Params type.
        return dataManager.createSearchLoadUseCase(dataAccess, getParams().getContainerId(), getParams().isMetaThreadAllowed(), ((SearchParams) getParams()).isWithLocalResult());
    }

    @Override
    protected void onAccess(@NonNull HeadersAccessorFragment fragment) {
        super.onAccess(fragment);
        // The receiver must implement AccessEventReceiver, or this cast throws ClassCastException.
        // A null receiver is skipped without error.
        AccessEventReceiver receiver = (AccessEventReceiver) getReceiver();
        if (receiver != null) {
            receiver.onAccessEvent();
        }
    }

    public static class SearchParams extends Params<MailboxSearch> {

        private static final long serialVersionUID = -520245430133840381L;
        private final boolean mWithLocalResult;

        public SearchParams(MailboxSearch containerId, boolean isMetaThreadAllowed, boolean withLocalResult) {
            super(containerId, isMetaThreadAllowed);
            mWithLocalResult = withLocalResult;
        }

        public boolean isWithLocalResult() {
            return mWithLocalResult;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SearchParams)) return false;
            if (!super.equals(o)) return false;
            SearchParams that = (SearchParams) o;
            // Two params with the same container and meta-thread flag but different local-result
            // flags are unequal.
            return mWithLocalResult == that.mWithLocalResult;
        }

        @Override
        public int hashCode() {
            // The base hash is combined with the flag, so objects that are equal under equals
            // always produce equal hashes.
            return Objects.hash(super.hashCode(), mWithLocalResult);
        }
    }
}
