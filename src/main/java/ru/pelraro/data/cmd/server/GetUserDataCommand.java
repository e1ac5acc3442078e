/*
 * Reads the user's profile into an immutable Result. Missing text fields become empty strings,
 * except the email, which falls back to the login the request was made for. The birthday is turned
 * from seconds into milliseconds, and missing flags read as false. Params keep the whole
 * MailboxContext beside the login and folder state, so the code that runs the command can get it
 * back afterwards.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.JsonUtils;

/**
 * The profile of the user from api/v1/user: {"status": 200, "body": {"email", "first_name",
 * "last_name", "nickname", "avatar", "birthday" (seconds), "gender", "meta_threads",
 * "meta_threads_locked"}}; fields the answer lacks are empty (false for the flags).
 */
@UrlPath(paths = {"api", "v1", "user"})
public class GetUserDataCommand extends GetServerRequest<GetUserDataCommand.Params, GetUserDataCommand.Result> {

    public GetUserDataCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // Authorizes with the api/v1 session.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // "body" must be an object; a missing one fails the command with a
            // PostExecuteException.
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // The email falls back to the request's login, so it is filled even when the answer
            // leaves it out. The birthday is multiplied by 1000 to turn seconds into milliseconds:
            // 86400 becomes 86400000, and a missing value stays 0.
            return new Result(
                    JsonUtils.getStringOrDefault(body, "email", getParams().getLogin()),
                    JsonUtils.getStringOrDefault(body, "first_name", ""),
                    JsonUtils.getStringOrDefault(body, "last_name", ""),
                    JsonUtils.getStringOrDefault(body, "nickname", ""),
                    JsonUtils.getStringOrDefault(body, "avatar", ""),
                    JsonUtils.getLongOrDefault(body, "birthday", 0) * 1000L,
                    JsonUtils.getStringOrDefault(body, "gender", ""),
                    JsonUtils.getBooleanOrDefault(body, "meta_threads", false),
                    JsonUtils.getBooleanOrDefault(body, "meta_threads_locked", false));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Adds no equals or hashCode, so the superclass's comparison of login and folder state decides
    // whether two requests are equal.
    public static class Params extends ServerCommandEmailParams {

        private final MailboxContext mMailboxContext;

        public Params(MailboxContext mailboxContext) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mMailboxContext = mailboxContext;
        }

        public MailboxContext getMailboxContext() {
            return mMailboxContext;
        }
    }

    public static class Result {
        private final String email;
        private final String firstName;
        private final String lastName;
        private final String nickname;
        private final String avatarUrl;
        /**
         * Milliseconds, already multiplied by 1000 in onPostExecuteRequest.
         */
        private final long birthday;
        private final String gender;
        private final boolean metaThreads;
        private final boolean metaThreadsLocked;

        public Result(String email, String firstName, String lastName, String nickname, String avatarUrl, long birthday,
                      String gender, boolean metaThreads, boolean metaThreadsLocked) {
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
            this.birthday = birthday;
            this.gender = gender;
            this.metaThreads = metaThreads;
            this.metaThreadsLocked = metaThreadsLocked;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        /**
         * Milliseconds; 0 when unknown.
         */
        public long getBirthday() {
            return birthday;
        }

        public String getGender() {
            return gender;
        }

        /**
         * Whether the meta threads are on for the user.
         */
        public boolean hasMetaThreads() {
            return metaThreads;
        }

        /**
         * Whether the user may not change the meta threads setting.
         */
        public boolean isMetaThreadsLocked() {
            return metaThreadsLocked;
        }
    }
}
