/*
 * Mail variant of the share chooser. Its loader reads the address book's mail rows and keeps only
 * those whose address passes the mail address validator. The send command is a ShareEmailCommand
 * built from the mailbox context, the picked contacts and the requested message type. It also logs
 * view and send analytics with Type Email, skipping them when the activity is a DummyContext.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.my.mail.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.ShareEmailCommand;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * The mail variant of the share chooser: lists the address book contacts that have a mail address
 * and has the server mail the picked ones.
 */
@LogConfig(logTag = "RegShareEmailChooserFragment", logLevel = Level.D)
public class RegShareEmailChooserFragment extends RegShareChooserFragment {

    /**
     * Loader over the Email data rows of the address book. There is one row per mail address, so a
     * person with two addresses yields two contacts.
     */
    protected static class EmailContactsLoader extends ContactsLoader {

        public EmailContactsLoader(Context context) {
            super(context);
        }

        @Override
        protected Collection<Contact> readContacts(Cursor cursor) {
            // A LinkedHashSet keeps the cursor's name order and drops contacts equal to one
            // already added.
            final Set<Contact> result = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                // The query already excludes null and empty addresses. Rows whose address fails
                // validation are skipped here.
                final String address = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
                if (Authenticator.MailAddressValidator.isValid(address)) {
                    Contact contact = new Contact();
                    // Column indexes are looked up on every row. All three columns are in the
                    // projection.
                    contact.setId(cursor.getLong(cursor.getColumnIndex(Email.CONTACT_ID)));
                    String name = cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME));
                    // A contact without a display name gets an empty name instead of null.
                    if (name == null) {
                        name = "";
                    }
                    contact.setDisplayName(name);
                    // Stored trimmed, so spaces around the address in the address book do not end
                    // up in the contact.
                    contact.setConnectData(address.trim());
                    result.add(contact);
                }
            }
            return result;
        }

        @Override
        protected String[] getProjection() {
            return new String[]{Email.CONTACT_ID, Email.DISPLAY_NAME, Email.ADDRESS};
        }

        @Override
        protected Uri getContentUri() {
            return Email.CONTENT_URI;
        }

        @Override
        protected String getSelection() {
            // Excludes null and empty addresses in the query itself, with literal values and no
            // selection args.
            return Email.ADDRESS + " IS NOT NULL AND " + Email.ADDRESS + " != '' ";
        }

        @Override
        protected String getSortOrder() {
            // Case-insensitive ascending name order, such as alice, Bob, carol, rather than all
            // uppercase names first.
            return Email.DISPLAY_NAME + " COLLATE NOCASE ASC";
        }
    }

    @Override
    @Analytics
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first, so the analytics below run only after it exists.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Type", "Email");
        // Casting to Object lets instanceof compile between unrelated class types. An activity
        // that is a DummyContext logs nothing.
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("Social_Links_View", params);
        }
        return v;
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        // Every loader request gets a new email loader tied to the activity.
        return new EmailContactsLoader(getActivity());
    }

    @Override
    protected Command createSendCommand(List<Contact> selectedContacts) {
        // Built with the application context, so the command holds no reference to the activity.
        return new ShareEmailCommand(getActivity().getApplicationContext(),
                new ShareEmailCommand.Params(getMailboxContext(), selectedContacts, getMessageType()));
    }

    @Override
    protected String getLabel() {
        // A label passed in the launching intent takes priority over the default label.
        String label = getActivity().getIntent().getStringExtra(getString(R.string.extra_email_fragment_label_key));
        // With no label extra, the default label is formatted with the main domain string.
        if (label == null) {
            return getString(R.string.reg_share_chooser_email_label, getString(R.string.main_domain));
        } else {
            return label;
        }
    }

    @Analytics
    @Override
    protected void sendSelected() {
        // The send analytics are logged after super.sendSelected returns, even when super returned
        // early because nothing was picked.
        super.sendSelected();
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Type", "Email");
        params.put("Action", "Send");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("Social_Links_Action", params);
        }
    }

    @Override
    protected int getErrorMessageRes() {
        // onShareFailed reports this message through the error reporter.
        return R.string.reg_share_email_error;
    }
}
