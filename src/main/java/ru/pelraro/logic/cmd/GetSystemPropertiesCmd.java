/*
 * Finds the name of the first configured distributor whose expected system properties all match.
 * The constructor takes the distributors from configuration and keeps those accepted by
 * DistributorPredicate. With none left, the result is NOT_EXECUTED and no command is queued;
 * otherwise one GetSystemPropertiesCommand is queued for them. On an OK reply the match results
 * are compared per distributor: the first full match gives an OK status with its name, and no
 * match gives an ERROR status. A non-OK reply is passed on as the result.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONException;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.fs.GetSystemPropertiesCommand;
import ru.pelraro.logic.content.Distributor;
import ru.pelraro.logic.content.DistributorPredicate;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GetSystemPropertiesCmd")
public class GetSystemPropertiesCmd extends CommandGroup {

    private static final Log log = Log.getLog(GetSystemPropertiesCmd.class);
    private static final DistributorPredicate distributorPredicate = new DistributorPredicate();

    private final List<Distributor> distributors;

    public GetSystemPropertiesCmd(Context context) {
        final List<Distributor> distributors = ConfigurationRepository.getInstance(context).getConfiguration().getDistributors();
        log.d("Distributors length = " + distributors.size());
        this.distributors = filterDistributors(distributors);
        log.d("Filtered distributors length = " + this.distributors.size());
        if (this.distributors.isEmpty()) {
            //no distributors to match - no need to create command
            setResult(new CommandStatus.NOT_EXECUTED());
        } else {
            addCommand(new GetSystemPropertiesCommand(this.distributors));
        }
    }

    private List<Distributor> filterDistributors(List<Distributor> distributors) {
        // CollectionUtils.filter removes rejected elements in place, so it works on a copy and the
        // configuration's list is left as it was.
        List<Distributor> filtered = new ArrayList<>(distributors);
        CollectionUtils.filter(filtered, distributorPredicate);
        return filtered;
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executor) throws JSONException {
        R res = super.onExecuteCommand(command, executor);
        if (command instanceof GetSystemPropertiesCommand) {
            if (ServerCommandBase.statusOK(res)) {
                // The OK data is taken to be the list of match results the device reported.
                String distributor = firstMatchValue((List<GetSystemPropertiesCommand.MatchResult>) ((CommandStatus) res).getData());
                if (distributor == null) {
                    setResult(new CommandStatus.ERROR(new NoSuchElementException()));
                } else {
                    setResult(new CommandStatus.OK<>(distributor));
                }
            } else {
                setResult(res);
            }
        }
        return res;
    }

    @Nullable
    private String firstMatchValue(List<GetSystemPropertiesCommand.MatchResult> received) {
        List<GetSystemPropertiesCommand.MatchResult> first = findMatchingResults(received);
        if (first != null) {
            for (GetSystemPropertiesCommand.MatchResult matchResult : first) {
                return matchResult.getDistributorName();
            }
        }
        return null;
    }

    @Nullable
    private List<GetSystemPropertiesCommand.MatchResult> findMatchingResults(List<GetSystemPropertiesCommand.MatchResult> received) {
        // Distributors are tried in configuration order, and the first one whose results are all
        // present wins even if a later one also matches.
        final Iterator<Distributor> iterator = distributors.iterator();
        while (iterator.hasNext()) {
            List<GetSystemPropertiesCommand.MatchResult> all = buildMatchResults(iterator.next());
            // containsAll depends on MatchResult equality; an empty expected list is contained in
            // any received list.
            if (received.containsAll(all)) {
                return all;
            }
        }
        return null;
    }

    /**
     * One expected MatchResult per variable of the distributor, each carrying the distributor's
     * name.
     */
    private List<GetSystemPropertiesCommand.MatchResult> buildMatchResults(Distributor distributor) {
        final List<GetSystemPropertiesCommand.MatchResult> results = new ArrayList<>();
        for (Distributor.Variable variable : distributor.getVariables()) {
            results.add(new GetSystemPropertiesCommand.MatchResult(null, distributor.getName(), variable));
        }
        return results;
    }
}
