/*
 * Pairs parsed string resource entries with the optional raw text they came from; saving writes
 * that raw text, not the entries.
 */
package ru.pelraro.config.translations;

import androidx.annotation.Nullable;

import java.util.Collection;

import ru.pelraro.logic.content.StringResEntry;

public class Translations {
    private final Collection<StringResEntry> entries;
    @Nullable
    private final String source;

    public Translations(Collection<StringResEntry> entries, @Nullable String source) {
        this.entries = entries;
        this.source = source;
    }

    public Collection<StringResEntry> getEntries() {
        return entries;
    }

    @Nullable
    public String getSource() {
        return source;
    }
}
