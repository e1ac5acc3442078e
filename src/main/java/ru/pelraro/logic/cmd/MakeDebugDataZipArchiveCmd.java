/*
 * Collects debug data into a zip archive by chaining commands, each queued from onExecuteCommand
 * once the previous one has finished. The constructor queues only temp-file creation. A successful
 * result stores tempDir and dbDumpFile and queues a database dump. A successful dump gathers the
 * dump, the base directory's files, two config files and the shared preferences into filesToZip,
 * then queues the zip into tempDir. After the zip, deletion of the dump file is queued. Later
 * steps read the fields set by earlier ones, so the order of these branches matters.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.MakeDatabaseDumpCommand;
import ru.pelraro.data.cmd.fs.CreateTemporaryFilesCommand;
import ru.pelraro.data.cmd.fs.DeleteFilesCommand;
import ru.pelraro.data.cmd.fs.DumpWriter;
import ru.pelraro.data.cmd.fs.MakeZipArchiveCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.analytics.logger.LogFilterSettings;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.FileUtils;

public class MakeDebugDataZipArchiveCmd extends CommandGroup {
    private final Context context;
    /**
     * Filled only in the dump-success branch and handed to the zip command's Params right after,
     * so every entry must be added before addZipArchiveCommand runs.
     */
    private final List<DumpWriter.ZippableFile> filesToZip;
    private final String tempDirName;
    private final Collection<FilteringStrategy.Constraint> logFilterConstraints;
    private final DirectoryRepository directoryRepository;

    /**
     * Both fields stay null until the temp-file command reports OK. The zip step uses tempDir and
     * the delete step uses dbDumpFile.
     */
    private File tempDir;
    private File dbDumpFile;

    public MakeDebugDataZipArchiveCmd(Context context, String tempDirName) {
        this(context, tempDirName, LogFilterSettings.createDefault());
    }

    /**
     * Reads the filter constraints once, here. The two names passed to CreateTemporaryFilesCommand
     * are the same keys onTempFilesCreated reads back from the result map.
     */
    MakeDebugDataZipArchiveCmd(Context context, String tempDirName, LogFilterSettings logFilterSettings) {
        this.context = context;
        this.filesToZip = new ArrayList<>();
        this.tempDirName = tempDirName;
        this.directoryRepository = DirectoryRepository.from(this.context);
        addCommand(new CreateTemporaryFilesCommand(context, Arrays.asList(tempDirName, "db_dump.tsv")));
        this.logFilterConstraints = logFilterSettings.getConstraints();
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        // The child command runs first; its response then decides which follow-up command, if any,
        // gets queued.
        T response = super.onExecuteCommand(cmd, executor);
        // If the temp files were not created OK, no follow-up is queued and the chain ends after
        // this step.
        if (cmd instanceof CreateTemporaryFilesCommand && response instanceof CommandStatus.OK) {
            onTempFilesCreated(response);
            setResult(response);
        } else if (cmd instanceof MakeDatabaseDumpCommand && DatabaseCommandBase.isSuccessful(response)) {
            addDumpResponseFile(response);
            addDirectoryFiles();
            addConfigFiles();
            addSharedPrefsFile();
            addZipArchiveCommand();
            setResult(response);
        } else if (cmd instanceof MakeZipArchiveCommand) {
            addDeleteDumpCommand();
            setResult(response);
        }
        return response;
    }

    private <T> void onTempFilesCreated(T response) {
        // Unchecked cast: it relies on the temp-file command returning OK whose data is a map
        // keyed by the requested names and holding File values.
        CommandStatus.OK<Map<String, ?>> status = (CommandStatus.OK<Map<String, ?>>) response;
        Map<String, ?> filesMap = status.getData();
        tempDir = (File) filesMap.get(tempDirName);
        dbDumpFile = (File) filesMap.get("db_dump.tsv");
        addCommand(new MakeDatabaseDumpCommand(context, dbDumpFile));
    }

    private void addDirectoryFiles() {
        for (File file : getDirectoryFiles()) {
            addFilteredFile(file);
        }
    }

    private void addZipArchiveCommand() {
        MakeZipArchiveCommand.Params zipParams = new MakeZipArchiveCommand.Params(filesToZip, tempDir);
        addCommand(new MakeZipArchiveCommand(context, zipParams));
    }

    private void addConfigFiles() {
        addAsIsFile(new File(configFilePath(ConfigurationType.OMICRON)));
        addAsIsFile(new File(configFilePath(ConfigurationType.RB)));
    }

    private void addSharedPrefsFile() {
        addFilteredFile(new File(sharedPrefsPath(context)));
    }

    /**
     * The dump response's payload is cast to File. The file is added unfiltered, and only if it
     * exists.
     */
    private <T> void addDumpResponseFile(T response) {
        AsyncDbHandler.CommonResponse dumpResponse = (AsyncDbHandler.CommonResponse) response;
        File dumpFile = (File) dumpResponse.getPayload();
        addAsIsFile(dumpFile);
    }

    @NonNull
    private String sharedPrefsPath(Context context) {
        // For package name p this gives <filesDir>/../shared_prefs/p_preferences.xml, the sibling
        // directory Android uses for SharedPreferences files.
        return context.getFilesDir().getAbsolutePath()
                + "/../shared_prefs/" + context.getPackageName() + "_preferences.xml";
    }

    private String configFilePath(ConfigurationType type) {
        return directoryRepository.getFileName(type.getFileName());
    }

    /**
     * A null or missing file is skipped silently. Each entry gets its own copy of the constraints,
     * so no two entries share one list.
     */
    private void addFilteredFile(File file) {
        if (file != null && file.exists()) {
            ArrayList<FilteringStrategy.Constraint> constraintsCopy = new ArrayList<>(logFilterConstraints);
            filesToZip.add(new DumpWriter.FilteredFile(file, constraintsCopy));
        }
    }

    private void addAsIsFile(File file) {
        if (file != null && file.exists()) {
            filesToZip.add(new DumpWriter.AsIsFile(file));
        }
    }

    /**
     * listFiles returns null when the path cannot be listed. Both that case and a failure to
     * create the directory yield an empty array, so no directory files are added.
     */
    private File[] getDirectoryFiles() {
        Log.commit();
        try {
            File[] files = FileUtils.createDirectory(directoryRepository.getBaseDir()).listFiles();
            return files == null ? new File[0] : files;
        } catch (IOException e) {
            return new File[0];
        }
    }

    /**
     * Only the dump file is deleted; tempDir and the archive stay in place.
     */
    private void addDeleteDumpCommand() {
        addCommand(new DeleteFilesCommand(Collections.singletonList(dbDumpFile)));
    }
}
