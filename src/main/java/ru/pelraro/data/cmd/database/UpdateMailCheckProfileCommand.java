/*
 * Sets the mail_check_disabled flag of the MailboxProfile whose _id equals a login, and returns
 * the number of rows changed.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;

public class UpdateMailCheckProfileCommand extends DatabaseCommandBase<UpdateMailCheckProfileCommand.Params, MailboxProfile, String> {

    /**
     * The constructor's parameter type allows only UpdateMailCheckProfileCommand.class, or null,
     * as targetClass; the command's own constructor always passes that class.
     */
    public static final class Params {
        private final Class<?> targetClass;
        private final String login;
        private final boolean checkDisabled;

        public Params(Class<UpdateMailCheckProfileCommand> targetClass, String login, boolean checkDisabled) {
            this.targetClass = targetClass;
            this.login = login;
            this.checkDisabled = checkDisabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // login and targetClass must be non-null, since equals and hashCode dereference both.
            if (!(o instanceof Params)) {
                return false;
            }

            Params params = (Params) o;

            if (checkDisabled != params.checkDisabled) {
                return false;
            }
            if (!targetClass.equals(params.targetClass)) {
                return false;
            }
            return login.equals(params.login);

        }

        @Override
        public int hashCode() {
            int result = targetClass.hashCode();
            result = 31 * result + login.hashCode();
            result = 31 * result + (checkDisabled ? 1 : 0);
            return result;
        }
    }

    public UpdateMailCheckProfileCommand(Context context, String login, boolean checkDisabled) {
        super(context, MailboxProfile.class, new Params(UpdateMailCheckProfileCommand.class, login, checkDisabled));
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) throws SQLException {
        final UpdateBuilder<MailboxProfile, String> updateBuilder = dao.updateBuilder();
        // The login is used as the profile's _id; a login with no matching profile changes nothing
        // and yields 0.
        updateBuilder.updateColumnValue("mail_check_disabled", getParams().checkDisabled)
                .where()
                .eq("_id", getParams().login);
        int result = updateBuilder.update();

        return new AsyncDbHandler.CommonResponse<>(result);
    }
}
