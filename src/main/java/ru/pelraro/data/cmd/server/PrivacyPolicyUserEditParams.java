/*
 * User-edit parameters that add a privacy_policy_accepted query flag to the mailbox-scoped base
 * params. equals and hashCode extend the base class's versions with that flag.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

public class PrivacyPolicyUserEditParams extends UserEditCommand.Params {
    private static final String ACCEPTED_PARAM = "privacy_policy_accepted";
    @Param(method = HttpMethod.GET, name = ACCEPTED_PARAM)
    private final boolean mAccepted;

    /**
     * Package-private, so only code in this package can create these params.
     */
    PrivacyPolicyUserEditParams(MailboxContext mailboxContext, boolean accepted) {
        super(mailboxContext);
        mAccepted = accepted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Instances are equal only when the base params are equal as well as the flag.
        if (!super.equals(o)) return false;

        PrivacyPolicyUserEditParams that = (PrivacyPolicyUserEditParams) o;

        return mAccepted == that.mAccepted;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // After the base hash is multiplied by 31, true adds 1 and false adds 0.
        result = 31 * result + (mAccepted ? 1 : 0);
        return result;
    }
}
