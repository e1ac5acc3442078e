/*
 * Supplies the SMS variant of a share chooser. A nested loader reads phone rows from the device
 * contacts provider, keeps those whose number fits a phone-like pattern, and returns them as
 * contacts in name order. The fragment hands this loader to the base chooser, wraps the chosen
 * contacts in an SMS share command, and supplies the screen label and error text. It also logs
 * view and send analytics events tagged with Type Sms unless the activity is a DummyContext.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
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
import java.util.regex.Pattern;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.server.ShareSmsCommand;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RegShareSmsChooserFragment", logLevel = Level.D)
public class RegShareSmsChooserFragment extends RegShareChooserFragment {

    protected static class SmsContactsLoader extends ContactsLoader {

        // Optional leading plus followed by digits, dots, spaces, brackets or dashes
        private final Pattern phonePattern = Pattern.compile("^\\+?[0-9. ()-]+?");

        public SmsContactsLoader(Context context) {
            super(context);
        }

        /**
         * Null or empty input returns false. matches() requires the whole string to fit, so the
         * lazy quantifier still has to consume every character: "+1 (555) 010-2000" passes, while
         * "12a" fails on the letter.
         */
        boolean isPhoneNumber(String value) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            return phonePattern.matcher(value).matches();
        }

        @Override
        protected Collection<Contact> readContacts(Cursor cursor) {
            final Set<Contact> result = new LinkedHashSet<>();
            // Each row whose number passes isPhoneNumber becomes one Contact. The column lookups
            // depend on the names listed in getProjection.
            while (cursor.moveToNext()) {
                final String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                if (isPhoneNumber(phone)) {
                    Contact contact = new Contact();
                    contact.setId(cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID)));
                    String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    // A missing display name is stored as an empty string, so setDisplayName never
                    // receives null.
                    if (name == null) {
                        name = "";
                    }
                    contact.setDisplayName(name);
                    contact.setConnectData(phone);
                    result.add(contact);
                }
            }
            // The set keeps insertion order, which is the provider's sort order. Whether equal
            // rows collapse depends on Contact's equality.
            return result;
        }

        @Override
        protected String[] getProjection() {
            return new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        }

        @Override
        protected Uri getContentUri() {
            return Phone.CONTENT_URI;
        }

        @Override
        protected String getSelection() {
            // The provider already drops null, empty and "-" numbers, and readContacts still
            // applies the pattern to what remains.
            return Phone.NUMBER + " IS NOT NULL AND " + Phone.NUMBER + " != '' AND "
                    + Phone.NUMBER + " != '-' ";
        }

        @Override
        protected String getSortOrder() {
            // Sorts ascending by display name, ignoring case.
            return Phone.DISPLAY_NAME + " COLLATE NOCASE ASC";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Analytics
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Type", "Sms");
        // The cast to Object lets this check compile whatever DummyContext's type relation to
        // FragmentActivity is. For a DummyContext activity, no event is logged.
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("Social_Links_View", params);
        }
        return v;
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
        return new SmsContactsLoader(getActivity());
    }

    @Override
    protected Command createSendCommand(List<Contact> selectedContacts) {
        // The command receives the application context rather than the activity, together with the
        // mailbox context, the selection and the message type.
        return new ShareSmsCommand(getActivity().getApplicationContext(),
                new ShareSmsCommand.Params(getMailboxContext(), selectedContacts, getMessageType()));
    }

    @Override
    protected String getLabel() {
        // An intent extra, keyed by a string resource, overrides the label. Without it, the
        // default label is formatted with the main_domain string.
        String label = getActivity().getIntent().getStringExtra(getString(R.string.extra_sms_fragment_label_key));
        if (label == null) {
            return getString(R.string.reg_share_chooser_sms_label, getString(R.string.main_domain));
        } else {
            return label;
        }
    }

    @Analytics
    @Override
    protected void sendSelected() {
        // The base send runs first, and the Send action event is logged after it.
        super.sendSelected();
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Type", "Sms");
        params.put("Action", "Send");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.from(activity).logEvent("Social_Links_Action", params);
        }
    }

    @Override
    protected int getErrorMessageRes() {
        return R.string.reg_share_sms_error;
    }
}
