/*
 * Reuses the request building and answer parsing of AddFilterCommand and adds only the "id" POST
 * field. One params object therefore carries both the filter's new settings and the id of the
 * filter they replace.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Replaces the filter "id" with the one given, through api/v1/filters/edit; the request and the
 * answer ({"id": the filter's id now}) are those of AddFilterCommand.
 */
@UrlPath(paths = {"api", "v1", "filters", "edit"})
@LogConfig(logLevel = Level.D, logTag = "UpdateFilterCommand")
public class UpdateFilterCommand extends AddFilterCommand {

    public UpdateFilterCommand(Context context, Params params) {
        super(context, params);
    }

    public static class Params extends AddFilterCommand.Params {

        /**
         * Posted beside the fields of AddFilterCommand.Params, and names the stored filter that
         * gets overwritten.
         */
        @Param(method = HttpMethod.POST, name = "id")
        private final String mFilterId;

        public Params(MailboxContext mailboxContext, FilterParameters filter, String filterId) {
            // The login and folder state are derived here from the mailbox context, while the
            // parent constructor takes them as separate values.
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext), filter);
            mFilterId = filterId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // The parent's fields are compared first, so params for the same filter id with
            // different filter settings are not equal.
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Two null ids count as equal.
            return mFilterId != null ? mFilterId.equals(params.mFilterId) : params.mFilterId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Follows the same 31-multiplier scheme as equals and uses 0 for a null id, so equal
            // params always hash alike.
            result = 31 * result + (mFilterId != null ? mFilterId.hashCode() : 0);
            return result;
        }
    }
}
