/*
 * Reads the state of the user's cloud storage into an immutable Result. The Result also carries
 * the login from the params, because the answer does not name the account. Every field in the body
 * is optional: flags default to false, sizes to 0, and an account type that is missing or unknown
 * becomes UNKNOWN. A missing body or malformed JSON fails the command with a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.JsonUtils;

/**
 * The state of the user's cloud storage from api/v1/user/cloud: {"body": {"account_type"
 * (regular, pdd, biz, social, external), "exists", "blocked", "frozen", "overquota", "total",
 * "used" (bytes)}}. An account type the client does not know is UNKNOWN.
 */
@UrlPath(paths = {"api", "v1", "user", "cloud"})
public class GetCloudInfoCommand extends GetServerRequest<ServerCommandEmailParams, GetCloudInfoCommand.Result> {

    public GetCloudInfoCommand(Context context, ServerCommandEmailParams params) {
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
            // "body" must be an object. Inside it, nothing is required.
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // An empty body gives a Result for a cloud that does not exist, is not blocked, frozen
            // or over quota, and has 0 of 0 bytes used. A missing "account_type" is passed on as
            // "", which matches no enum name, so it becomes UNKNOWN.
            return new Result(getParams().getLogin(),
                    parseAccountType(JsonUtils.getStringOrDefault(body, "account_type", "")),
                    JsonUtils.getBooleanOrDefault(body, "exists", false),
                    JsonUtils.getBooleanOrDefault(body, "blocked", false),
                    JsonUtils.getBooleanOrDefault(body, "frozen", false),
                    JsonUtils.getBooleanOrDefault(body, "overquota", false),
                    JsonUtils.getLongOrDefault(body, "total", 0),
                    JsonUtils.getLongOrDefault(body, "used", 0));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // Compares the text with each constant name while ignoring case, so a lower-case server value
    // such as "unknown" matches the constant UNKNOWN. The first match in declaration order wins.
    // Anything that matches no constant, the empty string included, also gives UNKNOWN.
    private static UserMailCloudInfo.AccountType parseAccountType(String value) {
        for (UserMailCloudInfo.AccountType type : UserMailCloudInfo.AccountType.values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UserMailCloudInfo.AccountType.UNKNOWN;
    }

    public static class Result {
        /**
         * The login from the request params, not a value read from the answer.
         */
        private final String accountName;
        private final UserMailCloudInfo.AccountType accountType;
        private final boolean cloudExists;
        private final boolean cloudBlocked;
        private final boolean cloudFrozen;
        private final boolean overquota;
        /**
         * Both sizes are in bytes and are taken as the server sends them; nothing checks that used
         * is at most total.
         */
        private final long totalBytes;
        private final long usedBytes;

        public Result(String accountName, UserMailCloudInfo.AccountType accountType, boolean cloudExists, boolean cloudBlocked,
                      boolean cloudFrozen, boolean overquota, long totalBytes, long usedBytes) {
            this.accountName = accountName;
            this.accountType = accountType;
            this.cloudExists = cloudExists;
            this.cloudBlocked = cloudBlocked;
            this.cloudFrozen = cloudFrozen;
            this.overquota = overquota;
            this.totalBytes = totalBytes;
            this.usedBytes = usedBytes;
        }

        public String getAccountName() {
            return accountName;
        }

        public UserMailCloudInfo.AccountType getAccountType() {
            return accountType;
        }

        public boolean isCloudExists() {
            return cloudExists;
        }

        public boolean isCloudBlocked() {
            return cloudBlocked;
        }

        public boolean isCloudFrozen() {
            return cloudFrozen;
        }

        public boolean isOverquota() {
            return overquota;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public long getUsedBytes() {
            return usedBytes;
        }
    }
}
