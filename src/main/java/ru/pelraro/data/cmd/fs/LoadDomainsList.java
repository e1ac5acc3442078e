/*
 * Reads the bundled asset domains.txt line by line on the FILE_IO executor and returns the
 * distinct lines as a set. Any read error makes the whole result null rather than a partial set.
 * The asset stream is closed in all cases.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "LoadDomainsList")
public class LoadDomainsList extends Command<Void, Set<String>> {

    private static final Log log = Log.getLog(LoadDomainsList.class);

    private final Context context;

    public LoadDomainsList(Context context) {
        // The command takes no params; the context is kept in a field.
        super(null);
        this.context = context;
    }

    @Override
    @Nullable
    protected Set<String> onExecute(ExecutorSelector executorSelector) {
        return loadDomains(executorSelector);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("FILE_IO");
    }

    @Nullable
    protected Set<String> loadDomains(ExecutorSelector executorSelector) {
        // The initial capacity of 99 only presizes the set; the file may hold any number of lines.
        HashSet<String> result = new HashSet<>(99);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("domains.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are stored exactly as read, without trimming. Repeated lines collapse into
                // one entry, and a blank line adds an empty string.
                result.add(line);
            }
        } catch (IOException e) {
            log.e("Unable to read domains from assets", e);
            // Lines already read are discarded, so callers must treat null as "unavailable", not
            // as "no domains".
            result = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.e("Unable to close assets stream", e);
                }
            }
        }

        return result;
    }
}
