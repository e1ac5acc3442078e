/*
 * Wraps the address-book autocomplete adapter so that, while a contacts permission prompt should
 * still be offered, its row is shown as a separate section ahead of the contact matches. The
 * static create methods decide which adapter to return: this sectioned one, or the plain
 * AddressbookAutoCompleteAdapter when the prompt is not due or the permission need not be
 * requested. Filtering runs through a wrapper filter that adds the permission rows to the match
 * count, passes the typed text to the permission adapter and hands the real results to the
 * autocomplete filter. Email exclusion is delegated wholesale to the autocomplete adapter.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.logic.addressbook.AddressbookAutoCompleteAdapter;
import ru.pelraro.logic.addressbook.ContactsPermissionsAdapter;
import ru.pelraro.logic.addressbook.ExcludableEmailAdapter;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.ShowCounter;

public class PermissionedAddressbookAutoCompleteAdapter extends SectionedListAdapter implements ExcludableEmailAdapter {

    /**
     * Holds the contact matches, the filter and the excluded-email set; every
     * ExcludableEmailAdapter call is forwarded to it, so exclusions never touch the permission
     * row.
     */
    private final AddressbookAutoCompleteAdapter autoCompleteAdapter;
    private final ContactsPermissionsAdapter contactsPermissionsAdapter;
    private final ShowCounter showCounter;

    private PermissionedAddressbookAutoCompleteAdapter(final Activity context,
                                                       final ShowCounter showCounter,
                                                       final String permissionMessage,
                                                       @Nullable final String ownEmail) {
        super(context);
        this.autoCompleteAdapter = new AddressbookAutoCompleteAdapter(context, ownEmail);
        this.contactsPermissionsAdapter = new ContactsPermissionsAdapter(permissionMessage);
        this.showCounter = showCounter;
        // The permission section is added before the contact section, which is why getView treats
        // position 0 as the prompt being displayed.
        addSection(new Section(contactsPermissionsAdapter));
        addSection(new Section(autoCompleteAdapter));
    }

    @Override
    protected View getHeaderView(String caption, int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Records at most one show per counter state: once isShown reports true, later renders of
        // position 0 record nothing.
        if (position == 0 && !showCounter.isShown()) {
            showCounter.recordShow();
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public void excludeEmail(String email) {
        autoCompleteAdapter.excludeEmail(email);
    }

    @Override
    public Set<String> getExcludedEmails() {
        return autoCompleteAdapter.getExcludedEmails();
    }

    @Override
    public void unexcludeEmail(String email) {
        autoCompleteAdapter.unexcludeEmail(email);
    }

    @Override
    public Filter getFilter() {
        return new FilterWrapper(autoCompleteAdapter.getArrayFilter());
    }

    /**
     * Returns the permissioned adapter only when both the counter says the prompt may still be
     * shown and the validator says the permission should be requested; if either is false the
     * plain autocomplete adapter is used. This overload takes the validator as a parameter, while
     * the public overloads build one for READ_CONTACTS.
     */
    static ExcludableEmailAdapter create(final Activity context,
                                        final ShowCounter showCounter,
                                        final String permissionMessage,
                                        final PermissionValidator permissionValidator,
                                        @Nullable final String ownEmail) {
        if (showCounter.shouldShow() && permissionValidator.shouldRequestPermission(context)) {
            return new PermissionedAddressbookAutoCompleteAdapter(context,
                    showCounter, permissionMessage, ownEmail);
        } else {
            return new AddressbookAutoCompleteAdapter(context, ownEmail);
        }
    }

    public static ExcludableEmailAdapter create(@NotNull final Activity context,
                                                final ShowCounter showCounter,
                                                final String permissionMessage) {
        // Same as the four-argument overload with ownEmail passed as null.
        return create(context, showCounter, permissionMessage,
                new PermissionValidator(context.getApplicationContext(), Permission.READ_CONTACTS),
                null);
    }

    public static ExcludableEmailAdapter create(@NotNull final Activity context,
                                                final ShowCounter showCounter,
                                                final String permissionMessage,
                                                @Nullable final String ownEmail) {
        return create(context, showCounter, permissionMessage,
                new PermissionValidator(context.getApplicationContext(), Permission.READ_CONTACTS),
                ownEmail);
    }

    private class FilterWrapper extends Filter {

        private final AddressbookAutoCompleteAdapter.ArrayFilter arrayFilter;

        private FilterWrapper(AddressbookAutoCompleteAdapter.ArrayFilter arrayFilter) {
            this.arrayFilter = arrayFilter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Example: with 3 contact matches and a permission adapter reporting 1 row, the
            // published count is 4; the unmodified results ride along in values.
            return new FilterResultsWrapper(arrayFilter.performFiltering(constraint),
                    contactsPermissionsAdapter.getCount());
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The permission adapter receives the typed text before the matches are published,
            // with a null constraint turned into an empty string.
            contactsPermissionsAdapter.setPermission(constraint == null ? "" : constraint.toString());
            // The cast holds because performFiltering in this class only ever returns a
            // FilterResultsWrapper.
            FilterResultsWrapper resultsWrapper = (FilterResultsWrapper) results;
            arrayFilter.publishResults(constraint, resultsWrapper.getResults());
        }

        private class FilterResultsWrapper extends FilterResults {

            private FilterResultsWrapper(FilterResults results, final int incrementBy) {
                count = results.count + incrementBy;
                // Stores the inner results so getResults can return them unchanged for the
                // autocomplete filter.
                values = results;
            }

            FilterResults getResults() {
                return (FilterResults) values;
            }
        }
    }
}
