/*
 * Lists mailbox profiles as rows that show the login, first and last name and an avatar, with edit
 * icons that report taps through AvatarClickedCallback. getView reuses or inflates a row and
 * bindAccountItem fills it. bindNameViews reads both names from AccountManager user data and
 * returns them joined, and the avatar loader gets that joined name. isProfileEnabled sets the row
 * background and the enabled state of the names and the avatar, and decides whether the edit icons
 * are shown. The callback is supplied after construction through setCallback.
 */
package ru.pelraro.ui.fragments.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.utils.Locator;

class AccountsAndNamesAdapter extends BaseAdapter {
    public interface AvatarClickedCallback {
        void onAvatarClicked(MailboxProfile profile);

        void onFirstNameClicked(MailboxProfile profile, String firstName);

        void onLastNameClicked(MailboxProfile profile, String lastName);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private List<MailboxProfile> profiles;
    /**
     * Stays null until setCallback is called. The avatar click skips the call while it is null.
     */
    AvatarClickedCallback callback = null;
    private final ImageLoaderRepository imageLoader;
    private AccountManager accountManager;

    public AccountsAndNamesAdapter(Context context, List<MailboxProfile> profiles) {
        this.context = context;
        this.profiles = profiles;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = Locator.from(context).locate(ImageLoaderRepository.class);
        accountManager = AccountManager.get(this.context.getApplicationContext());
    }

    public void setCallback(AvatarClickedCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // A recycled row is bound again in full, so its texts, states, tags and listeners are set
        // afresh for the new profile.
        if (convertView == null) {
            view = inflater.inflate(R.layout.avatar_name_item, null);
        } else {
            view = convertView;
        }
        bindAccountItem(view, profiles.get(position));
        return view;
    }


    private void bindAccountItem(View view, MailboxProfile profile) {
        final String login = profile.getLogin();
        final View accountContainer = view.findViewById(R.id.account_details);
        accountContainer.setBackgroundColor(isProfileEnabled(profile)
                ? ContextCompat.getColor(context, R.color.color_bg)
                : ContextCompat.getColor(context, R.color.color_bg_secondary));
        TextView emailView = (TextView) view.findViewById(R.id.account_email);
        emailView.setText(login);
        // The joined name, e.g. "Ann Lee", or "" when both names are empty, is passed to the
        // avatar loader together with the login.
        final String resolvedName = bindNameViews(view, profile);

        final ImageView avatar = (ImageView) view.findViewById(R.id.account_avatar);
        if (avatar != null) {
            avatar.setEnabled(isProfileEnabled(profile));
            imageLoader.getSafeAvatarLoader(login).loadAvatar(avatar, resolvedName, context, (String) null);
            // The listener reads the profile back from the clicked view's tag.
            avatar.setTag(profile);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onAvatarClicked((MailboxProfile) v.getTag());
                    }
                }
            });
        }
    }

    /**
     * Reads the first and last name from the account's user data, shows them in the two name
     * fields, and wires each edit icon to report its profile along with the name read here. The
     * names are captured when the row is bound, so a click reports the value from the last
     * binding.
     */
    private String bindNameViews(View view, MailboxProfile profile) {
        Account account = new Account(profile.getLogin(), "com.my.mail");
        final String firstName = accountManager.getUserData(account, "account_key_first_name");
        final String lastName = accountManager.getUserData(account, "account_key_last_name");

        TextView firstNameView = (TextView) view.findViewById(R.id.account_first_name);
        firstNameView.setText(firstName);
        firstNameView.setEnabled(isProfileEnabled(profile));
        firstNameView.setHorizontallyScrolling(true);
        TextView lastNameView = (TextView) view.findViewById(R.id.account_last_name);
        lastNameView.setText(lastName);
        lastNameView.setEnabled(isProfileEnabled(profile));
        lastNameView.setHorizontallyScrolling(true);

        // For profiles that are not enabled the edit icons are removed from the layout (GONE)
        // rather than shown disabled.
        final ImageView nameEditFirstName = (ImageView) view.findViewById(R.id.account_first_name_icon);
        nameEditFirstName.setTag(profile);
        nameEditFirstName.setVisibility(isProfileEnabled(profile) ? View.VISIBLE : View.GONE);
        nameEditFirstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFirstNameClicked((MailboxProfile) v.getTag(), firstName);
            }
        });

        final ImageView nameEditLastName = (ImageView) view.findViewById(R.id.account_last_name_icon);
        nameEditLastName.setTag(profile);
        nameEditLastName.setVisibility(isProfileEnabled(profile) ? View.VISIBLE : View.GONE);
        nameEditLastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onLastNameClicked((MailboxProfile) v.getTag(), lastName);
            }
        });

        return joinNames(firstName, lastName);
    }

    /**
     * Skips null or empty parts and joins the rest with a space: ("Ann", null) gives "Ann",
     * ("Ann", "Lee") gives "Ann Lee", and two empty parts give "".
     */
    private String joinNames(String firstName, String lastName) {
        final List<String> nameParts = new ArrayList<>();
        if (!TextUtils.isEmpty(firstName)) {
            nameParts.add(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            nameParts.add(lastName);
        }
        return TextUtils.join(" ", nameParts);
    }

    /**
     * A profile counts as enabled only when VisibilityController.ALL enables its login and
     * CommonDataManager reports httpOnlyFeatureE for it. Both checks run again on every call.
     */
    private boolean isProfileEnabled(MailboxProfile profile) {
        AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
        boolean enabled = ChooseAccountActivity.VisibilityController.ALL.isEnabled(accountManagerWrapper, profile.getLogin());

        CommonDataManager manager = CommonDataManager.getInstance(context);
        final boolean hasHttpChangingNames = manager.checkFeatureForLogin(profile.getLogin(), MailFeature.httpOnlyFeatureE);
        enabled &= hasHttpChangingNames;
        return enabled;
    }
}
