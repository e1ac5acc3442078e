/*
 * Has one entry point: createEditor returns an Editor bound to a non-null list of folders.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Operations on whole folders: marking, moving and cleaning their content.
 */
public interface MailBoxFolderManager {

    @NonNull
    Editor<? extends Editor<?>> createEditor(@NonNull List<MailBoxFolder> folders);
}
