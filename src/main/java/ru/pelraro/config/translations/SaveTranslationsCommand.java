/*
 * Writes a Translations object's raw source text to a file path, first making sure the parent
 * directory exists.
 */
package ru.pelraro.config.translations;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import ru.pelraro.data.cmd.fs.WriteFileCommand;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.FileUtils;

public class SaveTranslationsCommand extends WriteFileCommand<Translations> {
    public SaveTranslationsCommand(Translations configs, String path) {
        super(path, configs);
    }

    @Nullable
    @Override
    protected String provideContent(Translations content) {
        // Only the source text is written, not the entries; it is null for translations parsed
        // from disk.
        return content.getSource();
    }

    @Override
    protected Boolean writeContent(ExecutorSelector selector) {
        try {
            // A directory creation error is ignored here; the write that follows determines the
            // result.
            FileUtils.createDirectory(new File(((WriteFileCommand.Params) getParams()).getPath()).getParentFile());
        } catch (IOException ignored) {

        }
        return super.writeContent(selector);
    }
}
