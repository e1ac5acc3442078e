/*
 * Text preference that accepts a path only when the parent validation passes and the path is, or
 * can be made into, a directory.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;

import java.io.File;

public class DirectoryValidatedTextPreference extends ValidatedTextPreference {

    public DirectoryValidatedTextPreference(Context context) {
        super(context);
    }

    @Override
    boolean isValidPath(String path) {
        if (!super.isValidPath(path)) {
            return false;
        }

        File file = new File(path);
        if(file.exists() && file.isDirectory()) {
            return true;
        } else {
            // Missing directories are created as a side effect of validation. mkdirs fails when
            // the path exists as a regular file, so such a path is rejected.
            if (file.mkdirs() && file.exists() && file.isDirectory()) {
                return true;
            }
        }
        return false;
    }
}
