/*
 * Abstract access fragment that lists loaded contacts, tracks which are picked, and shares them
 * through an access event. The contacts come from a loader started in onActivityCreated via the
 * subclass's onCreateLoader. Each tap toggles one contact, select all toggles them all, and every
 * change re-evaluates whether send is enabled. Sending shows progress, disables send and posts a
 * ShareEvent. Its listener later calls onShareCompleted or onShareFailed, which either finish the
 * activity or restore the screen.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.ui.fragments.adapter.RegShareChooserAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;

/**
 * Screen on which the user picks contacts to tell about the app (or about the new mailbox): the
 * contacts the subclass's loader finds are listed, all of them picked at first; the send button
 * hands the picked ones to the subclass's share command. A successful share closes the screen, a
 * failed one shows the subclass's error.
 */
@LogConfig(logLevel = Level.D, logTag = "RegShareChooserFragment")
public abstract class RegShareChooserFragment extends AbstractAccessFragment
        implements LoaderManager.LoaderCallbacks<List<Contact>> {

    private static final Log LOG = Log.getLog(RegShareChooserFragment.class);
    /**
     * The fragment runs a single loader, so a fixed id is enough. initLoader reconnects to an
     * existing loader with this id after recreation.
     */
    private static final int CONTACTS_LOADER_ID = 0;

    /**
     * Set in onCreateView. Before that they are null, which updateSendButton and
     * setProgressVisible check for.
     */
    private RegShareChooserAdapter adapter;
    private View sendButton;
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reg_share_chooser_fragment, container, false);
        ((TextView) view.findViewById(R.id.label)).setText(getLabel());
        adapter = new RegShareChooserAdapter(getActivity());
        ListView listView = view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The selection flag lives on the Contact itself, so the adapter has to be told to
                // redraw the rows.
                Contact contact = adapter.getContact(position);
                contact.setSelected(!contact.isSelected());
                adapter.notifyDataSetChanged();
                // Re-evaluated after every toggle. Unpicking the last picked contact, for example,
                // disables send.
                updateSendButton();
            }
        });
        view.findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter changes the selection of all contacts, and send is re-evaluated
                // afterwards.
                adapter.toggleSelectAll();
                updateSendButton();
            }
        });
        sendButton = view.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelected();
            }
        });
        progressView = view.findViewById(R.id.progress);
        // Sets the send button's initial state before any contacts have arrived.
        updateSendButton();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the contacts loader or reconnects to it. Results arrive in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(CONTACTS_LOADER_ID, null, this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Contact>> loader, List<Contact> contacts) {
        // Once contacts arrive the progress is hidden, and send follows whatever the adapter has
        // picked.
        adapter.setContacts(contacts);
        setProgressVisible(false);
        updateSendButton();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Contact>> loader) {
        // The loader's data is going away, so the adapter drops its contacts and send is
        // re-evaluated.
        adapter.clearContacts();
        updateSendButton();
    }

    /**
     * Shares with the picked contacts; nothing happens while none is picked.
     */
    protected void sendSelected() {
        List<Contact> selected = adapter.getSelectedContacts();
        // With nothing picked, the method returns before any progress or event.
        if (selected.isEmpty()) {
            return;
        }
        setProgressVisible(true);
        // Send stays disabled while the share runs, so another tap cannot post a second event.
        // onShareFailed re-enables it.
        sendButton.setEnabled(false);
        // The picked contacts are copied into a new ArrayList, so the event keeps its own list
        // apart from the adapter's.
        getAccessorComponent().postEvent(new ShareEvent(this, new ArrayList<>(selected)));
    }

    private void updateSendButton() {
        if (sendButton != null && adapter != null) {
            // Enabled exactly when at least one contact is picked.
            sendButton.setEnabled(!adapter.getSelectedContacts().isEmpty());
        }
    }

    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called by the share listener. It ends the hosting activity with RESULT_OK, and does nothing
     * if there is no activity.
     */
    void onShareCompleted() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Restores the screen after a cancelled share. It hides progress, sets send by the picked set,
     * and reports the subclass's error message.
     */
    void onShareFailed() {
        setProgressVisible(false);
        updateSendButton();
        ErrorReporter.getInstance(getContext()).createError().withMessage(getErrorMessageRes()).report();
    }

    protected MailboxContext getMailboxContext() {
        // Mailbox context of the shared data manager, used by the subclass's send command.
        return CommonDataManager.getInstance(getActivity()).getMailboxContext();
    }

    /**
     * The kind of message to send, as the screen that opened this one asked.
     */
    protected String getMessageType() {
        // Reads the msg_type extra of the activity's intent, which is null if the extra is absent.
        return getActivity().getIntent().getStringExtra("msg_type");
    }

    /**
     * Builds the command for the picked contacts. ShareEvent calls it at access time, not when
     * send is tapped.
     */
    protected abstract Command createSendCommand(List<Contact> selectedContacts);

    protected abstract String getLabel();

    @StringRes
    protected abstract int getErrorMessageRes();

    /**
     * Serializable access event that carries the picked contacts. It reaches the fragment through
     * FragmentAccessEvent's owner, and getCallHandler is handed the fragment that results go to.
     */
    private static class ShareEvent extends FragmentAccessEvent<RegShareChooserFragment, DataManager.ShareAppListener> {

        private static final long serialVersionUID = 3325806934158613201L;

        private final ArrayList<Contact> contacts;

        ShareEvent(RegShareChooserFragment owner, ArrayList<Contact> contacts) {
            super(owner);
            this.contacts = contacts;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Both lookups may throw the AccessibilityException that access declares, and the
            // command is built only after the owner is found.
            Command command = getOwnerOrThrow().createSendCommand(contacts);
            getDataManagerOrThrow().runShareCommand(holder, command, this);
        }

        @NonNull
        @Override
        protected DataManager.ShareAppListener getCallHandler(@NonNull final RegShareChooserFragment fragment) {
            // A cancelled share is handled as a failure: the screen is restored and the error is
            // reported.
            return new DataManager.ShareAppListener() {
                @Override
                public void onShareCancelled() {
                    LOG.d("Share failed");
                    fragment.onShareFailed();
                }

                @Override
                public void onShareCompleted() {
                    fragment.onShareCompleted();
                }
            };
        }
    }
}
