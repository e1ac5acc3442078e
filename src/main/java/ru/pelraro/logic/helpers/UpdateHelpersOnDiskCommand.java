/*
 * File write command that serializes the login to type to helper map to JSON with
 * HelperSerializer.toJson and writes it to the given path, passed to WriteFileCommand along with
 * the map.
 */
package ru.pelraro.logic.helpers;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;

import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateHelpersOnDiskCommand")
public class UpdateHelpersOnDiskCommand extends WriteFileCommand<Map<String, SparseArray<Helper>>> {

    private static final Log log = Log.getLog(UpdateHelpersOnDiskCommand.class);

    public UpdateHelpersOnDiskCommand(Map<String, SparseArray<Helper>> helpers, String filePath) {
        super(filePath, helpers);
    }

    @Nullable
    @Override
    protected String provideContent(Map<String, SparseArray<Helper>> state) {
        try {
            return HelperSerializer.toJson(state);
        } catch (JSONException e) {
            log.e("Unable to save helpers configuration", e);
            // A serialization error is logged and gives null content instead of an exception.
            return null;
        }
    }
}
