/*
 * Implements EventFactory by routing every request through the owner's accessor component. Each
 * method builds a params value, then hands createAndDispatch the owner, the event class, the
 * params and an EventCreator, and returns the event it yields. The creator only calls the event's
 * constructor with the owner and params it is given; when and whether it runs is up to
 * createAndDispatch.
 */
package ru.pelraro.logic.event;

import java.io.Serializable;

import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.EventCreator;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;

public class EventFactoryImpl implements EventFactory {

    @Override
    public MessageListEvent messageListEvent(HeadersAccessorFragment fragment, Long mailboxId, boolean allowMetaThreads) {
        // The params pair the mailbox id with the caller's meta-thread flag, and the creator
        // builds a MessageListEvent from exactly those params.
        return fragment.getAccessorComponent().createAndDispatch(fragment,
                MessageListEvent.class,
                new MailItemsEvent.Params<Long>(mailboxId, allowMetaThreads),
                new EventCreator<HeadersAccessorFragment, MailItemsEvent.Params<Long>, MessageListEvent>() {
            @Override
            public MessageListEvent create(HeadersAccessorFragment eventCreator, MailItemsEvent.Params<Long> params) {
                return new MessageListEvent(eventCreator, params);
            }
        });
    }

    @Override
    public MessageListInThreadEvent messageListInThreadEvent(HeadersAccessorFragment fragment, String threadId) {
        // The meta-thread flag is always false here, whatever else is going on; the thread id
        // string is the params id.
        return fragment.getAccessorComponent().createAndDispatch(fragment,
                MessageListInThreadEvent.class,
                new MailItemsEvent.Params<String>(threadId, false),
                new EventCreator<HeadersAccessorFragment, MailItemsEvent.Params<String>, MessageListInThreadEvent>() {
                    @Override
                    public MessageListInThreadEvent create(HeadersAccessorFragment eventCreator, MailItemsEvent.Params<String> params) {
                        return new MessageListInThreadEvent(eventCreator, params);
                    }
                });
    }

    @Override
    public ThreadRepresentationListEvent threadRepresentationListEvent(HeadersAccessorFragment fragment, Long mailboxId) {
        // The meta-thread flag is always true here, and callers have no way to change it.
        return fragment.getAccessorComponent().createAndDispatch(fragment,
                ThreadRepresentationListEvent.class,
                new MailItemsEvent.Params<Long>(mailboxId, true),
                new EventCreator<HeadersAccessorFragment, MailItemsEvent.Params<Long>, ThreadRepresentationListEvent>() {
                    @Override
                    public ThreadRepresentationListEvent create(HeadersAccessorFragment eventCreator, MailItemsEvent.Params<Long> params) {
                        return new ThreadRepresentationListEvent(eventCreator, params);
                    }
                });
    }

    @Override
    public CommonMailListEvent commonMailListEvent(HeadersAccessorFragment fragment, Long mailboxId, boolean allowMetaThreads) {
        // Same params shape as messageListEvent, but the creator builds a CommonMailListEvent,
        // which loads through the data manager's items-load use case.
        return fragment.getAccessorComponent().createAndDispatch(fragment,
                CommonMailListEvent.class,
                new MailItemsEvent.Params<Long>(mailboxId, allowMetaThreads),
                new EventCreator<HeadersAccessorFragment, MailItemsEvent.Params<Long>, CommonMailListEvent>() {
                    @Override
                    public CommonMailListEvent create(HeadersAccessorFragment eventCreator, MailItemsEvent.Params<Long> params) {
                        return new CommonMailListEvent(eventCreator, params);
                    }
                });
    }

    @Override
    public SearchMessagesEvent searchMessagesEvent(HeadersAccessorFragment fragment,
                                                   MailboxSearch search, boolean metaThreads) {
        // SearchParams receive the search, a fixed false as the second flag, and the caller's
        // metaThreads as the third argument.
        return fragment.getAccessorComponent().createAndDispatch(fragment,
                SearchMessagesEvent.class,
                new SearchMessagesEvent.SearchParams(search, false, metaThreads),
                new EventCreator<HeadersAccessorFragment, SearchMessagesEvent.SearchParams, SearchMessagesEvent>() {
                    @Override
                    public SearchMessagesEvent create(HeadersAccessorFragment eventCreator, SearchMessagesEvent.SearchParams searchParams) {
                        return new SearchMessagesEvent(eventCreator, searchParams);
                    }
                });
    }

    @Override
    public <T extends AbstractAccessFragmentCore & CalculateCounterEvent.Receiver> CalculateCounterEvent<T> calculateCounterEvent(final T core) {
        // This event needs no params, so null is passed and the creator ignores its Serializable
        // argument. Only the raw class literal is allowed here, so the typed result depends on an
        // unchecked conversion, and T is fixed by the core argument.
        return core.getAccessorComponent().createAndDispatch(core,
                CalculateCounterEvent.class, null,
                new EventCreator<T, Serializable, CalculateCounterEvent<T>>() {
                    @Override
                    public CalculateCounterEvent<T> create(T eventCreator, Serializable value) {
                        // The event is built from the owner alone, which must be both a fragment
                        // core and a Receiver.
                        return new CalculateCounterEvent<>(eventCreator);
                    }
                });
    }

    @Override
    public <T extends AbstractAccessDialogFragment & LoadRealFoldersEvent.Receiver> LoadRealFoldersEvent<T> loadRealFoldersEvent(final T fragment) {
        // Works like the counter event, with null params, but the owner is a dialog fragment
        // rather than a fragment core.
        return fragment.getAccessorComponent().createAndDispatch(fragment,
                LoadRealFoldersEvent.class, null,
                new EventCreator<T, Serializable, LoadRealFoldersEvent<T>>() {
                    @Override
                    public LoadRealFoldersEvent<T> create(T eventCreator, Serializable value) {
                        return new LoadRealFoldersEvent<>(eventCreator);
                    }
                });
    }

    @Override
    public <T extends AbstractAccessFragmentCore & LoadHeaderInfoEvent.Receiver> LoadHeaderInfoEvent<T> loadHeaderInfoEvent(final T core, final HeaderInfo headerInfo) {
        // The HeaderInfo itself serves as the params value and is passed unchanged to the event
        // constructor.
        return core.getAccessorComponent().createAndDispatch(core,
                LoadHeaderInfoEvent.class, headerInfo,
                new EventCreator<T, HeaderInfo, LoadHeaderInfoEvent<T>>() {
                    @Override
                    public LoadHeaderInfoEvent<T> create(T eventCreator, HeaderInfo value) {
                        return new LoadHeaderInfoEvent<>(eventCreator, value);
                    }
                });
    }

    @Override
    public <T extends AbstractAccessFragmentCore & LoadRepresentationEvent.Receiver> LoadRepresentationEvent<T> loadRepresentationEvent(final T core,
                                                                                                                                        final long threadId,
                                                                                                                                        final String folderId) {
        // The thread id and folder id are bundled into one LoadRepresentationEvent.Params, so they
        // reach the creator together as a single value.
        return core.getAccessorComponent().createAndDispatch(core,
                LoadRepresentationEvent.class, new LoadRepresentationEvent.Params(threadId, folderId),
                new EventCreator<T, LoadRepresentationEvent.Params, LoadRepresentationEvent<T>>() {
                    @Override
                    public LoadRepresentationEvent<T> create(T eventCreator, LoadRepresentationEvent.Params value) {
                        return new LoadRepresentationEvent<>(eventCreator, value);
                    }
                });
    }
}
