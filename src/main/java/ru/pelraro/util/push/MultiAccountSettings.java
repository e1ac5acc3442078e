/*
 * Holds the push registration settings for several mailbox accounts as one server command
 * parameter object. It builds one RootPushSettings per profile, all sharing the same enabled flag,
 * registration id and filter accessor. Validity is decided once, at construction, from the
 * registration id and is not recomputed when removeSettingsFor later drops entries. equals and
 * hashCode cover the base parameters, the validity flag and the ordered settings list.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.ServerCommandBaseParams;

public class MultiAccountSettings extends ServerCommandBaseParams {
    private final List<RootPushSettings> mSettings = new ArrayList<>();
    private final boolean mIsValid;

    public MultiAccountSettings(Context context, boolean enabled, String regId, List<MailboxProfile> logins, FilterAccessor filterAccessor, String appKey, FolderState folderState) {
        super(appKey, folderState);
        MailboxProfile mailboxProfile;
        // Starts true, so an empty profile list gives a valid object even with an empty regId;
        // with one or more profiles, an empty regId makes it invalid.
        boolean isValid = true;
        for (int i = 0; i < logins.size(); i++) {
            mailboxProfile = logins.get(i);
            mSettings.add(new RootPushSettings(context, enabled, mailboxProfile.getLogin(), regId, filterAccessor));
            if (TextUtils.isEmpty(regId)) {
                isValid = false;
            }
        }
        mIsValid = isValid;
    }

    public RootPushSettings[] getSettings() {
        // Returns a new array on each call, so changing it does not change the held list.
        return mSettings.toArray(new RootPushSettings[mSettings.size()]);
    }

    public void removeSettingsFor(String login) {
        Iterator<RootPushSettings> iterator = mSettings.iterator();
        while (iterator.hasNext()) {
            RootPushSettings item = iterator.next();
            // Removes every entry for the login, not just the first, and leaves the validity flag
            // unchanged.
            if (item.getLogin().equals(login)) {
                iterator.remove();
            }
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(getSettings());
    }

    public boolean isValid() {
        return mIsValid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MultiAccountSettings that = (MultiAccountSettings) o;

        if (mIsValid != that.mIsValid) return false;
        //noinspection RedundantIfStatement
        if (mSettings != null ? !mSettings.equals(that.mSettings) : that.mSettings != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the same fields equals compares, so equal objects hash alike; list order
        // affects the value.
        result = 31 * result + (mSettings != null ? mSettings.hashCode() : 0);
        result = 31 * result + (mIsValid ? 1 : 0);
        return result;
    }
}
