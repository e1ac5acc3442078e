/*
 * AsyncTaskLoader base that queries the ContentResolver with the subclass's uri, projection,
 * selection and sort order. It turns the resulting cursor into contacts through readContacts. The
 * last result is cached in contacts: onStartLoading redelivers it and reloads only if content
 * changed or nothing is cached yet. onReset stops loading and clears the cache.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Loads contacts of the device's address book for the share choosers: the subclass says which
 * rows to query and how to read them. Without the permission to read contacts there are none.
 */
@LogConfig(logLevel = Level.D, logTag = "ContactsLoader")
public abstract class ContactsLoader extends AsyncTaskLoader<List<Contact>> {

    private static final Log LOG = Log.getLog(ContactsLoader.class);

    /**
     * Holds the last delivered list. It is null until the first load and again after reset.
     */
    @Nullable
    private List<Contact> contacts;

    public ContactsLoader(Context context) {
        super(context);
    }

    @Override
    public List<Contact> loadInBackground() {
        Cursor cursor = null;
        try {
            // Selection args are null, so getSelection has to return a complete clause with
            // literal values.
            cursor = getContext().getContentResolver().query(getContentUri(), getProjection(),
                    getSelection(), null, getSortOrder());
            // A null cursor gives an empty list instead of an error.
            if (cursor == null) {
                return Collections.emptyList();
            }
            // Whatever collection readContacts returns is copied into a new mutable ArrayList.
            return new ArrayList<>(readContacts(cursor));
        } catch (SecurityException e) {
            LOG.w("No permission to read contacts", e);
            return Collections.emptyList();
        } finally {
            // Closed on every path, including the null, empty and permission cases.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void deliverResult(List<Contact> data) {
        // Cached even while stopped, so the next onStartLoading can redeliver it at once.
        contacts = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (contacts != null) {
            // Shows cached data immediately. A reload may still follow below.
            deliverResult(contacts);
        }
        // Reloads if content changed while stopped or if nothing has been loaded yet. For example,
        // the first start with a null cache always forces a load.
        if (takeContentChanged() || contacts == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels a load in flight but keeps the cached list.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Cleared after stopping, so the next start loads afresh.
        contacts = null;
    }

    protected abstract Collection<Contact> readContacts(Cursor cursor);

    protected abstract String[] getProjection();

    protected abstract Uri getContentUri();

    protected abstract String getSelection();

    protected abstract String getSortOrder();
}
