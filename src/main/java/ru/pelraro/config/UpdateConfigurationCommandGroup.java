/*
 * Groups one disk-write command per configuration type and reports, as the group result, whether
 * every listed type has been written successfully. The constructor records a target file path for
 * each type and queues an UpdateConfigurationOnDiskCommand only for entries that carry a
 * configuration. After each of those commands runs, onExecuteCommand maps its path back to a type,
 * records the success and recomputes the group result. The result therefore stays false until the
 * last required type is written.
 */
package ru.pelraro.config;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.config.dto.DTORawConfiguration;
import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.DirectoryRepository;

public class UpdateConfigurationCommandGroup extends CommandGroup {

    /**
     * Filled once in the constructor, with one entry per distinct type. If the input repeats a
     * type, the later path overwrites the earlier one, although a command is still queued for each
     * pair. Every type in the input is registered here even when no command is queued for it.
     */
    private final Map<ConfigurationType, String> filePathsByType = new HashMap<>();
    /**
     * Types whose write command returned true, checked against filePathsByType's keys to decide
     * the group result.
     */
    private final Set<ConfigurationType> writtenTypes = new HashSet<>();

    /**
     * Every type is registered before the null checks, so a pair whose DTO or inner configuration
     * is null still counts as required. Because no command is queued for it, that type is never
     * added to writtenTypes and the group result cannot become true.
     */
    public UpdateConfigurationCommandGroup(Context context, List<Pair<ConfigurationType, DTORawConfiguration>> configurations) {
        for (Pair<ConfigurationType, DTORawConfiguration> pair : configurations) {
            String filePath = getConfigurationFilePath(context, pair.first);
            filePathsByType.put(pair.first, filePath);
            if (pair.second != null && pair.second.getConfiguration() != null) {
                addCommand(new UpdateConfigurationOnDiskCommand(pair.second, filePath));
            }
        }
    }

    /**
     * Builds the path from the type's own file name through DirectoryRepository. It uses no
     * instance state, so the same type and context always yield the same path.
     */
    public String getConfigurationFilePath(Context context, ConfigurationType type) {
        return DirectoryRepository.from(context).getFileName(type.getFileName());
    }

    /**
     * Reverse lookup from path to type by a linear scan with equals. Returns null when no
     * registered path matches. If two types share one path, whichever HashMap iteration reaches
     * first is returned, and that order is unspecified.
     */
    @Nullable
    private ConfigurationType findTypeByFilePath(String filePath) {
        for (Map.Entry<ConfigurationType, String> entry : filePathsByType.entrySet()) {
            if (entry.getValue().equals(filePath)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Runs the command through the base class first, then post-processes only disk-write commands
     * that produced a non-null result. The result is treated as a Boolean success flag, and the
     * path is read back from the command's WriteFileCommand.Params to find its type. For example,
     * with types A and B, a successful A sets the group result to false and a later successful B
     * sets it to true; if B fails, the result stays false.
     */
    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorType) throws JSONException {
        R result = super.onExecuteCommand(command, executorType);
        if (command instanceof UpdateConfigurationOnDiskCommand && result != null) {
            String filePath = ((WriteFileCommand.Params) ((UpdateConfigurationOnDiskCommand) command).getParams()).getPath();
            ConfigurationType type = findTypeByFilePath(filePath);
            if ((Boolean) result) {
                writtenTypes.add(type);
            }
            // Called after every write, successful or not, so the group result always reflects the
            // writes finished so far.
            setResult(allConfigurationsWritten());
        }
        return result;
    }

    /**
     * containsAll over an empty key set is true. With an empty input list, however, no command
     * runs, so setResult is never called through this path.
     */
    private boolean allConfigurationsWritten() {
        return writtenTypes.containsAll(filePathsByType.keySet());
    }

}
