/*
 * Pairs a mailbox profile with a display name, an unread count and an authorization flag. Equality
 * and hashing compare selected profile fields rather than the profile object, so two wrappers
 * around different profile instances with the same login, order, type and transport are equal.
 * empty() gives a placeholder whose blank login makes isEmptyProfile true.
 */
package ru.pelraro.ui.fragments.adapter;

import android.text.TextUtils;

import java.util.Objects;

import ru.pelraro.data.entities.MailboxProfile;

public class ProfileWrapper {
    private final MailboxProfile profile;
    private final String fullName;
    private final long unreadCounter;
    private final boolean authorized;

    public ProfileWrapper(MailboxProfile profile, String fullName, long unreadCounter, boolean authorized) {
        this.profile = profile;
        this.fullName = fullName;
        this.unreadCounter = unreadCounter;
        this.authorized = authorized;
    }

    public static ProfileWrapper empty() {
        // The placeholder has an empty login and name and zero unread, yet authorized is true.
        return new ProfileWrapper(new MailboxProfile(""), "", 0, true);
    }
    public MailboxProfile getProfile() {
        return profile;
    }

    public String getLogin() {
        return profile.getLogin();
    }

    public long getUnreadCounter() {
        return unreadCounter;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * True when the login is null or has length zero.
     */
    public boolean isEmptyProfile() {
        return TextUtils.isEmpty(getLogin());
    }

    @Override
    public String toString() {
        // Identity hashes are printed so log lines tell apart instances whose field values match.
        return "ProfileWrapper@" + System.identityHashCode(this) +
                "{profile=MailboxProfile@" + System.identityHashCode(profile) +
                ", orderNumber=" + profile.getOrderNumber() +
                ", type=" + profile.getType() +
                ", transportType=" + profile.getTransportType() +
                ", mFullName=" + fullName +
                ", mUnreadCounter=" + unreadCounter +
                ", mIsAuthorized=" + authorized +
                ", mIsEmptyProfile=" + isEmptyProfile() +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProfileWrapper)){
            return false;
        }
        ProfileWrapper other = (ProfileWrapper)obj;
        MailboxProfile profile = this.profile;
        MailboxProfile otherProfile = other.profile;
        // Compares the same eight values that hashCode hashes, which keeps equal wrappers at equal
        // hashes. isEmptyProfile is derived from the login, so it cannot differ when the logins
        // match.
        return !(!TextUtils.equals(profile.getLogin(), otherProfile.getLogin())
                || profile.getOrderNumber() != otherProfile.getOrderNumber()
                || profile.getType() != otherProfile.getType()
                || profile.getTransportType() != otherProfile.getTransportType()
                || !TextUtils.equals(fullName, other.fullName)
                || unreadCounter != other.unreadCounter
                || authorized != other.authorized
                || isEmptyProfile() != other.isEmptyProfile());
    }

    @Override
    public int hashCode() {
        MailboxProfile profile = this.profile;
        // Any field added to equals must be added here too, or equal wrappers could hash
        // differently.
        return Objects.hash(profile.getLogin(),
                profile.getOrderNumber(),
                profile.getType(),
                profile.getTransportType(),
                fullName,
                unreadCounter,
                authorized,
                isEmptyProfile());
    }
}
