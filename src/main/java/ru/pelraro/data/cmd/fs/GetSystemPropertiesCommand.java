/*
 * Runs the device's getprop binary, turns each output line into a key/value pair, and keeps the
 * pairs that match a variable of one of the given distributors. onExecute hands off to
 * buildResult, which calls readSystemProperties on the FILE_IO executor. readSystemProperties
 * parses lines through parseLine and parseProperty, then collects matches through matchVariables
 * and sorts them by each variable's own order. The result status is ERROR with
 * NoSuchElementException when nothing matched, ERROR with the thrown PostExecuteException when
 * running or reading the process failed, and otherwise OK with the sorted matches.
 */
package ru.pelraro.data.cmd.fs;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.collections4.Transformer;

import ru.pelraro.logic.content.Distributor;
import ru.pelraro.logic.content.KeyValuePair;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GetSystemPropertiesCommand")
public class GetSystemPropertiesCommand extends Command<Class<?>, CommandStatus<?>> {

    private static final Log log = Log.getLog(GetSystemPropertiesCommand.class);

    /**
     * Distributors whose variables every property line is checked against; iterated once per
     * parsed line.
     */
    private final List<Distributor> distributors;

    public GetSystemPropertiesCommand(List<Distributor> distributors) {
        // The command's params are just this class object; the distributors travel in the field
        // instead.
        super(GetSystemPropertiesCommand.class);
        this.distributors = distributors;
    }

    @Override
    @Nullable
    protected CommandStatus<?> onExecute(ExecutorSelector executorSelector) {
        return buildResult(executorSelector);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("FILE_IO");
    }

    @Nullable
    protected CommandStatus<?> buildResult(ExecutorSelector executorSelector) {
        CommandStatus<?> status;
        try {
            List<MatchResult> properties = readSystemProperties(distributors);
            // An empty match list counts as failure, so callers can rely on an OK status holding
            // at least one match.
            status = properties.isEmpty() ? new CommandStatus.ERROR<List<MatchResult>>(new NoSuchElementException()) : new CommandStatus.OK<>(properties);
        } catch (NetworkCommand.PostExecuteException e) {
            status = new CommandStatus.ERROR<>(e);
        }
        return status;
    }

    public List<MatchResult> readSystemProperties(List<Distributor> distributors) throws NetworkCommand.PostExecuteException {
        BufferedReader reader = null;
        Process process = null;
        try {
            List<MatchResult> result = new ArrayList<>();
            // Merging stderr into stdout means error text arrives as ordinary lines, which then
            // fail parsing and are skipped.
            process = new ProcessBuilder().command("/system/bin/getprop").redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    KeyValuePair pair = parseLine(line);
                    if (pair != null) {
                        result.addAll(matchVariables(pair, distributors));
                    }
                }
            } catch (IOException e) {
                log.d("error : ", e);
                // The outer catch below wraps this exception once more, so callers receive it
                // nested inside a second PostExecuteException.
                throw new NetworkCommand.PostExecuteException(e);
            }
            // Sorting uses MatchResult.compareTo, which orders by the matched variable, not by
            // property key or read order.
            Collections.sort(result);
            return result;
        } catch (Exception e) {
            // Catches a failed process start, the encoding lookup and any runtime error from
            // matchVariables, such as an invalid variable pattern.
            throw new NetworkCommand.PostExecuteException(e);
        } finally {
            closeQuietly(process, reader);
        }
    }

    /**
     * Runtime errors from parsing give null, so one malformed line is skipped instead of ending
     * the whole read.
     */
    @Nullable
    private KeyValuePair parseLine(String line) {
        try {
            return parseProperty(line);
        } catch (RuntimeException e) {
            //just continue
            return null;
        }
    }

    /**
     * Splits on '[', ']' and ':' and accepts exactly three tokens: key, separator and value. For
     * example, "[ro.build.type]: [user]" gives "ro.build.type", " " and "user". A value containing
     * ':' gives four tokens, and an empty value "[]" gives two, so both lines are dropped.
     */
    @Nullable
    private KeyValuePair parseProperty(String property) {
        KeyValuePair pair = null;
        StringTokenizer tokenizer = new StringTokenizer(property, "[]:");
        if (tokenizer.countTokens() == 3) {
            String key = tokenizer.nextToken();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(tokenizer.nextToken())) {
                String value = tokenizer.nextToken();
                if (!TextUtils.isEmpty(value)) {
                    pair = new KeyValuePair(key, value);
                }
            }
        }
        return pair;
    }

    /**
     * Closes the reader before destroying the process. Failures are only logged, so cleanup never
     * replaces the method's result or exception.
     */
    private void closeQuietly(Process process, BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                log.d("error", e);
            }
        }
        if (process != null) {
            try {
                process.destroy();
            } catch (Exception e) {
                log.d("destroying process failed", e);
            }
        }
    }

    /**
     * A key must equal the variable's key exactly, while the variable's value is a regex searched
     * anywhere in the property value with find(). One property can match several variables or
     * distributors and yields one result per match. The pattern is recompiled for every line.
     */
    private List<MatchResult> matchVariables(KeyValuePair pair, List<Distributor> distributors) {
        List<MatchResult> matchResults = new ArrayList<>();
        for (Distributor distributor : distributors) {
            for (Distributor.Variable variable : distributor.getVariables()) {
                if (Pattern.compile(variable.getValue()).matcher(pair.getValue()).find() && TextUtils.equals(variable.getKey(), pair.getKey())) {
                    matchResults.add(new MatchResult(pair, distributor.getName(), variable));
                }
            }
        }

        return matchResults;
    }

    /**
     * Maps a match to its variable for commons-collections transforms.
     */
    private static class MatchResultToVariableTransformer implements Transformer<MatchResult, Distributor.Variable> {
        @Override
        public Distributor.Variable transform(MatchResult result) {
            return result.variable;
        }
    }

    /**
     * Pairs a parsed property with the distributor name and the variable it matched. Ordering
     * delegates to the variable. Equality and hash use only the distributor name and variable, so
     * two matches that differ only in property value are equal.
     */
    public final static class MatchResult implements Comparable<MatchResult> {

        private final KeyValuePair pair;
        private final String distributorName;
        private final Distributor.Variable variable;

        public MatchResult(KeyValuePair pair, String distributorName, Distributor.Variable variable) {
            this.pair = pair;
            this.distributorName = distributorName;
            this.variable = variable;
        }

        public String getDistributorName() {
            return distributorName;
        }

        @Override
        public int compareTo(@NonNull MatchResult another) {
            return variable.compareByOrder(another.variable);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof MatchResult)) {
                return false;
            }

            MatchResult that = (MatchResult) o;

            if (distributorName != null ? !distributorName.equals(that.distributorName) : that.distributorName != null) {
                return false;
            }
            return variable != null ? variable.equals(that.variable) : that.variable == null;

        }

        @Override
        public int hashCode() {
            // Mixes the same two fields as equals with the usual 31 multiplier, keeping hashCode
            // consistent with equality.
            int result = distributorName != null ? distributorName.hashCode() : 0;
            result = 31 * result + (variable != null ? variable.hashCode() : 0);
            return result;
        }
    }
}
