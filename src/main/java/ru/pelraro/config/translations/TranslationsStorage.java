/*
 * Source-independent contract returning read and save operations as commands to execute later.
 */
package ru.pelraro.config.translations;

import ru.pelraro.mailbox.cmd.Command;

public interface TranslationsStorage {
    Command<?, Translations> readTranslations();
    Command<?, Boolean> saveTranslations(Translations translations);
}
