/*
 * Fragment showing the mail list of one folder. newInstance stores the folder id in the arguments.
 * createEvent takes the EventFactory from the Locator and builds a common mail-list event for that
 * folder. applyItems hands loaded items to the mail adapter inside the endless adapter.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "ReadCommonMailsAccessorFragment", logLevel = Level.D)
public class ReadCommonMailsAccessorFragment extends ReadMailsAccessorFragment<MailListItem<?>, Long, List<MailListItem<?>>> {

    public static ReadCommonMailsAccessorFragment newInstance(long folderId) {
        ReadCommonMailsAccessorFragment fragment = new ReadCommonMailsAccessorFragment();
        Bundle args = new Bundle();
        // The "folder_id" key must match the one read in getFolderIdArgument.
        args.putLong("folder_id", folderId);
        fragment.setArguments(args);
        return fragment;
    }

    @NotNull
    @Override
    public BaseMailMessagesAdapter getAdapter() {
        return getEndlessAdapter().getMailAdapter();
    }

    @Override
    protected void applyItems(List<MailListItem<?>> items) {
        getAdapter().setMailMessages(items);
    }

    @Override
    protected MailItemsEvent<MailListItem<?>, Long, List<MailListItem<?>>> createEvent() {
        EventFactory eventFactory = Locator.from(getContext()).locate(EventFactory.class);
        return eventFactory.commonMailListEvent(this, getFolderIdArgument(), false);
    }

    private Long getFolderIdArgument() {
        // Bundle.getLong yields 0 when the key is absent. getArguments() is null unless arguments
        // were set, as newInstance does.
        return getArguments().getLong("folder_id");
    }
}
