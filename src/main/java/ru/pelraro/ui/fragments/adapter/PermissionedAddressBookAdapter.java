/*
 * Stacks three RecyclerView adapters into one list. The first is an optional READ_CONTACTS
 * permission row, the second an optional "email to myself" row, and the third the contact list.
 * AddressBookPositionConverter maps each list position to one of these children, and the first two
 * rows count as pinned headers. The letter-index methods shift positions past those headers before
 * asking AddressBookAdapter. The permission row is shown only while ShowCounter allows it and
 * PermissionValidator says to request. The first bind of that row at position 0 records a show,
 * and refreshPermissionItem re-evaluates the row after the permission state changes.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.AddressbookFragmentListener;
import ru.pelraro.ui.fragments.PermissionRequestListener;
import ru.pelraro.ui.fragments.ShowCounter;
import ru.pelraro.ui.fragments.mailbox.LetterDecoration;
import ru.pelraro.ui.fragments.view.RoundedImageView;

public class PermissionedAddressBookAdapter extends AbstractCompositeAdapter<Void> implements LetterDecoration.LetterAdapter {

    /**
     * Assigned by the package-private constructor, which the public constructor goes through, so
     * it is set before any bind.
     */
    private ShowCounter showCounter;

    private final AddressBookAdapter addressBookAdapter;
    private final ContactPermissionAdapter contactPermissionAdapter;
    private final EmailToMyselfAdapter emailToMyselfAdapter;

    public PermissionedAddressBookAdapter(Activity activity,
                                          AddressBookAdapter addressBookAdapter,
                                          PermissionRequestListener listener,
                                          ShowCounter showCounter,
                                          EmailToMyselfAdapter emailToMyselfAdapter) {
        // Builds the validator for READ_CONTACTS; the package-private constructor lets another
        // validator be passed in.
        this(activity, addressBookAdapter, listener, showCounter, emailToMyselfAdapter,
                new PermissionValidator(activity, Permission.READ_CONTACTS));
    }

    PermissionedAddressBookAdapter(Activity activity, AddressBookAdapter addressBookAdapter, PermissionRequestListener listener,
                                   ShowCounter showCounter, EmailToMyselfAdapter emailToMyselfAdapter,
                                   PermissionValidator permissionValidator) {
        // The permission child adapter shares the same ShowCounter and validator that decide
        // whether its row appears.
        this(new ContactPermissionAdapter(activity, listener, showCounter, permissionValidator),
                addressBookAdapter,
                emailToMyselfAdapter);
        this.showCounter = showCounter;
    }

    private PermissionedAddressBookAdapter(ContactPermissionAdapter contactPermissionAdapter, AddressBookAdapter addressBookAdapter,
                                           EmailToMyselfAdapter emailToMyselfAdapter) {
        // The converter and the child array list the adapters in the same order, so the
        // converter's indices 0, 1 and 2 match the array slots.
        super(new AddressBookPositionConverter(contactPermissionAdapter,
                        emailToMyselfAdapter,
                        addressBookAdapter),
                new RecyclerView.Adapter[]{contactPermissionAdapter,
                        emailToMyselfAdapter,
                        addressBookAdapter});
        this.addressBookAdapter = addressBookAdapter;
        this.contactPermissionAdapter = contactPermissionAdapter;
        this.emailToMyselfAdapter = emailToMyselfAdapter;
    }

    /**
     * The new list is compared by equals with the current contacts, and nothing is notified when
     * they are equal; otherwise both the child and this composite are notified.
     */
    public void updateContacts(List<Contact> contacts) {
        if (!contacts.equals(addressBookAdapter.getContacts())) {
            addressBookAdapter.setContacts(contacts);
            addressBookAdapter.notifyDataSetChanged();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A show is recorded only for the permission row itself. The count check skips position 0
        // when that slot holds the email row, and isShown stops a second recording.
        if (position == 0 && !showCounter.isShown() && contactPermissionAdapter.getItemCount() > 0) {
            showCounter.recordShow();
        }
        super.onBindViewHolder(holder, position);
    }

    public boolean isContactPermissionShown() {
        // The permission child's count is only 0 or 1, so 1 means the row is visible.
        return contactPermissionAdapter.getItemCount() == 1;
    }

    public boolean isEmailToMyselfShown() {
        return emailToMyselfAdapter.getItemCount() == 1;
    }

    @Override
    public Drawable getAdapterIndex(int position) {
        int headerCount = getPinnedHeaderCount();
        // Example: with both header rows shown, the count is 2, positions 0 and 1 get no index,
        // and position 5 maps to contact 3.
        if (position < headerCount) {
            return null;
        }
        return addressBookAdapter.getAdapterIndex(position - headerCount);
    }

    @Override
    public int getAdapterIdOffset(int position) {
        int headerCount = getPinnedHeaderCount();
        if (position < headerCount) {
            // -1 marks a header row with no contact id offset.
            return -1;
        }
        return addressBookAdapter.getAdapterIdOffset(position - headerCount);
    }

    @Override
    public Drawable getSeparatorDrawable() {
        return addressBookAdapter.getSeparatorDrawable();
    }

    @Override
    public int getPinnedHeaderCount() {
        // Between 0 and 2, depending on which optional rows are visible.
        return contactPermissionAdapter.getItemCount() +
                emailToMyselfAdapter.getItemCount();
    }

    /**
     * Recomputes whether the permission row should appear and notifies its observers; call it
     * after a permission answer.
     */
    public void refreshPermissionItem() {
        contactPermissionAdapter.refresh();
    }

    /**
     * Factory for the email row adapter, whose constructor is package-private.
     */
    public static EmailToMyselfAdapter createEmailToMyselfAdapter(Activity activity, boolean showEmailToMyself, AddressbookFragmentListener listener) {
        return new EmailToMyselfAdapter(activity, showEmailToMyself, listener);
    }

    static class ContactPermissionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private final Activity activity;

        @NotNull
        private final PermissionValidator validator;
        private final ShowCounter showCounter;
        private final PermissionRequestListener listener;
        /**
         * Cached; it changes only in refresh, so a permission grant is not reflected until refresh
         * is called.
         */
        private int itemCount;

        public ContactPermissionAdapter(Activity activity, PermissionRequestListener listener, ShowCounter showCounter, @NonNull PermissionValidator validator) {
            this.showCounter = showCounter;
            this.listener = listener;
            this.activity = activity;
            this.validator = validator;
            // Evaluated once here, which reads ShowCounter and the validator at construction.
            itemCount = computeItemCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_permission_bigger_list_item, parent, false);
            // The whole row is the click target and asks the listener for READ_CONTACTS.
            view.setOnClickListener(this);
            return new StaticViewHolder(view);
        }

        /**
         * The row content is fixed in its layout, so there is nothing to bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }


        public int computeItemCount() {
            // Both conditions must hold: the counter still allows showing and the validator says
            // to request.
            return showCounter.shouldShow() && validator.shouldRequestPermission(activity)
                    ? 1
                    : 0;
        }

        @Override
        public void onClick(View v) {
            listener.requestPermission(Permission.READ_CONTACTS);
        }

        public void refresh() {
            itemCount = computeItemCount();
            notifyDataSetChanged();
        }

        protected static class StaticViewHolder
                extends RecyclerView.ViewHolder
                implements RelativePositionViewHolder {

            private int position;

            public StaticViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void updatePosition(int delta) {
            }
        }
    }

    public static class EmailToMyselfAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private final Activity activity;
        /**
         * Fixed at construction, so this adapter's count stays 0 or 1 for its whole life.
         */
        private final boolean showEmailToMyself;
        private final AddressbookFragmentListener listener;

        EmailToMyselfAdapter(Activity activity, boolean showEmailToMyself, AddressbookFragmentListener listener) {
            this.activity = activity;
            this.showEmailToMyself = showEmailToMyself;
            this.listener = listener;
        }

        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NotNull
        public Holder createHolder(@NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_book_list_item, parent, false);
            view.setOnClickListener(this);
            // The view event is logged when a holder is created, not on every bind, and only when
            // the row is enabled.
            if (showEmailToMyself) {
                trackView(activity);
            }
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((Holder) holder, position);
        }

        /**
         * Every position gets the same title and icon, since the adapter has at most one row.
         */
        public void bindHolder(@NotNull Holder holder, int position) {
            holder.title.setText(R.string.address_book_email_to_myself);
            holder.avatar.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_email_to_myself));
        }

        @Override
        public int getItemCount() {
            return showEmailToMyself ? 1 : 0;
        }

        @Override
        public void onClick(View v) {
            listener.onEmailToMyselfClicked();
        }

        @Analytics
        private void trackView(final Context context) {
            LinkedHashMap<String, String> eventParams = new LinkedHashMap<>();
            // No event is logged for a DummyContext.
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent("EmailToMyselfAddressBook_View", eventParams);
            }
        }

        /**
         * Reuses the address book row layout but hides its email field, leaving only title and
         * avatar.
         */
        private static class Holder extends ContactPermissionAdapter.StaticViewHolder {
            final RoundedImageView avatar;
            final TextView title;

            Holder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.contact_name);
                avatar = (RoundedImageView) itemView.findViewById(R.id.contact_avatar);
                itemView.findViewById(R.id.contact_email).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a global list position to a child adapter slot using the current counts of the first
     * two adapters.
     */
    private static class AddressBookPositionConverter implements ListPositionsConverter {
        private final RecyclerView.Adapter[] adapters;

        AddressBookPositionConverter(RecyclerView.Adapter... adapters) {
            this.adapters = adapters;
        }

        @Override
        public AdapterConvertPositionInfo convertPosition(int position) throws IndexOutOfBoundsException {
            RecyclerView.Adapter permissionAdapter = adapters[0];
            if (position < permissionAdapter.getItemCount()) {
                // Example: position 0 for the permission row gives 0 + 65535 as the third value.
                return new AdapterConvertPositionInfo<Integer>(0, 0, position + (1 << 16) - 1);
            }
            RecyclerView.Adapter emailAdapter = adapters[1];
            // Cumulative end of the header rows: permission count plus email count.
            int emailItemCount = permissionAdapter.getItemCount() + emailAdapter.getItemCount();
            if (position < emailItemCount) {
                // Example: with the permission row shown, the email row sits at position 1 and
                // gets 1 + 16777215 = 16777216 as the third value.
                return new AdapterConvertPositionInfo<Integer>(0, 1, position + (1 << 24) - 1);
            }
            // Example: with both header rows shown, position 5 becomes address book position 3 in
            // slot 2.
            int convertedPosition = position - emailItemCount;
            return new AdapterConvertPositionInfo<Integer>(convertedPosition, 2, convertedPosition);
        }

        @Override
        public void add(RecyclerView.AdapterDataObserver observer) {
            // The observer is registered on every child, so a change in any child reaches the
            // composite's observer.
            for (RecyclerView.Adapter adapter : adapters) {
                adapter.registerAdapterDataObserver(observer);
            }
        }

        @Override
        public void remove(RecyclerView.AdapterDataObserver observer) {
            for (RecyclerView.Adapter adapter : adapters) {
                adapter.unregisterAdapterDataObserver(observer);
            }
        }

        @Override
        public void clear() {
        }
    }
}
