/*
 * Hosts the fragment for creating or editing a mail filter. On first creation it takes the login
 * from the intent's account_name extra when that is non-empty, and otherwise from the current
 * profile. The intent action then picks the edit fragment for a given filter_id or the new-filter
 * fragment with the from_emails senders.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.EditFilterFragment;
import ru.pelraro.ui.fragments.mailbox.NewFilterFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "NewFilterActivity", logLevel = Level.D)
public class NewFilterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the one already added.
        if (savedInstanceState == null) {
            String login = getCommonDataManager().getMailboxContext().getProfile().getLogin();
            if (getIntent() != null) {
                String accountName = getIntent().getStringExtra("account_name");
                // An empty or missing account_name keeps the profile's login.
                if (!TextUtils.isEmpty(accountName)) {
                    login = accountName;
                }
                // An action that matches neither string adds no fragment, which leaves the
                // container empty.
                if (getIntent().getAction().equals(getString(R.string.action_edit_filter))) {
                    addFragment(R.id.fragment_container, EditFilterFragment.newInstance(getIntent().getStringExtra("filter_id"), login));
                } else if (getIntent().getAction().equals(getString(R.string.action_add_filter))) {
                    addFragment(R.id.fragment_container, NewFilterFragment.newInstance(login, getIntent().getStringArrayExtra("from_emails")));
                }
            }
        }
    }
}
