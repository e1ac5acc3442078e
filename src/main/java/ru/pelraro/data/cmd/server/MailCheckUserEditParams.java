/*
 * The edit Params for switching the incoming-mail check. The flag is stored inverted, because the
 * server's parameter says whether the check is disabled.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * A user edit that turns the check of the incoming mail on or off; sent as mail_check_disabled.
 */
public class MailCheckUserEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, name = "mail_check_disabled")
    private final boolean mDisabled;

    /**
     * Package-private, so only code in this package creates these edits.
     */
    MailCheckUserEditParams(MailboxContext mailboxContext, boolean enable) {
        super(mailboxContext);
        // Inverts the flag: enable=true is sent as mail_check_disabled=false, and enable=false as
        // true.
        mDisabled = !enable;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // Two edits on the same account are equal only when they set the same state.
        return mDisabled == ((MailCheckUserEditParams) o).mDisabled;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the flag in as 1 or 0, so equal Params always hash alike.
        result = 31 * result + (mDisabled ? 1 : 0);
        return result;
    }
}
