/*
 * Lists mailbox profiles as security rows with the login, a display name, an avatar and a
 * change-phone button whose taps go to AvatarClickedCallback. The callback and a
 * VisibilityController are fixed at construction, and the controller decides for each login
 * whether the button is enabled. getView keeps the child views in a ViewHolder stored as the row's
 * tag, so a recycled row skips the lookups and bindView only sets values. setProfiles replaces the
 * backing list.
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

import com.my.mail.R;

import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.utils.Locator;

public class AccountsSecurityAdapter extends BaseAdapter {

    public interface AvatarClickedCallback {
        void onAvatarClicked(MailboxProfile profile);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private List<MailboxProfile> profiles;
    private AvatarClickedCallback callback;
    private ChooseAccountActivity.VisibilityController visibilityController;
    private final ImageLoaderRepository imageLoader;
    private final AccountManager accountManager;

    public AccountsSecurityAdapter(Context context, List<MailboxProfile> profiles,
                                   AvatarClickedCallback callback, ChooseAccountActivity.VisibilityController controller) {
        this.context = context;
        this.profiles = profiles;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
        this.visibilityController = controller;
        imageLoader = Locator.from(context).locate(ImageLoaderRepository.class);
        accountManager = AccountManager.get(this.context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return getProfile(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public MailboxProfile getProfile(int position) {
        return profiles.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a freshly inflated row builds a ViewHolder. A recycled convertView already carries
        // one in its tag, and the cast below relies on that.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.account_security_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.email = (TextView) rowView.findViewById(R.id.account_email);
            viewHolder.name = (TextView) rowView.findViewById(R.id.account_name);
            viewHolder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
            viewHolder.changePhoneButton = rowView.findViewById(R.id.change_phone_button);
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        bindView(holder, profiles.get(position));
        return rowView;
    }

    private String getDisplayName(String login) {
        Account account = new Account(login, "com.my.mail");
        final String firstName = accountManager.getUserData(account, "account_key_first_name");
        final String lastName = accountManager.getUserData(account, "account_key_last_name");
        // For example, "Ann" and "Lee" give "Ann Lee". trim drops the spare space when one part is
        // empty. A null part counts as empty.
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    private void bindView(ViewHolder holder, MailboxProfile profile) {
        final String login = profile.getLogin();
        holder.email.setText(login);
        final String currentName = getDisplayName(login);
        // An empty name, as when neither name is stored, hides the name line. The else branch must
        // set VISIBLE again because a recycled row may have been hidden for another profile.
        if (TextUtils.isEmpty(currentName)) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setText(currentName);
            holder.name.setVisibility(View.VISIBLE);
        }

        // The click listener reads the profile from this tag when the button is tapped.
        holder.changePhoneButton.setTag(profile);

        // The avatar loader gets the login here, not a display name.
        imageLoader.getSafeAvatarLoader(login).loadAvatar(holder.avatar, login, context);

        AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
        if (visibilityController.isEnabled(accountManagerWrapper, login)) {
            holder.changePhoneButton.setEnabled(true);
            holder.changePhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAvatarClicked((MailboxProfile) v.getTag());
                }
            });
        } else {
            // A disabled button delivers no clicks. The tag set above still points at the current
            // profile.
            holder.changePhoneButton.setEnabled(false);
        }
    }

    /**
     * Replaces only the list. The list view shows the new rows once notifyDataSetChanged is
     * called.
     */
    public void setProfiles(List<MailboxProfile> profiles) {
        this.profiles = profiles;
    }

    /**
     * Holds a row's child views, found once when the row is inflated.
     */
    private static class ViewHolder {
        private TextView email;
        private TextView name;
        private ImageView avatar;
        private View changePhoneButton;
    }
}
