/*
 * Binds the read-screen accessor to one folder. newInstance stores the folder id in the fragment
 * arguments. createEvent later reads that id and asks the EventFactory found through Locator for
 * the folder's message list event. The loaded message holders then reach the mail adapter inside
 * the endless adapter.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ReadRegularMailsAccessorFragment")
public class ReadRegularMailsAccessorFragment extends ReadConcreteMailsAccessorFragment<MailMessage, Long> {

    private static final Log LOG = Log.getLog(ReadRegularMailsAccessorFragment.class);

    public static ReadRegularMailsAccessorFragment newInstance(long id) {
        ReadRegularMailsAccessorFragment fragment = new ReadRegularMailsAccessorFragment();
        Bundle args = new Bundle();
        // The key must match the one read in getFolderId. If it is absent, Bundle.getLong returns
        // 0, so the event would be built for folder id 0.
        args.putLong("folder_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @NotNull
    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        // Unchecked cast: the endless adapter's mail adapter is assumed to hold MailMessage items,
        // and a mismatch would only surface when items are used.
        return (BaseMailMessagesAdapter<MailMessage, ?>) getEndlessAdapter().getMailAdapter();
    }

    @Override
    protected MailItemsEvent<MailMessage, Long, MailItemsHolder<MailMessage>> createEvent() {
        final EventFactory eventFactory = Locator.from(getContext()).locate(EventFactory.class);
        return eventFactory.messageListEvent(this, getFolderId(), false);
    }

    /**
     * The primitive long from the arguments is autoboxed to Long to match the fragment's id type
     * parameter.
     */
    private Long getFolderId() {
        return getArguments().getLong("folder_id");
    }
}
