/*
 * Hosts the contact-info fragment full screen. The fragment gets the contact passed as a
 * Serializable "contactInfo" extra in the launching intent.
 */
package ru.pelraro.ui.contact_info;

import android.os.Bundle;

import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.ContactInfoFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ContactActivity", logLevel = Level.D)
public class ContactActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(android.R.id.content, ContactInfoFragment.newInstance((ContactInfoFragment.ContactInfo) getIntent().getSerializableExtra("contactInfo")));
        }
    }
}
