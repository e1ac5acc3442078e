/*
 * Checks which stored filters match the given filter parameters by running one CheckFilterExisting
 * database command under the mailbox's login. onExecuteCommand sees every child result after the
 * superclass has run it. When that result comes from CheckFilterExisting and is successful, it
 * keeps the payload as a list of strings for getExistingFilters. The public constructor excludes
 * no filter; the protected one can name one filter id to leave out of the check.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.CheckFilterExisting;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

public class CheckFilterExistingCmd extends AuthorizedCommandImpl {

    private List<String> existingFilters;

    public CheckFilterExistingCmd(Context context, MailboxContext mailboxContext, FilterParameters filterParameters) {
        this(context, mailboxContext, filterParameters, null);
    }

    protected CheckFilterExistingCmd(Context context, MailboxContext mailboxContext, FilterParameters filterParameters, String excludedFilterId) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        addCommand(new CheckFilterExisting(context, new CheckFilterExisting.Params(mailboxContext.getProfile().getLogin(),
                filterParameters, excludedFilterId)));
    }

    /**
     * Stays null until a successful CheckFilterExisting result has been seen.
     */
    public List<String> getExistingFilters() {
        return existingFilters;
    }

    @SuppressWarnings("unchecked")
    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector es) throws JSONException {
        Object resultTt = super.onExecuteCommand(command, es);
        // Only a successful CheckFilterExisting response is captured; every result, captured or
        // not, is returned unchanged to the caller chain.
        if (command instanceof CheckFilterExisting && DatabaseCommandBase.isSuccessful(resultTt)) {
            existingFilters = (List<String>) ((AsyncDbHandler.CommonResponse) resultTt).getPayload();
        }
        return (T) resultTt;
    }

}
