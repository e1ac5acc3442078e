/*
 * File read command that parses the helpers file contents with HelperSerializer.fromJson into the
 * login to type to helper map used by HelpersHolder.
 */
package ru.pelraro.logic.helpers;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;

import ru.pelraro.data.cmd.fs.ReadFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ReadHelpersFromDiskCommand")
public class ReadHelpersFromDiskCommand extends ReadFileCommand {

    private static final Log log = Log.getLog(ReadHelpersFromDiskCommand.class);

    @Nullable
    @Override
    protected Object parseContent(String data) {
        return parseHelpers(data);
    }

    public ReadHelpersFromDiskCommand(String filePath) {
        super(filePath);
    }

    @Nullable
    protected Map<String, SparseArray<Helper>> parseHelpers(String data) {
        try {
            return HelperSerializer.fromJson(data);
        } catch (JSONException e) {
            log.e("Unable to parse helpers configuration from disk", e);
            // Malformed JSON is logged and turns into a null parsed result instead of an
            // exception; SynchronizedLocalHelperStorage turns a null map into an empty one.
            return null;
        }
    }
}
