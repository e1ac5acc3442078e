/*
 * Gathers search suggestions from two sources: matching people from the server and the latest
 * recent searches from the local database. The constructor queues both commands. As each finishes,
 * onExecuteCommand stores its data in the matching field, which the resolver getters expose. Each
 * people suggestion then gets a lowercase key built from its email, its name and the Retranslator
 * forms of both.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.server.SearchPeopleCommand;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.fragments.mailbox.PeopleSearchSuggestion;
import ru.pelraro.utils.Retranslator;

public class SearchSuggestionsCmd extends AuthorizedCommandImpl implements SearchSuggestionsCmdResolver {
    /**
     * Both lists start empty and are replaced as a whole, so the getters return empty lists until
     * the matching command succeeds.
     */
    private List<PeopleSearchSuggestion> suggestions = new ArrayList<>();
    private List<RecentMailboxSearch> recentSearches = new ArrayList<>();

    public SearchSuggestionsCmd(Context context, MailboxContext mailboxContext) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        addCommand(new SearchPeopleCommand(context, new ServerCommandEmailParams(getLogin(), getFolderState())));
        // A null prefix makes the recent-search query skip prefix filtering.
        addCommand(new SelectRecentSearchesCommand(context, null));
    }

    @NonNull
    @Override
    public List<PeopleSearchSuggestion> getSuggestions() {
        return suggestions;
    }

    @NonNull
    @Override
    public List<RecentMailboxSearch> getRecentSearches() {
        return recentSearches;
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T response = super.onExecuteCommand(cmd, executorSelector);
        if (cmd instanceof SearchPeopleCommand && ServerCommandBase.statusOK(response)) {
            // getOkData receives the raw response only after statusOK has confirmed success.
            SearchPeopleCommand.Result result = (SearchPeopleCommand.Result) ((SearchPeopleCommand) cmd).getOkData((CommandStatus) response);
            suggestions = new ArrayList<>(result.getSuggestions());
            updateSuggestions();
        } else if (cmd instanceof SelectRecentSearchesCommand
                && response instanceof AsyncDbHandler.CommonResponse) {
            // Recent searches are taken from the database response's item list.
            recentSearches = ((AsyncDbHandler.CommonResponse) response).getItems();
        }
        return response;
    }

    private void updateSuggestions() {
        for (PeopleSearchSuggestion suggestion : suggestions) {
            suggestion.setPhotoUrl(buildSearchKey(suggestion.getEmail(), suggestion.getName()));
        }
    }

    /**
     * Joins email, name, translated email and translated name in that order, then lowercases; for
     * email a@b, name Ann and translations x and y, the key is a@bannxy.
     */
    private String buildSearchKey(String email, String name) {
        return new StringBuilder(email)
                .append(name)
                .append(Retranslator.getInstance().translate(email))
                .append(Retranslator.getInstance().translate(name))
                .toString().toLowerCase();
    }
}
