/*
 * Supplies the copy step the event cache uses for mail box folder values, producing a new folder
 * object on every call.
 */
package ru.pelraro.logic.eventcache.descriptor;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Copies folders through the copy constructor, so a cached folder list does not share folders
 * that are changed later.
 */
public class FolderDescriptor extends BaseFieldDescriptor<MailBoxFolder> {

    @Override
    public MailBoxFolder copy(MailBoxFolder value) {
        return new MailBoxFolder(value);
    }
}
