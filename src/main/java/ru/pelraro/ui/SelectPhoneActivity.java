/*
 * Address book screen that returns a chosen contact's phone as its result.
 */
package ru.pelraro.ui;

import android.content.Intent;

import java.io.Serializable;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.ui.fragments.mailbox.SelectPhoneFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SelectPhoneActivity", logLevel = Level.D)
public class SelectPhoneActivity extends AddressBookActivity {

    @Override
    protected AddressBookFragment createAddressBookFragment() {
        return SelectPhoneFragment.newInstance();
    }

    @Override
    public void onContactChosen(Contact contact) {
        Intent intent = new Intent();
        // The phone sent back is the first one that the contact's phone collection iterator
        // yields, cast to Serializable to fit the extra.
        intent.putExtra("extra_phone", (Serializable) contact.getPhones().iterator().next());
        setResult(RESULT_OK, intent);
        finish();
    }
}
