/*
 * Account chooser whose profile list follows a fixed list of accounts.
 */
package ru.pelraro.ui.fragments.adapter;

import android.accounts.Account;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.settings.ChooseAccountActivity;

public class FilteredAccountChooserAdapter extends AccountChooserAdapter {

    private ArrayList<Account> accounts = new ArrayList<Account>();

    public FilteredAccountChooserAdapter(Context context, ArrayList<Account> accounts){
        super(context, ChooseAccountActivity.VisibilityController.ALL, null, null);
        this.accounts = accounts;
    }

    /**
     * Keeps only profiles whose login equals an account name, ordered as the accounts are; for
     * duplicate logins the last profile wins. With accounts [b, a] and profiles [a, c] the result
     * is [a].
     */
    @Override
    protected List<MailboxProfile> filterProfiles(List<MailboxProfile> profiles) {
        Map<String, MailboxProfile> profilesMap = new HashMap<String, MailboxProfile>();
        for (MailboxProfile profile : profiles) {
            profilesMap.put(profile.getLogin(), profile);
        }

        final ArrayList<MailboxProfile> sorted = new ArrayList<MailboxProfile>(accounts.size());
        for (Account account : accounts) {
            MailboxProfile rightProfile = profilesMap.get(account.name);
            if (rightProfile != null) {
                sorted.add(rightProfile);
            }
        }
        return sorted;
    }

}
