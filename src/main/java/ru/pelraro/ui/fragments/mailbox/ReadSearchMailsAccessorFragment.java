/*
 * Runs the read-screen accessor over search results instead of a folder. The MailboxSearch comes
 * from the newInstance arguments on first creation and from saved state after recreation. It is
 * saved again on every state save, so createEvent can always build a search-messages event from
 * it. Adapters are reached through a ReadSearchActivity host instead of the ReadActivity the base
 * class expects.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.event.MailItemsEventReceiver;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessRegularAdapter;
import ru.pelraro.ui.readmail.ReadSearchActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ReadSearchMailsAccessorFragment")
public class ReadSearchMailsAccessorFragment extends ReadConcreteMailsAccessorFragment implements AccessEventReceiver {

    private MailboxSearch mailboxSearch;

    /**
     * Both getSelf and getEventReceiver resolve to this same instance through getSearchFragment.
     */
    @Override
    public ReadMailsAccessorFragment getSelf() {
        return getSearchFragment();
    }

    @Override
    public MailItemsEventReceiver getEventReceiver() {
        return getSearchFragment();
    }

    public static ReadSearchMailsAccessorFragment newInstance(MailboxSearch mailboxSearch) {
        ReadSearchMailsAccessorFragment fragment = new ReadSearchMailsAccessorFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_mailbox_search", mailboxSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The search is assigned before super.onCreate, so it is already set for anything the
        // superclass does during creation.
        if (savedInstanceState == null) {
            mailboxSearch = (MailboxSearch) getArguments().getSerializable("extra_mailbox_search");
        } else {
            // After recreation the saved copy is used rather than the original arguments; the key
            // must match the one written in onSaveInstanceState.
            mailboxSearch = (MailboxSearch) savedInstanceState.getSerializable("state_mailbox_search");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state_mailbox_search", mailboxSearch);
    }

    @NotNull
    @Override
    public BaseMailMessagesAdapter<MailMessage, ?> getAdapter() {
        // Reaches the same mail adapter as getEndlessAdapter().getMailAdapter(), but goes through
        // the activity directly. The unchecked cast assumes MailMessage items.
        return (BaseMailMessagesAdapter<MailMessage, ?>) ((ReadSearchActivity) getActivity()).getAdapter().getRegularAdapter().getMailAdapter();
    }

    @NotNull
    @Override
    public EndlessRegularAdapter<BaseMailMessagesAdapter<?, ?>> getEndlessAdapter() {
        // Overrides the base version, which casts the host to ReadActivity. Here the host must be
        // a ReadSearchActivity or this cast throws.
        return ((ReadSearchActivity) getActivity()).getAdapter().getRegularAdapter();
    }

    @Override
    protected MailItemsEvent<MailMessage, MailboxSearch, MailItemsHolder<MailMessage>> createEvent() {
        final EventFactory eventFactory = Locator.from(getContext()).locate(EventFactory.class);
        return eventFactory.searchMessagesEvent(this, mailboxSearch, false);
    }

    @Override
    public void onAccessEvent() {
    }

    public ReadSearchMailsAccessorFragment getSearchFragment() {
        return this;
    }
}
