/*
 * Adds first_name and last_name as GET parameters to a user edit. Either part may be null, and
 * equality and hashing treat null as a distinct value that only matches another null.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * A user edit of the user's name, sent as first_name and last_name; a missing part is not sent.
 */
public class NameUserEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, name = "first_name")
    private final String mFirstName;
    @Param(method = HttpMethod.GET, name = "last_name")
    private final String mLastName;

    NameUserEditParams(MailboxContext mailboxContext, String firstName, String lastName) {
        super(mailboxContext);
        mFirstName = firstName;
        mLastName = lastName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        NameUserEditParams that = (NameUserEditParams) o;
        // Each name is compared null-aware: a null first name equals only a null first name, and
        // the last name is checked only if the first names match.
        if (mFirstName != null ? !mFirstName.equals(that.mFirstName) : that.mFirstName != null) return false;
        return mLastName != null ? mLastName.equals(that.mLastName) : that.mLastName == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null name part contributes 0. Params with only a first name, and params with only a
        // last name, therefore hash differently, because the 31 multiplier applies at different
        // steps.
        result = 31 * result + (mFirstName != null ? mFirstName.hashCode() : 0);
        result = 31 * result + (mLastName != null ? mLastName.hashCode() : 0);
        return result;
    }
}
