// Stand-in for the sign-in paths of the product's auth server other than the password (see
// StubMailServer), on the host key "auth". Not the product's server: each answer has the shape the
// client's request classes (ru.pelraro.auth.request) parse.
package ru.pelraro.stubserver;

import org.json.JSONArray;

import java.util.List;

import ru.pelraro.stubserver.StubMailServer.Request;
import ru.pelraro.stubserver.StubMailServer.Response;
import ru.pelraro.stubserver.StubMailStore.Account;
import ru.pelraro.stubserver.StubMailStore.Session;

import static ru.pelraro.stubserver.StubMailServer.json;

/**
 * <ul>
 * <li>POST cgi-bin/phone_auth/send_code (phone, call): sends a new code to the phone (the store
 * keeps it, StubMailStore.getPhoneCode) and answers {"status": "ok", "code_length", "wait", "phone":
 * its digits};</li>
 * <li>POST cgi-bin/phone_auth/login (phone, code): for the right code {"status": "ok", "emails": the
 * accounts of the phone, "phone_token"}, else {"status": "fail"};</li>
 * <li>POST cgi-bin/phone_auth/token (Login, phone_token): the session of the account whose phone
 * the token proves, as the password login answers it;</li>
 * <li>POST cgi-bin/oauth2_agent (agent = the code an OAuth provider gave, StubMailStore.issueProviderCode):
 * the session of the provider's mailbox, made an account the first time, as the password login answers it, and
 * "email": the mailbox's address;</li>
 * <li>GET cgi-bin/client_check (client_id, package, fingerprint): {"internal": whether an app the store knows
 * (StubMailStore.addSdkClient) is an own one}; HTTP 403 for an app it does not know;</li>
 * <li>POST cgi-bin/auth (Login, Password) of an account with a second step (StubMailStore.requireSecondStep):
 * {"status": "ok", "second_step": true, "url": the second step's page} and the cookie tsa;</li>
 * <li>GET cgi-bin/push_auth_info (Login): {"available": an account of the store, "enabled": its push confirmation
 * is on (StubMailStore.enablePushAuth), "type": "sms" for an account with a phone, else "password"}.</li>
 * </ul>
 */
class StubAuthApi {

    private static final int CODE_LENGTH = 6;
    private static final int CODE_WAIT_SECONDS = 60;

    private final StubMailServer server;
    private final StubMailStore store;

    StubAuthApi(StubMailServer server, StubMailStore store) {
        this.server = server;
        this.store = store;
    }

    static boolean handles(String path) {
        return path.startsWith("cgi-bin/phone_auth/") || path.equals("cgi-bin/oauth2_agent")
                || path.equals("cgi-bin/client_check") || path.equals("cgi-bin/push_auth_info");
    }

    Response handle(Request request, String path) {
        switch (path) {
            case "cgi-bin/phone_auth/send_code":
                return sendCode(request);
            case "cgi-bin/phone_auth/login":
                return phoneLogin(request);
            case "cgi-bin/phone_auth/token":
                return session(store.loginByPhoneToken(request.param("Login"), request.param("phone_token")));
            case "cgi-bin/oauth2_agent":
                return providerSession(store.loginByProviderCode(request.param("agent")));
            case "cgi-bin/client_check":
                return clientCheck(request);
            case "cgi-bin/push_auth_info":
                return pushAuthInfo(store.getAccount(request.param("Login")));
            default:
                return Response.notFound();
        }
    }

    /**
     * The second step a password login of the account needs, or null when it needs none.
     */
    Response secondStep(Request request) {
        String login = request.param("Login");
        String tsa = store.startSecondStep(login, request.param("Password"));
        if (tsa == null) {
            return null;
        }
        Response response = Response.json(json("status", "ok", "second_step", true,
                "url", server.getBaseUrl() + "/cgi-bin/secstep?Login=" + StubMailServer.urlEncode(login)).toString());
        response.headers.put("Set-Cookie", "tsa=" + tsa + "; Path=/; HttpOnly");
        return response;
    }

    private Response sendCode(Request request) {
        String phone = digits(request.param("phone"));
        if (phone.isEmpty()) {
            return Response.json(json("status", "fail", "error", "invalid_phone").toString());
        }
        store.sendPhoneCode(phone);
        return Response.json(json("status", "ok", "code_length", CODE_LENGTH, "wait", CODE_WAIT_SECONDS,
                "phone", phone).toString());
    }

    private Response phoneLogin(Request request) {
        String phone = digits(request.param("phone"));
        List<String> emails = store.loginByPhoneCode(phone, request.param("code"));
        if (emails == null) {
            return Response.json(json("status", "fail").toString());
        }
        return Response.json(json("status", "ok", "emails", new JSONArray(emails),
                "phone_token", store.issuePhoneToken(phone)).toString());
    }

    private Response pushAuthInfo(Account account) {
        boolean enabled = account != null && store.isPushAuthEnabled(account);
        return Response.json(json("available", account != null, "enabled", enabled,
                "type", account != null && account.phone != null ? "sms" : "password").toString());
    }

    private Response clientCheck(Request request) {
        Boolean internal = store.isInternalSdkClient(request.param("client_id"), request.param("package"),
                request.param("fingerprint"));
        return internal == null ? Response.http(403, "text/plain", "")
                : Response.json(json("internal", internal).toString());
    }

    /**
     * {"status": "ok", "access_token", "refresh_token"} and the cookie Mpop, or {"status": "fail"}.
     */
    static Response session(Session session) {
        if (session == null) {
            return Response.json(json("status", "fail").toString());
        }
        Response response = Response.json(json("status", "ok", "access_token", session.accessToken,
                "refresh_token", session.refreshToken).toString());
        response.headers.put("Set-Cookie", "Mpop=" + session.cookie + "; Path=/; HttpOnly");
        return response;
    }

    /**
     * The session of a provider's mailbox as session answers it, with "email": the address of its account.
     */
    private static Response providerSession(Session session) {
        if (session == null) {
            return session(null);
        }
        Response response = Response.json(json("status", "ok", "access_token", session.accessToken,
                "refresh_token", session.refreshToken, "email", session.account.login).toString());
        response.headers.put("Set-Cookie", "Mpop=" + session.cookie + "; Path=/; HttpOnly");
        return response;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }
}
