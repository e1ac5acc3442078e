/*
 * Checks, as a command run through the IPC executor, whether the email address given as the
 * command parameter belongs to a system contact. onExecute delegates to executeCheck, which
 * returns a Result that tells missing contacts permission apart from a plain miss.
 */
package ru.pelraro.logic.addressbook;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.contact.SystemContactsProviderHelper;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class CheckEmailInAddressBook extends Command {
    private Context context;

    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return executeCheck(selector);
    }

    public CheckEmailInAddressBook(Context context, @NotNull String param) {
        super(param);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("IPC");
    }

    /**
     * Without READ_CONTACTS it returns denied with found false and reads no contacts. Otherwise it
     * compares each system contact's email with equals, case-sensitively, and returns found on the
     * first match. A null parameter never matches.
     */
    protected Result executeCheck(ExecutorSelector selector) {
        if (!hasContactsPermission()) {
            return new Result(true, false);
        }

        List<Contact> contacts = SystemContactsProviderHelper.getSystemContacts(context, true, false);
        for (Contact contact : contacts) {
            if (getParams() != null && getParams().equals(contact.getEmail())) {
                return new Result(false, true);
            }
        }
        return new Result(false, false);
    }

    protected boolean hasContactsPermission() {
        return Permission.READ_CONTACTS.isGranted(context);
    }

    /**
     * denied and found are never both true.
     */
    public static class Result {
        private final boolean denied;
        private final boolean found;

        public Result(boolean denied, boolean found) {
            this.denied = denied;
            this.found = found;
        }

        public boolean isDenied() {
            return denied;
        }

        public boolean isFound() {
            return found;
        }
    }
}
