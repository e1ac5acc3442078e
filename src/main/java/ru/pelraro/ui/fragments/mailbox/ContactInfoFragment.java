/*
 * Shows one contact's details: avatar, display name and email, an optional notification toggle,
 * actions to compose, filter, search and save to the system contacts app, and a list of phone
 * numbers. The contact arrives as a serialized ContactInfo argument that onCreate reads back, so
 * the fragment has to be built through newInstance. onCreateView builds the views and starts
 * loader 0. That loader queries the contact_phones URI for the current account, and the cursor it
 * returns fills mPhoneInfo, which drives both the phone rows and the phone extras sent by the save
 * action. Each action also logs an analytics event unless the context is a DummyContext.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.cmd.CheckFilterExistingCmd;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCallback;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.SearchAnalyticBase;
import ru.pelraro.logic.plates.NotificationPromoPlate;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.OnCommandCompleted;
import ru.pelraro.ui.BackgroundFromNetworkSetter;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfigurator;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.StringEscapeUtils;
import ru.pelraro.utils.safeutils.PackageManagerUtil;
import ru.pelraro.utils.streams.StringUtils;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
 * Cursor; only loader id 0 is ever started here.
 */
@LogConfig(logLevel = Level.D, logTag = "ContactInfoFragment")
@SuppressLint("ValidFragment")
public class ContactInfoFragment extends BaseMailFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Read from the arguments in onCreate; toggleMute flips its isMuted flag in place, so it holds
     * the mute state the screen shows.
     */
    private ContactInfo mContactInfo;
    private ViewGroup mPhoneContainer;
    private CommonDataManager mDataManager;
    private LayoutInflater mInflater;
    /**
     * Null until the first load finishes, then cleared and refilled on later loads;
     * updatePhoneViews and putPhoneExtras treat null and empty the same way.
     */
    private List<PhoneInfo> mPhoneInfo;
    private VisibilitySelector mVisibilitySelector;
    /**
     * Only assigned when contact notifications are enabled in the configuration; otherwise it
     * stays null.
     */
    private CheckBox mNotificationCheckbox;
    /**
     * Hidden or shown together with mPhoneContainer, depending on whether any phones were loaded.
     */
    private View mPhoneDivider;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onContactPhonesLoaded(loader, (Cursor) data);
    }

    /**
     * Stores the contact under the key "contactInfo", the same key onCreate reads, so the contact
     * survives fragment recreation through the argument Bundle.
     */
    public static ContactInfoFragment newInstance(ContactInfo contactInfo) {
        ContactInfoFragment contactInfoFragment = new ContactInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contactInfo", contactInfo);
        contactInfoFragment.setArguments(bundle);
        return contactInfoFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mInflater = LayoutInflater.from(getActivity());
        mDataManager = CommonDataManager.getInstance(getActivity());
        // getArguments is used without a null check, so a fragment created without newInstance
        // fails here.
        mContactInfo = (ContactInfo) getArguments().getSerializable("contactInfo");
        mVisibilitySelector = new VisibilitySelector();
        // Fade-in on entry; onPause sets the matching fade-out for the exit.
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // The toolbar home arrow finishes the hosting activity instead of popping a back
            // stack.
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().overridePendingTransition(0, R.anim.fade_out);
    }

    @Analytics
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_info, container, false);
        setupToolbar(rootView);
        BackgroundFromNetworkSetter.create(getContext(), (ImageView) rootView.findViewById(R.id.picture_background), R.color.color_bg_placeholder)
                .apply();
        Locator.from(getContext()).locate(ImageLoaderRepository.class)
                .getSafeAvatarLoader(mContactInfo.email)
                .loadAvatar((ImageView) rootView.findViewById(R.id.account_avatar), mContactInfo.name, getActivity());
        ((TextView) rootView.findViewById(R.id.account_name)).setText(getDisplayName());
        ((TextView) rootView.findViewById(R.id.contact_email)).setText(mContactInfo.email);

        View emailContainer = rootView.findViewById(R.id.email_container);
        // A tap and a long press both copy the email, and the clip is labelled with the
        // R.string.email text.
        CopyToClipboardListener listener = new CopyToClipboardListener(R.string.email, mContactInfo.email);
        emailContainer.setOnClickListener(listener);
        emailContainer.setOnLongClickListener(listener);

        // The notification row, its checkbox and the promo plate are only wired when the
        // configuration enables contact notifications.
        if (ConfigurationRepository.getInstance(getContext()).getConfiguration().isContactNotificationsEnabled()) {
            View notificationContainer = rootView.findViewById(R.id.notification_container);
            notificationContainer.setVisibility(View.VISIBLE);
            notificationContainer.setOnClickListener(v -> toggleMute());
            mNotificationCheckbox = (CheckBox) rootView.findViewById(R.id.notification_checkbox);
            // Checked means notifications are on, so the box shows the inverse of isMuted.
            mNotificationCheckbox.setChecked(!mContactInfo.isMuted);
            mNotificationCheckbox.setOnClickListener(v -> toggleMute());

            NotificationPromoPlate plate = new NotificationPromoPlate(getContext());
            // When the promo plate is due, it takes the place of the action-buttons divider and
            // restyles the row; resetPlateState runs right after showing, and the view is logged
            // once here.
            if (plate.shouldShowPlate()) {
                rootView.findViewById(R.id.action_buttons_divider).setVisibility(View.GONE);
                rootView.findViewById(R.id.notification_promo_view).setVisibility(View.VISIBLE);
                notificationContainer.setBackgroundResource(R.drawable.selectable_item_bg_promo);
                plate.resetPlateState();
                trackNotificationPromoView();
            } else {
                rootView.findViewById(R.id.notification_divider).setVisibility(View.VISIBLE);
            }
        }

        rootView.findViewById(R.id.notification_container).setOnClickListener(v -> toggleMute());

        rootView.findViewById(R.id.contact_write_letter).setOnClickListener(v -> onComposeClick());

        View contactFilter = rootView.findViewById(R.id.contact_filter);
        contactFilter.setOnClickListener(v -> onFilterClick());
        // The filter button is shown only when VisibilityController.ALL is enabled for the current
        // account's login.
        mVisibilitySelector.setFilterVisibility(contactFilter, getContext(), mDataManager);

        View searchAllButton = rootView.findViewById(R.id.search_all_mails);
        searchAllButton.setOnClickListener(v -> onSearchClick());

        View contactSave = rootView.findViewById(R.id.contact_save);
        contactSave.setOnClickListener(v -> onSaveClick());
        // The save button becomes INVISIBLE, keeping its space, when no app resolves the
        // insert-or-edit contact intent.
        mVisibilitySelector.setContactAppVisibility(contactSave, getContext());

        mPhoneContainer = (ViewGroup) rootView.findViewById(R.id.phone_container);
        // Starts loader 0; onCreateLoader builds the phone query and onLoadFinished turns the
        // cursor into rows.
        getLoaderManager().initLoader(0, null, this);
        // The tag records load progress: this started value is replaced by the finished value in
        // onContactPhonesLoaded once the rows are built.
        mPhoneContainer.setTag(getResources().getString(R.string.tag_load_contacts_started));
        mPhoneDivider = rootView.findViewById(R.id.phone_divider);

        Context context = getContext();
        Map<String, String> attributes = new LinkedHashMap<>();
        // Analytics is skipped whenever the context is a DummyContext; the same guard repeats for
        // every event below.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ContactInfo_View", attributes);
        }

        return rootView;
    }

    /**
     * Installs the toolbar as the support action bar with a blank title, reuses its own navigation
     * icon as the home-as-up indicator, then hands it to ToolbarConfigurator for the title.
     */
    private void setupToolbar(View rootView) {
        CustomToolbar toolbar = (CustomToolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The icon is read from the toolbar before setSupportActionBar and then reapplied as the
        // up indicator.
        final Drawable icon = toolbar.getNavigationIcon();
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(icon);

        new ToolbarConfigurator().createTitleManager(getActivity(), toolbar);
    }

    /**
     * Falls back to the email when the name is null or only whitespace, so a name of "  " shows
     * the email; the chosen string is then unescaped.
     */
    private String getDisplayName() {
        return StringEscapeUtils.unescape(mContactInfo.name == null || mContactInfo.name.trim().length() == 0 ? mContactInfo.email : mContactInfo.name);
    }

    /**
     * Column 0 is the number and column 1 its type, matching the projection order in
     * onCreateLoader; a null cursor leaves an empty list, never a null one.
     */
    private void loadPhones(Cursor cursor) {
        if (mPhoneInfo == null) {
            mPhoneInfo = new ArrayList<>();
        } else {
            mPhoneInfo.clear();
        }
        while (cursor != null && cursor.moveToNext()) {
            final String phone = cursor.getString(0);
            final int type = cursor.getInt(1);
            mPhoneInfo.add(new PhoneInfo(phone, type));
        }
    }

    /**
     * Rebuilds every row from scratch; with no phones, both the container and its divider are
     * GONE.
     */
    private void updatePhoneViews() {
        mPhoneContainer.removeAllViews();
        if (mPhoneInfo == null || mPhoneInfo.isEmpty()) {
            mPhoneContainer.setVisibility(View.GONE);
            mPhoneDivider.setVisibility(View.GONE);
            return;
        }
        mPhoneContainer.setVisibility(View.VISIBLE);
        mPhoneDivider.setVisibility(View.VISIBLE);
        int index = 0;
        for (PhoneInfo info : mPhoneInfo) {
            addPhoneView(info.phone, info.type, index++);
        }
    }

    private void addPhoneView(String phone, int type, int index) {
        final View phoneView = mInflater.inflate(R.layout.contact_info_phone_item, mPhoneContainer, false);

        // type is a ContactsContract phone type code; getTypeLabel turns it into a localized
        // label, and "" is the custom label used for the custom type.
        final CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), type, "");

        ((TextView) phoneView.findViewById(R.id.contact_phone)).setText(phone);
        ((TextView) phoneView.findViewById(R.id.phone_type)).setText(typeLabel);

        // The SMS button holds the activity as its context for starting the messaging intent.
        phoneView.findViewById(R.id.send_sms).setOnClickListener(new SmsListener(getActivity(), phone));

        final CopyToClipboardListener listener = new CopyToClipboardListener(R.string.phone_number, phone);
        phoneView.setOnLongClickListener(listener);
        phoneView.setOnClickListener(listener);

        // Only the first row shows the phone icon; later rows use INVISIBLE, which keeps the
        // icon's space. For phones [a, b, c], only a shows the icon.
        if (index > 0) {
            phoneView.findViewById(R.id.phone_icon).setVisibility(View.INVISIBLE);
        }
        mPhoneContainer.addView(phoneView);
    }

    /**
     * Submits an existing-filter check for this sender and, without waiting for it, opens the
     * add-filter screen; the check's callback only shows a toast when filters already exist.
     */
    @Analytics
    private void onFilterClick() {
        // The application context is captured for the callback, so the toast does not depend on
        // this fragment's activity.
        final Context appContext = getActivity().getApplicationContext();
        final CommonDataManager manager = CommonDataManager.getInstance(appContext);
        FilterParameters params = new FilterParameters.Builder()
                .setFroms(new ArrayList<>(Arrays.asList(mContactInfo.email)))
                .build();
        manager.submitFilter(params, new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // The completed command is cast to CheckFilterExistingCmd. The plural template is
                // picked by the count, e.g. 2 existing filters pick the plural form, and it is
                // filled with their joined names.
                CheckFilterExistingCmd checkFilterCmd = (CheckFilterExistingCmd) command;
                List<String> oldElements = checkFilterCmd.getExistingFilters();
                int quantity = oldElements.size();
                if (quantity > 0) {
                    Resources res = appContext.getResources();
                    String template = res.getQuantityString(R.plurals.filterAlreadyExist, quantity);
                    Toast.makeText(appContext, String.format(template, StringUtils.join(oldElements)), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The filter screen is started through a custom action string, with the current account
        // login and the sender as a one-element array.
        Intent intent = new Intent(getString(R.string.action_add_filter));
        intent.putExtra("account_name", manager.getCurrentMailbox().getProfile().getLogin());
        intent.putExtra("from_emails", new String[]{mContactInfo.email});
        startActivity(intent);

        Context context = getContext();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Action", String.valueOf("Filter"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ContactInfo_Action", attributes);
        }
    }

    /**
     * Sends the new state, the inverse of the current isMuted, before flipping the local flag,
     * because the request reads isMuted first. An unmuted contact sends muted=true, becomes
     * isMuted=true, and the checkbox ends unchecked.
     */
    private void toggleMute() {
        CommonDataManager.getInstance(getContext()).setAddressMuted(mContactInfo.email, !mContactInfo.isMuted, new EmptyCallback());
        mContactInfo.toggleMuteState();
        trackMuteChange(mContactInfo.isMuted);
        // Resyncs the checkbox after every toggle, whether the row or the box itself was tapped.
        mNotificationCheckbox.setChecked(!mContactInfo.isMuted);
    }

    @Analytics
    private void trackNotificationPromoView() {
        Context context = getContext();
        Map<String, String> statisticsMap = new LinkedHashMap<>();
        statisticsMap.put("place", String.valueOf("contact_info"));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ContactNotification_View", statisticsMap);
        }
    }

    @Analytics
    public void trackMuteChange(@Analytics.Param boolean enabled) {
        Context context = getContext();
        Map<String, String> statisticsMap = new LinkedHashMap<>();
        statisticsMap.put("place", String.valueOf("contact_info"));
        statisticsMap.put("mute", String.valueOf(enabled));

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ContactNotification_Action", statisticsMap);
        }
    }

    @Analytics
    private void onComposeClick() {
        // Compose goes through SharingActivity with an ACTION_SEND intent pinned to this app's
        // package, and the recipient is the contact's full string rather than the bare email.
        final Intent composeIntent = WriteActivity
                .createIntentForAction(Intent.ACTION_SEND)
                .setClass(getActivity(), SharingActivity.class)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setType("text/plain")
                .setPackage(getActivity().getPackageName())
                .putExtra(Intent.EXTRA_EMAIL, new String[]{mContactInfo.full});
        startActivity(composeIntent);

        Context context = getContext();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Action", String.valueOf("Compose"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ContactInfo_Action", attributes);
        }
    }

    @Analytics
    private void onSearchClick() {
        // Builds a from-sender search, logs it, then passes it serialized to SearchActivity with
        // the FROM search type and no transition animation.
        MailboxSearch search = MailboxSearch.createSearchForFrom(mContactInfo.email);
        StartSearchAnalytic analytic = new StartSearchAnalytic(search);
        analytic.trackStartSearch(getContext());

        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("extra_search_query", (Serializable) search);
        intent.putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        Context context = getContext();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Action", String.valueOf("Search"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ContactInfo_Action", attributes);
        }
    }

    @Analytics
    private void onSaveClick() {
        // Opens the contact editor prefilled with the email, name and any loaded phones;
        // finishActivityOnSaveCompleted asks the editor to close after saving.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mContactInfo.email);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, mContactInfo.name);
        putPhoneExtras(intent);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivity(intent);

        Context context = getContext();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Action", String.valueOf("Save"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ContactInfo_Action", attributes);
        }
    }

    /**
     * Every phone in mPhoneInfo is passed to the contacts app as its own data row, with its type.
     */
    private void putPhoneExtras(Intent intent) {
        // Nothing is added when the phones have not loaded yet or none were found.
        if (mPhoneInfo == null || mPhoneInfo.isEmpty()) {
            return;
        }
        ArrayList<ContentValues> data = new ArrayList<>();
        for (PhoneInfo info : mPhoneInfo) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, info.phone);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, info.type);
            data.add(values);
        }
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI is Contact.CONTENT_URI followed by contact_phones, the account login and the
        // email, each appended as an encoded path segment.
        String account = mDataManager.getCurrentMailbox().getProfile().getLogin();
        Uri uri = Contact.CONTENT_URI.buildUpon()
                .appendPath("contact_phones")
                .appendPath(account)
                .appendPath(mContactInfo.email)
                .build();

        // Column order matters: loadPhones reads the number at index 0 and the type at 1.
        String[] projection = {"phone_number", "type"};

        return new CursorLoader(getActivity(), uri, projection, null, null, null);
    }

    /**
     * Destroys loader 0 after its first delivery, so phones load once per view creation and later
     * data changes do not refresh the rows.
     */
    public void onContactPhonesLoaded(Loader<Cursor> loader, Cursor cursor) {
        loadPhones(cursor);
        updatePhoneViews();
        getLoaderManager().destroyLoader(0);
        mPhoneContainer.setTag(getResources().getString(R.string.tag_load_contacts_finished));
    }

    @Override
    public void onLoaderReset(Loader loader) {
        mPhoneContainer.removeAllViews();
    }

    /**
     * Wraps one MailboxSearch for SearchAnalyticBase, so its getters describe that search;
     * requestFrom marks the event as coming from the contact screen.
     */
    private static class StartSearchAnalytic extends SearchAnalyticBase {

        private final MailboxSearch mailboxSearch;

        private StartSearchAnalytic(MailboxSearch mailboxSearch) {
            this.mailboxSearch = mailboxSearch;
        }

        @Override
        protected MailboxSearch getSearch() {
            return mailboxSearch;
        }

        @Analytics
        private void trackStartSearch(Context context) {
            Map<String, String> attributes = new LinkedHashMap<>();
            attributes.put("tab", String.valueOf(getTab()));
            attributes.put("unread", String.valueOf(getUnread()));
            attributes.put("attach", String.valueOf(getAttach()));
            attributes.put("date", String.valueOf(getDate()));
            attributes.put("folder", String.valueOf(getFolder()));
            attributes.put("category", String.valueOf(getCategory()));
            attributes.put("requestFrom", String.valueOf("contactInfo"));
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent("SearchUserStartSearch_Action", attributes);
            }
        }
    }

    /**
     * Holds no state; each method sets one action view's visibility.
     */
    public static class VisibilitySelector {
        public void setFilterVisibility(View filterContainer, Context context, DataManager manager) {
            AccountManagerWrapper am = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
            String account = manager.getCurrentMailbox().getProfile().getLogin();
            if (ChooseAccountActivity.VisibilityController.ALL.isEnabled(am, account)) {
                filterContainer.setVisibility(View.VISIBLE);
            } else {
                filterContainer.setVisibility(View.GONE);
            }
        }

        public void setContactAppVisibility(View contactSave, Context context) {
            Intent contactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            contactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            // When no activity matches, withDefault(null) yields null, which hides the button.
            ResolveInfo info = PackageManagerUtil.createRequestInitiator(context)
                    .resolveActivity(contactIntent, PackageManager.MATCH_DEFAULT_ONLY).withDefault(null).get();
            if (info == null) {
                contactSave.setVisibility(View.INVISIBLE);
            } else {
                contactSave.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Serializable so it can travel in the argument Bundle; name, email and full are fixed, while
     * isMuted changes through toggleMuteState.
     */
    public static class ContactInfo implements Serializable {
        public final String name;
        public final String email;
        public final String full;
        public boolean isMuted;


        public ContactInfo(String name, String email, String full, boolean mute) {
            this.name = name;
            this.email = email;
            this.full = full;
            isMuted = mute;
        }

        public void toggleMuteState() {
            isMuted = !isMuted;
        }
    }

    /**
     * Opens an sms: URI for the number with ACTION_VIEW, so the system picks the messaging app.
     */
    private static class SmsListener implements View.OnClickListener {
        private Context mContext;
        private String mPhone;

        SmsListener(Context context, String phone) {
            mContext = context;
            mPhone = phone;
        }

        @Override
        public void onClick(View v) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mPhone)));
        }
    }

    /**
     * One number and its ContactsContract phone type code, as read from the cursor.
     */
    private static class PhoneInfo {
        final String phone;
        final int type;

        private PhoneInfo(String phone, int type) {
            this.phone = phone;
            this.type = type;
        }
    }
}
