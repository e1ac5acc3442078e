/*
 * Copies profile wrappers so the copy holds its own profile object.
 */
package ru.pelraro.logic.eventcache.descriptor;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.adapter.ProfileWrapper;

public class ProfileDescriptor extends BaseFieldDescriptor<ProfileWrapper> {

    @Override
    public ProfileWrapper copy(ProfileWrapper value) {
        // Only the profile is rebuilt through its copy constructor; full name, unread counter and
        // authorization flag are passed on as returned.
        return new ProfileWrapper(new MailboxProfile(value.getProfile()),
                value.getFullName(), value.getUnreadCounter(), value.isAuthorized());
    }
}
