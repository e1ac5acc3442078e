// Stand-in for the sign-up part of the product's API (see StubMailServer), on the host key
// "registration". Not the product's server: each answer has the shape the client's request
// classes (ru.pelraro.registration.request) parse.
package ru.pelraro.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Pattern;

import ru.pelraro.stubserver.StubMailServer.Request;
import ru.pelraro.stubserver.StubMailServer.Response;
import ru.pelraro.stubserver.StubMailStore.Session;

import static ru.pelraro.stubserver.StubMailServer.json;
import static ru.pelraro.stubserver.StubMailServer.urlEncode;

/**
 * The sign-up of a new mailbox on a phone the client has proved (its phone token):
 * <ul>
 * <li>POST api/v1/user/exists[/phone] (login, domain, name={"first","last"}): {"status": 200,
 * "email": the login asked for, "body": {"exists", "alternatives": [free addresses made from the
 * name]}}; 400 with the field errors when neither a login nor a whole name is given;</li>
 * <li>POST api/v1/user/signup/mobile/confirm (login, domain, password, name, auth_token = the
 * phone token): makes the account and answers {"status": 200, "body": the url of its session};
 * 400 with {"&lt;field&gt;": {"error": "required" / "invalid" / "exists" / "invalid_only_digits" /
 * "invalid_as_username"}} for fields it refuses, 403 for an unknown phone token;</li>
 * <li>POST api/v1/user/signup (the fields above, phones=[{"phone"}]): the sign-up waits for its code;
 * the body is its id; POST api/v1/tokens/send (reg_token={"id"}): a code goes to its phone
 * (StubMailStore.getSignupCode); POST api/v1/user/signup/confirm (reg_token={"id", "value" = the
 * code}): makes the account, the body is the url of its session;</li>
 * <li>POST cgi-bin/signup_session?key=..: the new account's session, once: the cookie Mpop, or with
 * oauth2=1 the tokens {"access_token", "refresh_token"}.</li>
 * </ul>
 */
class StubSignupApi {

    static final String SESSION_PATH = "cgi-bin/signup_session";

    private static final Pattern LOGIN = Pattern.compile("[a-z0-9][a-z0-9._-]{2,30}");
    private static final int MIN_PASSWORD_LENGTH = 6;

    private final StubMailServer server;
    private final StubMailStore store;

    StubSignupApi(StubMailServer server, StubMailStore store) {
        this.server = server;
        this.store = store;
    }

    static boolean handles(String path) {
        return path.equals("api/v1/user/exists") || path.equals("api/v1/user/exists/phone")
                || path.equals("api/v1/user/signup/mobile/confirm") || path.equals(SESSION_PATH)
                || path.equals("api/v1/user/signup") || path.equals("api/v1/tokens/send")
                || path.equals("api/v1/user/signup/confirm");
    }

    Response handle(Request request, String path) {
        if (path.equals(SESSION_PATH)) {
            return session(request);
        }
        if (path.equals("api/v1/tokens/send")) {
            return sendCode(request.jsonObject("reg_token"));
        }
        if (path.equals("api/v1/user/signup/confirm")) {
            return confirmCode(request.jsonObject("reg_token"));
        }
        String login = request.param("login") == null ? "" : request.param("login").trim().toLowerCase(Locale.ROOT);
        String domain = request.param("domain") == null ? "" : request.param("domain").trim().toLowerCase(Locale.ROOT);
        JSONObject name = request.jsonObject("name");
        String first = name.optString("first", "").trim();
        String last = name.optString("last", "").trim();
        if (path.startsWith("api/v1/user/exists")) {
            return exists(login, domain, first, last);
        }
        if (path.equals("api/v1/user/signup")) {
            return startSignUp(request, login, domain, first, last);
        }
        return signUp(request, login, domain, first, last);
    }

