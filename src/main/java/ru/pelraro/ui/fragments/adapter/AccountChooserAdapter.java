/*
 * Shows mailbox profiles as list rows with an avatar, the login and an optional display name, and
 * decides which rows can be picked. At construction it registers a resource observer with the
 * shared data manager; whenever that observer fires, the active profiles are reloaded, passed
 * through filterProfiles and stored, and the list is told to redraw. A row is enabled only when
 * three checks all pass: the optional domain pattern, the optional mail feature, and the
 * visibility controller. Callers must call unregisterObserver when the adapter is no longer used.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.List;
import java.util.regex.Pattern;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.util.DomainUtils;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.utils.Locator;

public class AccountChooserAdapter extends AbstractAccountsAdapter {

    private final LayoutInflater inflater;
    private final CommonDataManager dataManager;
    private final ChooseAccountActivity.VisibilityController visibilityController;
    private final ImageLoaderRepository imageLoader;
    private final Context context;
    private final MailFeature feature;
    /**
     * Null until updateProfiles runs, either directly or through the observer. getCount,
     * getProfile, getView and isEnabled all read it, so it must be filled before the list first
     * asks for a count.
     */
    private List<MailboxProfile> profiles;
    /**
     * Any change or invalidation of account content reloads the active profiles. The anonymous
     * class holds a reference to this adapter for as long as it stays registered.
     */
    private final ResourceObserver resourceObserver =
            new ResourceObserver("vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
                    "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts") {
        @Override
        public void onChanged() {
            updateProfiles(dataManager.getActiveProfiles());
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    /**
     * When null, no domain restriction applies and every login passes this check in isEnabled.
     */
    @Nullable
    private Pattern filterPattern;

    public AccountChooserAdapter(Context context, ChooseAccountActivity.VisibilityController visibilityController,
                                 MailFeature feature, @Nullable Pattern filterPattern) {
        super(context);
        inflater = LayoutInflater.from(context);
        dataManager = CommonDataManager.getInstance(context);
        this.filterPattern = filterPattern;
        // Registration happens here and lasts until unregisterObserver, so every constructed
        // adapter needs a matching unregister call.
        dataManager.registerResourceObserver(resourceObserver);
        this.visibilityController = visibilityController;
        imageLoader = Locator.from(context).locate(ImageLoaderRepository.class);
        this.context = context;
        this.feature = feature;
    }

    public void updateProfiles(List<MailboxProfile> profiles) {
        // The subclass hook runs before the list is stored, and notifyDataSetChanged then makes
        // the view re-query getCount and getView.
        this.profiles = filterProfiles(profiles);
        notifyDataSetChanged();
    }

    public void unregisterObserver() {
        dataManager.unregisterResourceObserver(resourceObserver);
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return getProfile(position);
    }

    public MailboxProfile getProfile(int position) {
        return profiles.get(position);
    }

    private String getDisplayName(String login) {
        return dataManager.getDisplayName(login);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same profile can get a different id after updateProfiles
        // reorders or filters the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A holder is built only for newly inflated rows and kept in the view tag, so recycled
            // rows skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.account_chooser_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.emailView = (TextView) convertView.findViewById(R.id.account_email);
            holder.nameView = (TextView) convertView.findViewById(R.id.account_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindHolder(position, holder);
        return convertView;
    }

    private void bindHolder(int position, ViewHolder holder) {
        String login = profiles.get(position).getLogin();
        imageLoader.getSafeAvatarLoader(login).loadAvatar(
                holder.avatarView, getUserFullName(login), context
        );

        holder.emailView.setText(login);
        // Text enabled state follows isEnabled, so rows that cannot be chosen are drawn as
        // disabled.
        holder.emailView.setEnabled(isEnabled(position));

        String name = getDisplayName(login);
        // A null or empty display name hides the name line. The else branch sets VISIBLE again
        // because a recycled row may have been hidden for an earlier profile.
        if (TextUtils.isEmpty(name)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(name);
            holder.nameView.setVisibility(View.VISIBLE);
        }
        holder.nameView.setEnabled(isEnabled(position));
    }

    @Override
    public boolean isEnabled(int position) {
        AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
        final MailboxProfile item = profiles.get(position);
        // matches() requires the pattern to cover the whole extracted domain string, not just a
        // part of it.
        boolean matchesFilter = filterPattern == null ||
                filterPattern.matcher(DomainUtils.extractDomain(item.getLogin())).matches();
        boolean hasFeature = feature == null || dataManager.checkFeatureForLogin(item.getLogin(), feature);
        // All three checks must hold. A null feature skips the feature lookup, and the visibility
        // controller is asked last with the account manager wrapper.
        return hasFeature && matchesFilter && visibilityController.isEnabled(accountManagerWrapper, item.getLogin());
    }

    /**
     * Subclass hook applied on every update; here it returns the given list unchanged.
     */
    protected List<MailboxProfile> filterProfiles(List<MailboxProfile> profiles) {
        return profiles;
    }

    private static class ViewHolder {
        private ImageView avatarView;
        private TextView emailView;
        private TextView nameView;
    }
}
