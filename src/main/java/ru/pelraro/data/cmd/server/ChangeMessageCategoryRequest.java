/*
 * Sends a category change for one message as POST fields built from Params and returns an
 * EmptyResult on success. The custom TornadoDelegate looks into a 400 answer for an error on the
 * "id" field and turns "not_exists" into MailCommandStatus.MESSAGE_NOT_EXIST. Any other bad
 * request keeps the default mapping. Params ties the request to a mailbox through the login and
 * folder state. Its equals and hashCode cover all four fields, nulls included.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Changes the category of a message through api/v1/messages/category: "id" the message, "category"
 * the new category, "add_filter" whether letters of its sender get it from now on, "drop" whether
 * the category is taken off; fields left null are not sent. The answer body is not read; a 400
 * {"body": {"id": {"error": "not_exists"}}} is a message the server no longer has
 * (MESSAGE_NOT_EXIST).
 */
@UrlPath(paths = {"api", "v1", "messages", "category"})
public class ChangeMessageCategoryRequest extends PostServerRequest<ChangeMessageCategoryRequest.Params, EmptyResult> {

    public ChangeMessageCategoryRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject json) {
                // Nested opt lookups make a null json, or a missing body or id object, fall to the
                // default instead of throwing.
                JSONObject body = json != null ? json.optJSONObject("body") : null;
                JSONObject id = body != null ? body.optJSONObject("id") : null;
                // The constant is compared first. optString gives "" when "error" is absent, so a
                // missing error never matches.
                if (id != null && "not_exists".equals(id.optString("error"))) {
                    return new MailCommandStatus.MESSAGE_NOT_EXIST();
                }
                // Every other 400 is handled as the TornadoDelegate handles it.
                return super.onBadRequest(json);
            }
        };
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Boxed Boolean, so it can stay null. equals and hashCode treat null as a value of its
         * own: params with null differ from params with false.
         */
        @Param(method = HttpMethod.POST, name = "add_filter")
        @Nullable
        private final Boolean mAddFilter;
        @Param(method = HttpMethod.POST, name = "category")
        @Nullable
        private final String mCategory;
        @Param(method = HttpMethod.POST, name = "drop")
        @Nullable
        private final Boolean mDropCategory;
        @Param(method = HttpMethod.POST, name = "id")
        private final String mMailId;

        public Params(MailboxContext mailboxContext, @Nullable Boolean addFilter, @Nullable String category,
                      @Nullable Boolean dropCategory, String mailId) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mAddFilter = addFilter;
            mCategory = category;
            mDropCategory = dropCategory;
            mMailId = mailId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Each nullable field is compared null-safely, and the first difference returns false
            // before the id is checked.
            if (mAddFilter != null ? !mAddFilter.equals(params.mAddFilter) : params.mAddFilter != null) return false;
            if (mCategory != null ? !mCategory.equals(params.mCategory) : params.mCategory != null) return false;
            if (mDropCategory != null ? !mDropCategory.equals(params.mDropCategory) : params.mDropCategory != null) return false;
            return mMailId != null ? mMailId.equals(params.mMailId) : params.mMailId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Each field is folded in with the multiplier 31, with 0 for a null, so params that
            // are equal give equal hashes.
            result = 31 * result + (mAddFilter != null ? mAddFilter.hashCode() : 0);
            result = 31 * result + (mCategory != null ? mCategory.hashCode() : 0);
            result = 31 * result + (mDropCategory != null ? mDropCategory.hashCode() : 0);
            result = 31 * result + (mMailId != null ? mMailId.hashCode() : 0);
            return result;
        }
    }
}
