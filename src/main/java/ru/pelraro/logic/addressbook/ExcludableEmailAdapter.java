package ru.pelraro.logic.addressbook;

import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.Set;

/**
 * Making possible to exclude certain emails from autocompletion when some email was added.
 */
public interface ExcludableEmailAdapter extends ListAdapter, Filterable {

    /**
     * Emails hidden from suggestions, for example ones already added as recipients.
     */
    Set<String> getExcludedEmails();

    void notifyDataSetChanged();

    void excludeEmail(String email);

    void unexcludeEmail(String email);
}
