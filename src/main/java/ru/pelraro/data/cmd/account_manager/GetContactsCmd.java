/*
 * Loads contacts from the local database and also from the system contacts when READ_CONTACTS is
 * granted, merges the two without duplicates, sorts them and can cut the result to a limit.
 * getContacts drives the flow: queryContacts reads every stored row, then mergeContacts
 * de-duplicates through a HashSet, sorts with ContactsComparator and may log an analytics event,
 * and finally the limit is applied. Params holds the limit, the priority-sort flag and whether
 * hidden system contacts are included. The command runs on the "IPC" executor.
 */
package ru.pelraro.data.cmd.account_manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.ContactsProvider;
import ru.pelraro.data.contact.SystemContactsProviderHelper;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GetContactsCmd")
public class GetContactsCmd extends Command {

    private final Context context;
    private final static Log log = Log.getLog(GetContactsCmd.class);

    public GetContactsCmd(Context context, Params params) {
        super(params);
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.selectExecutor("IPC");
    }

    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return getContacts(selector);
    }

    protected List<Contact> getContacts(ExecutorSelector selector) {
        List<Contact> dbContacts = queryContacts();
        List<Contact> systemContacts = new ArrayList<>();
        // Without the permission the system list stays empty, so only database contacts are
        // returned.
        if (Permission.READ_CONTACTS.isGranted(context)) {
            systemContacts.addAll(SystemContactsProviderHelper.getSystemContacts(context, false, ((Params) getParams()).isIncludeHidden()));
        }
        List<Contact> contacts = mergeContacts(dbContacts,
                systemContacts);
        // A limit of zero or below means no limit. For example, a limit of 10 with 25 merged
        // contacts keeps the first 10, while a limit of 10 with 4 contacts keeps all 4.
        if (((Params) getParams()).getLimit() > 0 && contacts.size() > 0) {
            // subList returns a view backed by the merged list, not a separate copy.
            contacts = contacts.subList(0,
                    ((Params) getParams()).getLimit() < contacts.size() ? ((Params) getParams()).getLimit() : contacts.size());
        }
        return contacts;
    }

    /**
     * Returns an empty list when the DAO is null or the query throws. The SQLException is logged,
     * not passed on.
     */
    private List<Contact> queryContacts() {
        Dao dao = ContactsProvider.getDao(getContext(), Contact.class);
        List<Contact> contacts = new ArrayList<>();
        if (dao != null) {
            try
            {
                contacts = dao.queryForAll();
            }
            catch (SQLException e)
            {
                log.e("error retrieving contacts", e);
            }
        }
        return contacts;
    }

    @Analytics
    private List<Contact> mergeContacts(List<Contact> list1, @Analytics.Param List<Contact> list2) {
        // Duplicates collapse according to Contact's equals and hashCode. HashSet.addAll keeps an
        // element that is already present, so when a contact is in both lists the database copy
        // survives.
        Set<Contact> resultSet = new HashSet<>();
        resultSet.addAll(list1);
        resultSet.addAll(list2);
        ArrayList result = new ArrayList<>(resultSet);
        // Sorting has to come after the set step, because HashSet iteration has no order.
        Collections.sort(result, new ContactsComparator(((Params) getParams()).isSortByPriority()));
        resultSet.clear();
        Context context = getContext();
        Map<String, String> statisticParams = new LinkedHashMap<>();
        AddressBookFragment.ContactsEvaluator sysContactsEvaluator = new AddressBookFragment.ContactsEvaluator("50");
        // The "size" value comes from the system-contacts list only, formatted by the evaluator.
        statisticParams.put("size",  String.valueOf(sysContactsEvaluator.formatDuration(list2.size())));
        // The value returned by abort() decides whether the state event below is sent.
        boolean isSysContactsExpOn = sysContactsEvaluator.abort();
        // The state event is sent only while the experiment is off
        if (!(context instanceof DummyContext) && !isSysContactsExpOn) {
            AnalyticsLogger.getEventLogger(context).logEvent("Addr_Book_System_State", statisticParams);
        }

        return result;
    }

    public static class Params {

        private final int limit;
        private final boolean sortByPriority;
        private final boolean includeHidden;

        /**
         * Defaults are no limit, name order without priority, and hidden system contacts left out.
         */
        public Params() {
            this(0, false);
        }

        public Params(int limit, boolean sortByPriority) {
            this(limit, sortByPriority, false);
        }

        public Params(int limit, boolean sortByPriority, boolean includeHidden) {
            this.limit = limit;
            this.sortByPriority = sortByPriority;
            this.includeHidden = includeHidden;
        }

        public int getLimit() {
            return limit;
        }

        public boolean isIncludeHidden() {
            return includeHidden;
        }

        public boolean isSortByPriority() {
            return sortByPriority;
        }

        /**
         * Equality and hashCode cover all three fields, so Params built from the same values
         * compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (limit != params.limit) return false;
            if (sortByPriority != params.sortByPriority) return false;
            return includeHidden == params.includeHidden;

        }

        @Override
        public int hashCode() {
            int result = limit;
            result = 31 * result + (sortByPriority ? 1 : 0);
            result = 31 * result + (includeHidden ? 1 : 0);
            return result;
        }
    }

    /**
     * With priority sorting on, higher priority comes first. Ties and the plain mode then go by
     * last name, or display name when there is no last name, compared case-insensitively, and
     * after that by email.
     */
    private static class ContactsComparator implements Serializable, Comparator<Contact> {

        private static final long serialVersionUID = 1752426154794947812L;
        private final boolean mSortByPriority;

        public ContactsComparator(boolean sortByPriority) {
            mSortByPriority = sortByPriority;
        }

        @Override
        public int compare(Contact lhs, Contact rhs) {
            if (mSortByPriority && lhs.getPriority() != rhs.getPriority()) {
                // Because the result is rhs minus lhs, the larger priority sorts first. For
                // example, lhs 1 and rhs 5 give 4, which places rhs ahead.
                return rhs.getPriority() - lhs.getPriority();
            }
            // Sort by last name, or by display name where the last name is missing.
            String lhsName = lhs.getLastName() != null ? lhs.getLastName() : lhs.getDisplayName();
            String rhsName = rhs.getLastName() != null ? rhs.getLastName() : rhs.getDisplayName();
            int emailCompare = lhsName.compareToIgnoreCase(rhsName);
            if (emailCompare != 0) {
                return emailCompare;
            } else {
                // When either email is null the two contacts count as equal. Collections.sort is
                // stable, so such pairs keep the order they had coming out of the HashSet.
                if (lhs.getEmail() != null && rhs.getEmail() != null) {
                    return lhs.getEmail().compareToIgnoreCase(rhs.getEmail());
                }
                return 0;
            }
        }
    }

}
