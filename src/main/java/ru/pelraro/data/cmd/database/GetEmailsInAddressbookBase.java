/*
 * Works out which sender addresses from a set of stored messages are already known as contacts.
 * Subclasses supply loadEmails, which turns the ids in Params into a set of sender addresses.
 * execute checks those addresses against the app's own contact provider and passes only the
 * unmatched ones to the system contacts, which are consulted only when READ_CONTACTS is granted.
 * The union of both matches is returned as the response payload, and an IllegalStateException
 * raised during the lookup is returned inside the response instead of being thrown.
 */
package ru.pelraro.data.cmd.database;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.SystemContactsProviderHelper;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

public abstract class GetEmailsInAddressbookBase<T extends GetEmailsInAddressbookBase.Params> extends DatabaseCommandBase<T, MailMessage, Integer> {

    /**
     * Kept alongside the base context; used for the content resolver query and the system contact
     * match.
     */
    private Context context;

    public GetEmailsInAddressbookBase(Context context, T params) {
        super(context, MailMessage.class, params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    private Set<String> matchSystemContacts(Set<String> emails) {
        // Without READ_CONTACTS the system address book is skipped and contributes no matches.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return Collections.emptySet();
        }
        // Each matched Contact adds its email to a set, so duplicate addresses collapse into one
        // entry.
        List<Contact> contacts = SystemContactsProviderHelper.matchEmails(context, emails.toArray(new String[0]));
        Set<String> emailsFromSystemContacts = new HashSet<String>();
        for (Contact contact : contacts) {
            emailsFromSystemContacts.add(contact.getEmail());
        }
        return emailsFromSystemContacts;
    }

    /**
     * Builds one ? per address: for two emails the selection reads email IN ( ? ,?  ) once the
     * trailing comma is deleted. The addresses go in as selection arguments, never into the SQL
     * text.
     */
    protected Set<String> matchContactEmails(Set<String> emails) {
        StringBuilder builder = new StringBuilder();
        builder.append("email").append(" IN ").append("( ");
        Iterator<String> iterator = emails.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            builder.append("? ,");
        }
        builder.deleteCharAt(builder.length() - 1);
        builder.append(" )");
        // Queries the app's own Contact.CONTENT_URI provider, reading only the _id and email
        // columns.
        final Cursor cursor = context.getContentResolver().query(
                Contact.CONTENT_URI,
                new String[]{"_id", "email"},
                builder.toString(),
                emails.toArray(new String[0]),
                null);
        Set<String> foundEmailSet = new HashSet<String>();
        try {
            // Rows are walked from the first to past the last, collecting each email value; the
            // finally block closes the cursor even if reading throws.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                foundEmailSet.add(cursor.getString(cursor.getColumnIndex("email")));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return foundEmailSet;
    }

    /**
     * Returns the address of the first RFC 822 token in the From header, so a display name
     * followed by an address in angle brackets yields only the address. If parsing finds no token
     * the raw header is returned, and a null From gives null.
     */
    protected String extractSenderName(MailItem item) {
        if (item.getFrom() != null) {
            Rfc822Token[] tokenizer = Rfc822Tokenizer.parse(item.getFrom());
            if (tokenizer.length > 0) {
                return tokenizer[0].getAddress();
            }
        }
        return item.getFrom();
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        try {
            final String[] ids = getParams().getIds();
            final Set<String> emails = loadEmails(dao, ids);

            final Set<String> localContactEmails = matchContactEmails(emails);
            Set<String> foundEmails = new HashSet<String>(localContactEmails);
            // Addresses already found locally are removed from the set loadEmails built, so only
            // unmatched ones reach the system lookup, which is skipped entirely when none remain.
            emails.removeAll(localContactEmails);

            if (!emails.isEmpty()) {
                final Set<String> systemContactEmails = matchSystemContacts(emails);
                foundEmails.addAll(systemContactEmails);
            }
            return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(foundEmails);
        } catch (IllegalStateException e) {
            // An IllegalStateException is returned inside the response; a SQLException from
            // loadEmails still propagates to the caller.
            return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(e);
        }
    }

    /**
     * Must return a mutable set, since execute removes the locally matched addresses from it.
     */
    protected abstract Set<String> loadEmails(Dao<MailMessage, Integer> dao, String... ids) throws SQLException;


    /**
     * Holds the account plus message or thread ids; equals and hashCode compare the account and
     * the contents of the id array.
     */
    public static class Params {
        private final String account;

        private final String[] ids;

        public Params(String account, String... ids) {
            this.account = account;
            this.ids = ids;
        }

        public String getAccount() {
            return account;
        }

        public String[] getIds() {
            // Returns a copy, so callers who change the array cannot alter the stored ids.
            return Arrays.copyOf(ids, ids.length);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (account != null ? !account.equals(params.account) : params.account != null)
                return false;
            return Arrays.equals(ids, params.ids);
        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            // Arrays.hashCode agrees with the Arrays.equals used in equals, so params with equal
            // id contents hash alike.
            result = 31 * result + (ids != null ? Arrays.hashCode(ids) : 0);
            return result;
        }
    }


}