    private Response exists(String login, String domain, String first, String last) {
        JSONObject errors = new JSONObject();
        if (login.isEmpty()) {
            putError(errors, "name.first", first.isEmpty() ? "required" : null);
            putError(errors, "name.last", last.isEmpty() ? "required" : null);
        }
        if (errors.length() > 0) {
            return StubApiV1.status(400, errors);
        }
        boolean exists = !login.isEmpty() && store.getAccount(login + "@" + domain) != null;
        JSONArray alternatives = new JSONArray();
        String[] candidates = {first + "." + last, last + "." + first, first + "_" + last, first + "." + last + ".1",
                login + ".1", login + "_1"};
        for (String candidate : candidates) {
            String cleaned = candidate.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "");
            if (LOGIN.matcher(cleaned).matches() && store.getAccount(cleaned + "@" + domain) == null
                    && !contains(alternatives, cleaned + "@" + domain)) {
                alternatives.put(cleaned + "@" + domain);
            }
        }
        return Response.json(json("status", 200, "email", login,
                "body", json("exists", exists, "alternatives", alternatives)).toString());
    }

    private Response signUp(Request request, String login, String domain, String first, String last) {
        String phone = store.getPhone(request.param("auth_token"));
        if (phone == null) {
            return StubApiV1.status(403, "auth_token");
        }
        String password = request.param("password") == null ? "" : request.param("password");
        JSONObject errors = fieldErrors(login, domain, first, last, password);
        if (errors.length() > 0) {
            return StubApiV1.status(400, errors);
        }
        String key = store.signUp(login + "@" + domain, password, first, last, phone);
        return StubApiV1.ok(server.getBaseUrl() + "/" + SESSION_PATH + "?key=" + urlEncode(key));
    }

    /** The errors of the sign-up's fields, by field name (empty when all are good). */
    private JSONObject fieldErrors(String login, String domain, String first, String last, String password) {
        JSONObject errors = new JSONObject();
        putError(errors, "name.first", first.isEmpty() ? "required" : null);
        putError(errors, "name.last", last.isEmpty() ? "required" : null);
        putError(errors, "domain", domain.isEmpty() ? "required" : null);
        putError(errors, "login", login.isEmpty() ? "required" : !LOGIN.matcher(login).matches() ? "invalid"
                : store.getAccount(login + "@" + domain) != null ? "exists" : null);
        putError(errors, "password", password.isEmpty() ? "required"
                : password.length() < MIN_PASSWORD_LENGTH ? "invalid"
                : password.matches("[0-9]+") ? "invalid_only_digits"
                : password.equalsIgnoreCase(login) ? "invalid_as_username" : null);
        return errors;
    }

    /**
     * The sign-up by a code sent to the phone: checks the fields as signUp does and keeps them until
     * the code comes back; the body is the id of the sign-up.
     */
    private Response startSignUp(Request request, String login, String domain, String first, String last) {
        JSONObject phones = request.jsonArray("phones").optJSONObject(0);
        String phone = phones == null ? "" : phones.optString("phone", "").trim();
        String password = request.param("password") == null ? "" : request.param("password");
        JSONObject errors = fieldErrors(login, domain, first, last, password);
        putError(errors, "phones", phone.isEmpty() ? "required" : null);
        if (errors.length() > 0) {
            return StubApiV1.status(400, errors);
        }
        return StubApiV1.ok(store.startSignup(login + "@" + domain, password, first, last, phone));
    }

    /**
     * reg_token = {"id": the sign-up, "address": its phone, ..}: a code goes to the phone.
     */
    private Response sendCode(JSONObject regToken) {
        if (!store.sendSignupCode(regToken.optString("id", null))) {
            return StubApiV1.status(400, json("reg_token.id", json("error", "invalid")));
        }
        return StubApiV1.ok("");
    }

    /**
     * reg_token = {"id": the sign-up, "value": the code}: makes the account; the body is the url of
     * its session.
     */
    private Response confirmCode(JSONObject regToken) {
        String key = store.confirmSignup(regToken.optString("id", null), regToken.optString("value", null));
        if (key == null) {
            return StubApiV1.status(400, json("reg_token.value", json("error", "invalid")));
        }
        return StubApiV1.ok(server.getBaseUrl() + "/" + SESSION_PATH + "?key=" + urlEncode(key));
    }

    private Response session(Request request) {
        Session session = store.takeSignupSession(request.query("key"));
        if (session == null) {
            return Response.http(403, "text/plain", "");
        }
        if (request.flag("oauth2")) {
            return Response.json(json("access_token", session.accessToken, "refresh_token", session.refreshToken).toString());
        }
        Response response = Response.json(json("status", "ok").toString());
        response.headers.put("Set-Cookie", "Mpop=" + session.cookie + "; Path=/; HttpOnly");
        return response;
    }

    private static void putError(JSONObject errors, String field, String error) {
        if (error != null) {
            try {
                errors.put(field, json("error", error));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
