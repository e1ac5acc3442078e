/*
 * Stores translations as one file named trnsls under the app's download directory; both operations
 * return unexecuted file commands on that path.
 */
package ru.pelraro.config.translations;

import android.content.Context;

import java.io.File;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.DirectoryRepository;

public class LocalTranslationsStorage implements TranslationsStorage {

    private String path;

    public LocalTranslationsStorage(Context context) {
        // Computed once here, so every command from this instance uses the same file.
        path = DirectoryRepository.from(context).getDownloadDir().getAbsolutePath() +
                File.separator + "trnsls";
    }

    @Override
    public Command<?, Translations> readTranslations() {
        return new ReadTranslationsCommand(path);
    }

    @Override
    public Command<?, Boolean> saveTranslations(Translations translations) {
        return new SaveTranslationsCommand(translations, path);
    }
}
