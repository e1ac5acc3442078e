/*
 * Zips the input files listed in Params into the output file using DumpWriter on the FILE_IO
 * executor. It then passes the archive's path to DirectoryRepository.deleteNamed, located from the
 * context. The result is OK holding the archive File, or ERROR holding the IOException if zipping
 * or that call fails.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "MakeZipArchiveCommand")
public class MakeZipArchiveCommand extends Command<MakeZipArchiveCommand.Params, CommandStatus<?>> {

    private final Context context;
    private final DumpWriter dumpWriter;
    private final static Log log = Log.getLog(MakeZipArchiveCommand.class);

    public MakeZipArchiveCommand(Context context, Params params) {
        super(params);
        this.context = context;
        // Each command gets its own DumpWriter, so nothing is shared between concurrent archive
        // commands.
        this.dumpWriter = new DumpWriter();
    }

    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector executorSelector) {
        return createArchive(executorSelector);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("FILE_IO");
    }

    protected CommandStatus<?> createArchive(ExecutorSelector executorSelector) {
        try {
            File output = dumpWriter.zipFiles(getParams().output, getParams().inputs);
            // Only IOException is turned into an ERROR status; any other exception from zipping or
            // locating the repository propagates to the caller.
            Locator.from(context).locate(DirectoryRepository.class).deleteNamed(output.getPath());
            return new CommandStatus.OK<>(output);
        } catch (IOException e) {
            log.e("Exception during debug info collection", e);
            return new CommandStatus.ERROR<>(e);
        }
    }

    /**
     * Value type for the archive request. Equality and hash cover both the output file and the
     * input list, so two requests are equal only when both match.
     */
    public static final class Params {

        private final File output;
        private final List<DumpWriter.ZippableFile> inputs;

        /**
         * Arguments are inputs first and output second, the reverse of the field order.
         */
        public Params(List<DumpWriter.ZippableFile> inputs, File output) {
            this.output = output;
            this.inputs = inputs;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (output != null ? !output.equals(params.output) : params.output != null)
                return false;
            return inputs != null ? inputs.equals(params.inputs) : params.inputs == null;
        }

        @Override
        public int hashCode() {
            int result = output != null ? output.hashCode() : 0;
            result = 31 * result + (inputs != null ? inputs.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Lists the inputs comma-separated using each ZippableFile's own toString.
            return "{ mOutput: " + output + ", mInputs: " + TextUtils.join(",", inputs) + "}";
        }
    }
}
