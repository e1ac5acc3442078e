/*
 * Builds push-notification settings for an account from a parameter object, as a command run on
 * the executor registered under COMPUTATION. onExecute delegates to createSettings, which passes
 * every Params field, plus the context, to the MultiAccountSettings constructor; subclasses can
 * override createSettings to change that construction. Params is a holder with final fields whose
 * equality compares the folder only by its id.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.util.push.MultiAccountSettings;

public class CreateSubscribePushSettingsCmd extends Command<CreateSubscribePushSettingsCmd.Params, MultiAccountSettings> {
    private Context context;

    @Override
    protected MultiAccountSettings onExecute(ExecutorSelector selector) {
        return createSettings(selector);
    }

    public CreateSubscribePushSettingsCmd(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("COMPUTATION");
    }

    /**
     * The selector is not used here; the result is built entirely from the context and the current
     * params.
     */
    protected MultiAccountSettings createSettings(ExecutorSelector selector) {
        return new MultiAccountSettings(context, getParams().isEnabled(),
                getParams().getAccountName(), getParams().getProfiles(),
                getParams().getFilterAccessor(), getParams().getFolderName(), getParams().getFolderState());
    }

    /**
     * Inputs for one settings build, all set once in the constructor.
     */
    public static class Params {
        private final boolean enabled;
        private final String accountName;
        private final List<MailboxProfile> profiles;
        private final FilterAccessor filterAccessor;
        private final String folderName;
        private final FolderState folderState;

        public Params(boolean enabled, String accountName, List<MailboxProfile> profiles,
                      FilterAccessor filterAccessor, String folderName, FolderState folderState) {
            this.enabled = enabled;
            this.accountName = accountName;
            this.profiles = profiles;
            this.filterAccessor = filterAccessor;
            this.folderName = folderName;
            this.folderState = folderState;
        }

        public String getFolderName() {
            return folderName;
        }

        public FolderState getFolderState() {
            return folderState;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getAccountName() {
            return accountName;
        }

        public List<MailboxProfile> getProfiles() {
            return profiles;
        }

        public FilterAccessor getFilterAccessor() {
            return filterAccessor;
        }

        /**
         * FolderState is compared only through getFolderId, so params whose folder states differ
         * in other fields but share an id are equal; profiles compare as lists, element by element
         * in order. folderState must be non-null on both sides, as getFolderId is called on each.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            return Objects.equals(enabled, params.enabled) &&
                    Objects.equals(folderName, params.folderName) &&
                    Objects.equals(folderState.getFolderId(), params.folderState.getFolderId()) &&
                    Objects.equals(accountName, params.accountName) &&
                    Objects.equals(
                            filterAccessor,
                            params.filterAccessor) &&
                    Objects.equals(profiles, params.profiles);
        }

        /**
         * Hashes the same fields as equals, including only the folder id, so equal params give
         * equal hash codes.
         */
        @Override
        public int hashCode() {
            return Objects.hash(folderName, folderState.getFolderId(), enabled, accountName, profiles, filterAccessor);
        }
    }
}
