/*
 * Runs one search command under the authorized command base and keeps the suggestions from its
 * reply. When that command returns an OK status, its data is read as a GetSuggestionsCommandResult
 * and copied into a new list. getSuggestions returns an empty list before any OK reply, and a
 * non-OK reply leaves the previous list in place.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.GetSuggestionsCommandResult;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.ui.fragments.mailbox.SearchSuggestion;

public class GetSearchSuggestionsCmd extends AuthorizedCommandImpl {

    private final Command<?, ?> searchCommand;
    /**
     * Starts empty so getSuggestions has a non-null list to return before the search completes.
     */
    private List<SearchSuggestion> suggestions = new ArrayList<>();

    public GetSearchSuggestionsCmd(Context context, MailboxContext mailboxContext, Command<?, ?> command) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        searchCommand = command;
        addCommand(searchCommand);
    }

    @NonNull
    public List<SearchSuggestion> getSuggestions() {
        return suggestions;
    }

    @SuppressWarnings("unchecked")
    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executor) throws JSONException {
        T res = super.onExecuteCommand(command, executor);
        if (command == searchCommand && ServerCommandBase.statusOK(res)) {
            // The data of an OK search status must be a GetSuggestionsCommandResult or the cast
            // fails.
            GetSuggestionsCommandResult suggestionsCommandResult = (GetSuggestionsCommandResult) (((CommandStatus.OK) res).getData());
            // The suggestions are copied into a new list instead of keeping the result's own
            // collection.
            suggestions = new ArrayList<>(suggestionsCommandResult.getSuggestions());
        }
        return res;
    }
}
