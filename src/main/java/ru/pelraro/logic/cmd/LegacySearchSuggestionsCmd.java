/*
 * Gathers people suggestions and recent searches for one account. The constructor queues a session
 * id request and a database read of recent searches; onExecuteCommand runs each queued command
 * through the base class and then looks at its response. An OK session result queues the people
 * search, built from the session's hash, getLogin and getFolderState. The people result is copied
 * and every suggestion gets a lowercase search key, while the database items replace the recent
 * list. The getters return whatever lists are current, so results appear only after the commands
 * have run.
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
import ru.pelraro.data.cmd.server.GetSearchSessionIdCommand;
import ru.pelraro.data.cmd.server.LegacySearchPeopleCommand;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.ui.fragments.mailbox.PeopleSearchSuggestion;
import ru.pelraro.utils.Retranslator;

/**
 * People suggestions and recent searches for accounts of the legacy API. The people search of
 * that API needs a search session, so the session id is requested first and the people search is
 * queued when it arrives; the recent searches come from the database.
 */
public class LegacySearchSuggestionsCmd extends AuthorizedCommandImpl implements SearchSuggestionsCmdResolver {

    private final Context context;
    /**
     * Both lists start empty, so the getters never return null, also when a command fails.
     */
    private List<PeopleSearchSuggestion> suggestions = new ArrayList<>();
    private List<RecentMailboxSearch> recentSearches = new ArrayList<>();

    public LegacySearchSuggestionsCmd(Context context, MailboxContext mailboxContext) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.context = context;
        // The context field is kept to build the people search later, which cannot be built until
        // this request returns its session.
        addCommand(new GetSearchSessionIdCommand(context, new GetSearchSessionIdCommand.Params(mailboxContext)));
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
        // The base class runs the command, and the response goes back unchanged for every command,
        // so this hook only queues follow-up work and stores results.
        T response = super.onExecuteCommand(cmd, executorSelector);
        // If the session request fails, nothing is queued and the suggestions stay the empty
        // starting list.
        if (cmd instanceof GetSearchSessionIdCommand && ServerCommandBase.statusOK(response)) {
            GetSearchSessionIdCommand.Result session = (GetSearchSessionIdCommand.Result) ((CommandStatus<?>) response).getData();
            addCommand(new LegacySearchPeopleCommand(context,
                    new LegacySearchPeopleCommand.Params(session.getAbjsHash(), getLogin(), getFolderState())));
        } else if (cmd instanceof LegacySearchPeopleCommand && ServerCommandBase.statusOK(response)) {
            LegacySearchPeopleCommand.Result result = (LegacySearchPeopleCommand.Result) ((CommandStatus<?>) response).getData();
            // Copying the list keeps later changes to the result's list out of it, but the
            // suggestion objects are shared, and updateSuggestions changes them in place.
            suggestions = new ArrayList<>(result.getSuggestions());
            updateSuggestions();
        } else if (cmd instanceof SelectRecentSearchesCommand
                && response instanceof AsyncDbHandler.CommonResponse) {
            // Matched by response type, not by status; any other response leaves the previous
            // list.
            recentSearches = ((AsyncDbHandler.CommonResponse) response).getItems();
        }
        return response;
    }

    /**
     * As for the other API, the photo url of a suggestion holds the lowercase key it is searched
     * by: the email and the name, also in their transliterated forms.
     */
    private void updateSuggestions() {
        for (PeopleSearchSuggestion suggestion : suggestions) {
            // Example: email "A@b" and name "Cd" give a key starting "a@bcd", followed by the
            // lowercased transliterations of both.
            suggestion.setPhotoUrl(new StringBuilder(suggestion.getEmail())
                    .append(suggestion.getName())
                    .append(Retranslator.getInstance().translate(suggestion.getEmail()))
                    .append(Retranslator.getInstance().translate(suggestion.getName()))
                    .toString().toLowerCase());
        }
    }
}
