/*
 * Binds the read-screen accessor to a single conversation thread. newInstance puts the thread id
 * into the arguments, and createEvent asks the EventFactory found through Locator for the message
 * list event of that thread.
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
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ReadThreadMailsAccessorFragment")
public class ReadThreadMailsAccessorFragment extends ReadConcreteMailsAccessorFragment<MailMessage, String> {

    public static ReadThreadMailsAccessorFragment newInstance(String threadId) {
        ReadThreadMailsAccessorFragment fragment = new ReadThreadMailsAccessorFragment();
        Bundle args = new Bundle();
        // Read back by getThreadId under the same key with getString. If no id is present,
        // getString returns null and that null is passed to the event factory.
        args.putSerializable("thread_id", threadId);
        fragment.setArguments(args);
        return fragment;
    }

    @NotNull
    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        // Unchecked cast, as in the folder variant: the endless adapter's mail adapter is assumed
        // to hold MailMessage items.
        return (BaseMailMessagesAdapter<MailMessage, ?>) getEndlessAdapter().getMailAdapter();
    }

    @Override
    protected MailItemsEvent<MailMessage, String, MailItemsHolder<MailMessage>> createEvent() {
        final EventFactory eventFactory = Locator.from(getContext()).locate(EventFactory.class);
        // Unlike the folder and search events, the thread event takes no boolean flag.
        return eventFactory.messageListInThreadEvent(this, getThreadId());
    }

    private String getThreadId() {
        return getArguments().getString("thread_id");
    }
}
