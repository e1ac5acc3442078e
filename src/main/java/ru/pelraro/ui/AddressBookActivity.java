/*
 * Lets the user pick a contact, or the email-to-myself entry, and returns the choice to the caller
 * as RESULT_OK extras keyed by "user_action". The address book fragment is added only on a fresh
 * start. Snackbar requests are shown through a SnackbarUpdater bound to the coordinator layout.
 * Analytics events are logged when the screen is viewed and when email-to-myself is clicked.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AddressBookActivity")
public class AddressBookActivity extends BaseMailActivity implements AddressbookFragmentListener, SnackbarHolder {

    private SnackbarUpdater snackbarUpdater;

    @Analytics
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addressbook);

        // Created before the fragment is added, so snackbar requests from the fragment have an
        // updater to use.
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());

        // After recreation the fragment manager restores the fragment, so it is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, createAddressBookFragment());
        }
        Map<String, String> params = new LinkedHashMap<>();
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("Contacts_View", params);
        }
    }

    protected AddressBookFragment createAddressBookFragment() {
        Intent intent = getIntent();
        // The "include_email_to_myself" extra is set by createEmailToMyselfIntent; a null intent
        // or a missing extra gives the normal list.
        if (intent != null && intent.getBooleanExtra("include_email_to_myself", false)) {
            return AddressBookFragment.newInstanceIncludingSelf();
        } else {
            return AddressBookFragment.newInstance();
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AddressBookActivity.class);
    }

    public static Intent createEmailToMyselfIntent(Context context) {
        Intent intent = new Intent(context, AddressBookActivity.class);
        intent.putExtra("include_email_to_myself", true);
        return intent;
    }

    @Override
    public void onContactChosen(final Contact contact) {
        Intent intent = new Intent();
        // Returns "contact_chosen" with the contact's email and display name, then closes the
        // screen.
        intent.putExtra("user_action", "contact_chosen");
        intent.putExtra("contact_email", contact.getEmail());
        intent.putExtra("contact_display_name", contact.getDisplayName());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Analytics
    @Override
    public void onEmailToMyselfClicked() {
        Intent intent = new Intent();
        // Only the action is returned; the analytics below still run because finish does not end
        // this method.
        intent.putExtra("user_action", "mail_to_myself_clicked");
        setResult(RESULT_OK, intent);
        finish();
        Map<String, String> params = new LinkedHashMap<>();
        // The suggestions config is logged through its toString form.
        params.put("configuration", String.valueOf(getEmailToMyselfConfiguration()));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("EmailToMyselfAddressBookClicked_Action", params);
        }
    }

    @Keep
    private String getEmailToMyselfConfiguration() {
        return ConfigurationRepository.getInstance(getContext()).getConfiguration().getEmailToMyselfSuggestionsConfig().toString();
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // Closes without calling setResult, so the caller gets the default cancelled result.
        finish();
    }

    @Override
    public boolean showSnackbar(SnackbarParams snackbarBundle) {
        // Always reports the snackbar as handled.
        snackbarUpdater.show(snackbarBundle);
        return true;
    }
}
