/*
 * Shows the user's contacts in a RecyclerView and loads them by posting an access event whose
 * listener calls back into onContactsLoaded. The last loaded list is kept in a static cache shared
 * by every instance, so a new screen can show contacts before a progress dialog would be needed.
 * onActivityCreated shows the cache or a progress dialog, then calls loadContacts, which posts the
 * event only when the address book feature is enabled. Reloads also come from a ResourceObserver
 * registered between attach and detach, and from resume or a permission answer once READ_CONTACTS
 * no longer needs requesting; on destroy the cache is cut to 100 entries.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.TimerEvaluator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AddressbookFragmentListener;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.fragments.ShowCounter;
import ru.pelraro.ui.fragments.ShowCounters;
import ru.pelraro.ui.fragments.adapter.AddressBookAdapter;
import ru.pelraro.ui.fragments.adapter.PermissionedAddressBookAdapter;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionListener;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.CastUtils;

@LogConfig(logLevel = Level.V, logTag = "AddressBookFragment")
public class AddressBookFragment extends AbstractAccessFragment {

    private static final Log LOG = Log.getLog(AddressBookFragment.class);

    /**
     * Shared by all instances and null until the first load; it holds the same list object that
     * onContactsLoaded received.
     */
    private static List<Contact> cachedContacts;
    private ProgressDialog progressDialog;
    protected AddressbookFragmentListener listener;
    private PermissionedAddressBookAdapter adapter;
    private ShowCounter showCounter;

    /**
     * Listens for the contact directory and contact item MIME types; a change or an invalidation
     * both trigger a fresh load after the base handling runs.
     */
    private final ResourceObserver contactsObserver = new ResourceObserver(
            "vnd.android.cursor.dir/vnd.com.my.mailbox.contacts.contact",
            "vnd.android.cursor.item/vnd.com.my.mailbox.contacts.contact") {
        @Override
        public void onChanged() {
            super.onChanged();
            reloadContacts();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            reloadContacts();
        }
    };

    private static void setCachedContacts(List<Contact> contacts) {
        AddressBookFragment.cachedContacts = contacts;
    }

    /**
     * Edits the cached list in place through its iterator, dropping only contacts whose account
     * equals accountName; contacts with a null account stay. Example: accounts [acc1, null, acc2]
     * with "acc1" leave the last two. A null cache is left alone.
     */
    public static void removeContactsForAccount(String accountName) {
        if (cachedContacts != null) {
            for (Iterator<Contact> iterator = cachedContacts.iterator(); iterator.hasNext(); ) {
                Contact contact = iterator.next();
                if (contact.getAccount() != null && contact.getAccount().equals(accountName)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Keeps the first 100 contacts, so 250 become 100 and 40 stay 40; the result is a subList view
     * over the earlier list.
     */
    private static void cropCache() {
        if (cachedContacts != null && cachedContacts.size() > 0) {
            cachedContacts = cachedContacts.subList(0, Math.min(cachedContacts.size(), 100));
            LOG.v("cropAddressBookCache()");
        }
    }

    public static List<Contact> getCachedContacts() {
        return cachedContacts;
    }

    public static AddressBookFragment newInstance() {
        return new AddressBookFragment();
    }

    /**
     * The flag is only half the condition: shouldIncludeSelf also needs the email-to-myself
     * suggestions config to be enabled.
     */
    public static AddressBookFragment newInstanceIncludingSelf() {
        Bundle args = new Bundle();
        args.putBoolean("include_email_to_myself", true);
        AddressBookFragment fragment = new AddressBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is handed to both adapters in onCreateView, so it must be set before the
        // view is created.
        listener = CastUtils.cast(activity, AddressbookFragmentListener.class);
        // Paired with the unregister in onDetach, so contact changes reload the list only while
        // the fragment is attached.
        getDataManager().registerResourceObserver(contactsObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCounter = ShowCounters.createAddressBookCounter(getActivity());
    }

    @Override
    public void onDetach() {
        getDataManager().unregisterResourceObserver(contactsObserver);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a cache the list shows at once and no dialog appears, but loadContacts still runs
        // to refresh it.
        if (getCachedContacts() != null) {
            updateAdapter(getCachedContacts());
        } else {
            showProgress();
        }
        loadContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bounds the static cache once this screen is gone, while keeping enough entries for a
        // quick start next time.
        cropCache();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.address_book, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);
        // The permission adapter combines the contacts adapter and the email-to-myself adapter;
        // the decorations get the same instance so they can ask which header rows are shown.
        adapter = new PermissionedAddressBookAdapter(getActivity(), createAdapter(), new FragmentPermissionListener(this), showCounter,
                PermissionedAddressBookAdapter.createEmailToMyselfAdapter(getActivity(), shouldIncludeSelf(), listener));
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new ContactsListDecoration(getActivity(), adapter));
        list.addItemDecoration(new LetterDecoration(adapter));
        int padding = getResources().getDimensionPixelSize(R.dimen.list_boundary_padding);
        list.addItemDecoration(new BoundaryPaddingDecoration(padding));
        setupToolbar(rootView);
        return rootView;
    }

    /**
     * Returns false when there are no arguments or no context, as with newInstance. Otherwise both
     * the argument flag and the config switch must be true.
     */
    private boolean shouldIncludeSelf() {
        Bundle args = getArguments();
        Context context = getContext();
        if (args != null && context != null) {
            Configuration config = ConfigurationRepository.getInstance(context).getConfiguration();
            return args.getBoolean("include_email_to_myself", false) &&
                    config.getEmailToMyselfSuggestionsConfig().isEnabled();
        }
        return false;
    }

    @NonNull
    protected AddressBookAdapter createAdapter() {
        return new AddressBookAdapter(getActivity(), listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContactsPermission();
    }

    private void setupToolbar(View rootView) {
        // Needed so onOptionsItemSelected gets the home item set up below.
        setHasOptionsMenu(true);
        View actionBarShadow = rootView.findViewById(R.id.action_bar_shadow);
        CustomToolbar toolbar = (CustomToolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.contacts);

        final ToolbarManager manager = new ToolbarConfigurator()
                .createTitleManagerWithAnchor(getActivity(), toolbar, actionBarShadow);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setHomeAsUpIndicator(manager.getConfiguration().getUpIcon());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the whole activity rather than popping this fragment.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void loadContacts() {
        // When the feature is off, no event is posted and onContactsLoaded is never called.
        if (getDataManager().isFeatureEnabled(MailFeature.addressBookFeature, new Void[0])) {
            getAccessorComponent().postEvent(createGetContactsEvent());
        }
    }

    @NonNull
    protected GetContactsEvent createGetContactsEvent() {
        return new GetContactsEvent(this);
    }

    /**
     * Called through GetContactsEvent's listener. The list replaces the cache, and the empty-list
     * message is shown only while the fragment is added, since getContext would otherwise have
     * nothing to return.
     */
    public void onContactsLoaded(@NonNull List<Contact> contacts) {
        hideProgress();
        updateAdapter(contacts);
        setCachedContacts(contacts);
        if (contacts.isEmpty() && isAdded()) {
            AppReporter.getInstance(getContext())
                    .createBuilder()
                    .withMessage(R.string.contacts_empty_addressbook)
                    .withInfoStyle()
                    .show();
        }
    }

    public CommonDataManager getDataManager() {
        return CommonDataManager.getInstance(getContext());
    }

    private void showProgress() {
        // A new dialog is made on each call; hideProgress dismisses only the latest one, and only
        // if it is showing.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.mailbox_progress_load_addressbook));
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A null list is skipped so the adapter keeps what it has.
     */
    private void updateAdapter(List<Contact> contacts) {
        if (contacts != null) {
            adapter.updateContacts(contacts);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refreshContactsPermission();
    }

    /**
     * Runs from onResume and after a permission answer. Once READ_CONTACTS no longer needs
     * requesting, it updates the permission row, asks the current account to sync contacts, and
     * reloads.
     */
    private void refreshContactsPermission() {
        if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
            adapter.refreshPermissionItem();
            getDataManager().requestCurrentAccountSync("com.my.mailbox.contacts");
            reloadContacts();
        }
    }

    private void reloadContacts() {
        loadContacts();
    }

    /**
     * formatDuration widens the int milliseconds to a Long and hands them to
     * TimerEvaluator.format.
     */
    public static class ContactsEvaluator extends TimerEvaluator {
        public ContactsEvaluator(String logTag) {
            super(logTag);
        }

        public String formatDuration(int millis) {
            return super.format(Long.valueOf(millis));
        }
    }

    /**
     * Draws dividers under the header rows and, when there are no contacts, an empty-state view in
     * the middle of the list.
     */
    private static class ContactsListDecoration extends RecyclerView.ItemDecoration {

        private PermissionedAddressBookAdapter adapter;
        private Drawable divider;
        private View emptyView;

        public ContactsListDecoration(Context context, PermissionedAddressBookAdapter adapter) {
            this.adapter = adapter;
            divider = context.getResources().getDrawable(R.drawable.contacts_permission_horizontal_divider);
        }

        /**
         * Header rows are taken to be the first visible children. With both shown, dividers go
         * under children 0 and 1; with only email-to-myself shown, under child 0.
         */
        @Override
        public void onDrawOver(@NotNull Canvas c, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
            boolean contactsPermissionHeaderVisible = adapter.isContactPermissionShown();
            boolean emailToMyselfShown = adapter.isEmailToMyselfShown();
            if (contactsPermissionHeaderVisible) {
                drawDivider(parent.getChildAt(0), parent, c);
            }
            if (emailToMyselfShown) {
                drawDivider(parent.getChildAt(contactsPermissionHeaderVisible ? 1 : 0), parent, c);
            }
        }

        /**
         * The divider spans the padded width and starts at the child's bottom plus its bottom
         * margin. Its height is the drawable's intrinsic height.
         */
        private void drawDivider(View view, RecyclerView parent, Canvas c) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int top = view.getBottom() + params.bottomMargin;
            int bottom = top + this.divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // Example: a parent 1000 px tall and an empty view 200 px tall give top 400. The tag
            // on the RecyclerView records the empty state for code that reads it.
            if (isOnlyPermissionItems()) {
                View view = getEmptyView(parent);
                int top = (parent.getHeight() - view.getHeight()) / 2;
                drawCenteredView(c, view, top);
                setEmptyStateTag(parent, true);
            } else {
                setEmptyStateTag(parent, false);
            }
        }

        /**
         * If the item count equals the number of shown header rows, there are no contacts.
         * Example: both headers shown and 2 items gives true.
         */
        private boolean isOnlyPermissionItems() {
            boolean isHeaderShown = adapter.isContactPermissionShown();
            int visibleItems = 0;
            if (isHeaderShown) {
                visibleItems++;
            }
            if (adapter.isEmailToMyselfShown()) {
                visibleItems++;
            }
            return adapter.getItemCount() == visibleItems;
        }

        /**
         * Inflated once and reused. It is measured on each draw at exactly the parent width with
         * unbounded height, then laid out at the origin so it can draw without being attached.
         */
        private View getEmptyView(RecyclerView parent) {
            if (emptyView == null) {
                emptyView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.empty_contacts_view, parent, false);
            }
            emptyView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED));
            emptyView.layout(0, 0, emptyView.getMeasuredWidth(), emptyView.getMeasuredHeight());
            return emptyView;
        }

        private void drawCenteredView(Canvas c, View view, int top) {
            // Save and restore keep the translation from moving anything drawn after the empty
            // view.
            c.save();
            c.translate(0, top);
            view.draw(c);
            c.restore();
        }

        private void setEmptyStateTag(RecyclerView view, boolean isEmpty) {
            view.setTag(R.id.address_book_recycler_tag_key, isEmpty);
        }

    }

    /**
     * access hands this event to loadAllContacts. getCallHandler routes the results back to the
     * fragment: a load fills the list, a failure only closes the dialog.
     */
    protected static class GetContactsEvent extends FragmentAccessEvent<AddressBookFragment, DataManager.GetContactsListener> {
        private static final long serialVersionUID = 3385749601099385444L;

        GetContactsEvent(AddressBookFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().loadAllContacts(accessCallBackHolder, this);
        }

        @NonNull
        @Override
        protected DataManager.GetContactsListener getCallHandler(@NonNull final AddressBookFragment fragment) {
            return new DataManager.GetContactsListener() {
                @Override
                public void onContactsLoaded(@NonNull List<Contact> contacts) {
                    fragment.onContactsLoaded(contacts);
                }

                // A failed load closes a progress dialog that is showing.
                @Override
                public void onContactsFailed() {
                    fragment.hideProgress();
                }
            };
        }
    }

}
