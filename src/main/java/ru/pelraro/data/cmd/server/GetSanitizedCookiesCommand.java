/*
 * Posts a page URL together with the account's stored cookies, and gets back the cookies that page
 * should be opened with. The constructor builds the Params itself from the mailbox context,
 * turning the cookies into a JSON array string once. onPostExecuteRequest copies the returned
 * strings, in order, into an unmodifiable list inside Result. A missing "body" or "cookies" array
 * fails the command with a PostExecuteException.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCookie;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Asks api/v1/user/cookies/sanitize for the cookies a web page of the account may be opened with:
 * "url" the page, "cookies" the cookies kept for the account (JSON array of "name=value"). The answer
 * {"status": 200, "body": {"cookies": ["Set-Cookie text", ..]}} gives the cookies to use instead.
 */
@UrlPath(paths = {"api", "v1", "user", "cookies", "sanitize"})
public class GetSanitizedCookiesCommand extends PostServerRequest<GetSanitizedCookiesCommand.Params, GetSanitizedCookiesCommand.Result> {

    public GetSanitizedCookiesCommand(Context context, MailboxContext mailboxContext, String page, List<MailCookie> cookies) {
        // Callers pass raw MailCookie objects; the serialization happens in Params, so the
        // request's equality is based on the serialized text.
        super(context, new Params(mailboxContext, page, cookies));
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // An empty "cookies" array gives an empty list rather than an error.
            JSONArray array = new JSONObject(response.getText()).getJSONObject("body").getJSONArray("cookies");
            // Sized to the array length up front, since every entry is added.
            List<String> cookies = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                cookies.add(array.getString(i));
            }
            return new Result(cookies);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "url")
        private final String mPage;
        @Param(method = HttpMethod.POST, name = "cookies")
        private final String mCookies;

        /**
         * The cookies list must not be null, because the loop dereferences it. Each cookie goes in
         * as its name=value text, in list order. For example, cookies a=1 and b=2 become the text
         * ["a=1","b=2"], and an empty list becomes "[]".
         */
        public Params(MailboxContext mailboxContext, String page, List<MailCookie> cookies) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mPage = page;
            JSONArray array = new JSONArray();
            for (MailCookie cookie : cookies) {
                array.put(cookie.toNameValueString());
            }
            mCookies = array.toString();
        }

        /**
         * Compares the serialized cookie text, so the same cookies in a different order count as a
         * different request. mCookies is never null, because it always comes from
         * array.toString().
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (mPage != null ? !mPage.equals(params.mPage) : params.mPage != null) return false;
            return mCookies.equals(params.mCookies);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mPage != null ? mPage.hashCode() : 0);
            result = 31 * result + mCookies.hashCode();
            return result;
        }
    }

    public static class Result {

        private final List<String> cookies;

        public Result(List<String> cookies) {
            // An unmodifiable view that wraps the list passed in rather than copying it; callers
            // cannot change it through this Result.
            this.cookies = Collections.unmodifiableList(cookies);
        }

        /**
         * The cookies in Set-Cookie form, in the order of the answer.
         */
        public List<String> getCookies() {
            return cookies;
        }
    }
}
