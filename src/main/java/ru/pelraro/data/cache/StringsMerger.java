/*
 * Walks a collection of string entries and asks MailResources for each one's string, unless
 * overwrite is false and the key already has a non-empty cached string.
 */
package ru.pelraro.data.cache;

import android.text.TextUtils;

import java.util.Collection;

import ru.pelraro.logic.content.StringResEntry;

public class StringsMerger {
    private MailResources resources;
    private boolean overwrite;

    public StringsMerger(MailResources resources, boolean overwrite) {
        this.resources = resources;
        this.overwrite = overwrite;
    }

    public void merge(Collection<StringResEntry> strings) {
        for (StringResEntry string : strings) {
            if (!overwrite && !TextUtils.isEmpty(resources.getCachedString(string.getKey()))) {
                continue;
            }
            // The returned string is discarded.
            resources.getStringForEntry(string);
        }
    }
}
