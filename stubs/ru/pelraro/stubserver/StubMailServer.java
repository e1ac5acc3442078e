// Stand-in for the product's own HTTP servers (the mail API, its old cgi-bin API, the auth server
// and the configuration server), for runs on this machine. Not the product's server: written from
// the client's requests and parsers (ru.pelraro.data.cmd.server, ru.pelraro.auth.request), working
// on the in-memory StubMailStore.
package ru.pelraro.stubserver;

import com.google.zxing.oned.Code128Writer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * An HTTP server on 127.0.0.1 (a free port) that answers the client's requests from a
 * StubMailStore:
 * <ul>
 * <li>auth host: POST cgi-bin/auth (Login, Password) and POST oauth/token (refresh_token);</li>
 * <li>registration host: the sign-up of a new mailbox, see StubSignupApi;</li>
 * <li>auth host: the sign-in by phone, see StubAuthApi;</li>
 * <li>mail API hosts: api/v1/* (answers {"status": .., "body": ..}) and the old cgi-bin/*
 * (answers ["AjaxResponse", status, ..]), see StubApiV1 and StubLegacyApi;</li>
 * <li>configuration hosts: mobile/{slot} (configuration, or the translations for slot 218463) and
 * api/v1/omicron/get.</li>
 * </ul>
 * One server serves all of them; StubServerSettings points the app's host keys at it. A request
 * the stand-in does not know gets HTTP 404.
 * <p>
 * Sessions: a login sets the cookie Mpop and answers an access and a refresh token; each of them
 * (cookie "Mpop", query "token" or "access_token") identifies the session, and every one a
 * request carries must belong to the same session, of the account its "email" names.
 */
public class StubMailServer {

    static final String TRANSLATIONS_SLOT = "218463";

    private final StubMailStore store;
    private final StubApiV1 apiV1;
    private final StubLegacyApi legacyApi;
    private final StubSignupApi signupApi;
    private final StubAuthApi authApi;
    private HttpServer server;
    private ExecutorService executor;

    public StubMailServer(StubMailStore store) {
        this.store = store;
        this.apiV1 = new StubApiV1(this, store);
        this.legacyApi = new StubLegacyApi(this, store);
        this.signupApi = new StubSignupApi(this, store);
        this.authApi = new StubAuthApi(this, store);
    }

    /**
     * Starts on 127.0.0.1 at a free port and gives the port.
     */
    public synchronized int start() throws IOException {
        return start(0);
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stub-mail-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:&lt;port&gt;", the address the answers point back to (attachment links).
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * "127.0.0.1:&lt;port&gt;", the host the app's host preferences take.
     */
    public String getHost() {
        return "127.0.0.1:" + getPort();
    }

    public StubMailStore getStore() {
        return store;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            synchronized (store) {
                response = route(request);
            }
        } catch (RuntimeException e) {
            response = Response.http(500, "text/plain", String.valueOf(e));
        }
        try {
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(response.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private Response route(Request request) {
        String path = request.path;
        Response secondStep = path.equals("cgi-bin/auth") ? authApi.secondStep(request) : null;
        if (secondStep != null) {
            return secondStep;
        }
        if (path.equals("cgi-bin/auth")) {
            return login(request);
        }
        if (path.equals("oauth/token")) {
            return refreshToken(request);
        }
        if (path.equals("api/v1/omicron/get")) {
            return omicronConfiguration(request);
        }
        if (path.startsWith("mobile/")) {
            String slot = path.substring("mobile/".length());
            return Response.json(TRANSLATIONS_SLOT.equals(slot) ? store.getTranslations() : store.getConfiguration());
        }
        if (path.equals("api/offline/promos.main")) {
            return bonuses(request);
        }
        if (path.equals("api/offline/barcode")) {
            return barcode(request);
        }
        if (path.equals("api/offline/picture")) {
            return png(new boolean[1], String.valueOf(request.query("of")).hashCode() & 0xFFFFFF);
        }
        if (StubSignupApi.handles(path)) {
            return signupApi.handle(request, path);
        }
        if (StubAuthApi.handles(path)) {
            return authApi.handle(request, path);
        }
        if (path.startsWith("api/v1/")) {
            return apiV1.handle(request, path.substring("api/v1/".length()));
        }
        if (path.startsWith("cgi-bin/")) {
            return legacyApi.handle(request, path.substring("cgi-bin/".length()));
        }
        return Response.notFound();
    }

    /**
     * The password login: {"status": "ok", "access_token", "refresh_token"} and the session cookie
     * Mpop, or {"status": "fail"} for a wrong login or password.
     */
    private Response login(Request request) {
        StubMailStore.Session session = store.login(request.param("Login"), request.param("Password"));
        if (session == null) {
            return Response.json(json("status", "fail").toString());
        }
        Response response = Response.json(json("status", "ok", "access_token", session.accessToken,
                "refresh_token", session.refreshToken).toString());
        response.headers.put("Set-Cookie", "Mpop=" + session.cookie + "; Path=/; HttpOnly");
        return response;
    }

    /**
     * The OAuth2 refresh: {"access_token"}, or HTTP 400 {"error": "invalid_grant"}.
     */
    private Response refreshToken(Request request) {
        String accessToken = "refresh_token".equals(request.param("grant_type"))
                ? store.refresh(request.param("refresh_token")) : null;
        if (accessToken == null) {
            return Response.http(400, "application/json", json("error", "invalid_grant").toString());
        }
        return Response.json(json("access_token", accessToken, "token_type", "bearer", "expires_in", 3600).toString());
    }

    /**
     * The configuration as it is kept; 304 when the client has its version (config_v) already.
     */
    private Response omicronConfiguration(Request request) {
        String configuration = store.getConfiguration();
        String version = request.param("config_v");
        try {
            String current = new JSONObject(configuration).optString("config_v", null);
            if (current != null && current.equals(version)) {
                return Response.http(304, "application/json", "");
            }
        } catch (JSONException e) {
            return Response.json(configuration);
        }
        return Response.json(configuration);
    }

    /**
     * The bonus cards of the session's account (host key "bonus"): {"data": [card, ..]}, each card in
     * the form BonusParser reads; 401 without a valid session.
     */
    private Response bonuses(Request request) {
        StubMailStore.Session session = findSession(request);
        if (session == null) {
            return Response.http(401, "application/json", "{}");
        }
        JSONArray cards = new JSONArray();
        for (StubMailStore.Bonus bonus : store.getBonuses(session.account)) {
            String picture = getBaseUrl() + "/api/offline/picture?of=";
            JSONObject partner = json("logo", picture + urlEncode(bonus.partner), "title", bonus.partner, "shops", new JSONArray());
            cards.put(json("short_description", bonus.shortDescription, "long_description", bonus.longDescription,
                    "promo_image", picture + urlEncode(bonus.shortDescription), "promo_code", json("id", bonus.id, "code", bonus.code,
                    "bar_code", getBaseUrl() + "/api/offline/barcode?id=" + bonus.id),
                    "partner", partner, "date_from", bonus.dateFrom, "date_to", bonus.dateTo,
                    "discount", bonus.discount));
        }
        return Response.json(json("data", cards).toString());
    }

    /**
     * The barcode of a card of the session's account (its "bar_code" url): a PNG of the card's code in Code 128;
     * 401 without a valid session, 404 for a card the account hasn't.
     */
    private Response barcode(Request request) {
        StubMailStore.Session session = findSession(request);
        if (session == null) {
            return Response.http(401, "application/json", "{}");
        }
        for (StubMailStore.Bonus bonus : store.getBonuses(session.account)) {
            if (String.valueOf(bonus.id).equals(request.query("id"))) {
                return png(new Code128Writer().encode(bonus.code), 0xFFFFFF);
            }
        }
        return Response.notFound();
    }

    /**
     * A PNG 100 pixels high of the bars (3 pixels each; black where set, else the colour): a barcode, or one
     * bar of a plain colour (the cards' pictures and logos: "api/offline/picture?of=name", a colour of the name).
     */
    private static Response png(boolean[] bars, int color) {
        BufferedImage image = new BufferedImage(bars.length * 3, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, bars[x / 3] ? 0 : color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Response.bytes("image/png", png.toByteArray());
    }

    // ---- shared with the API classes ----

    /**
     * The session the request's cookie and tokens name, when they all name one of the account
     * its "email" gives; null otherwise.
     */
    StubMailStore.Session findSession(Request request) {
        StubMailStore.Session found = null;
        String[] credentials = {request.cookie("Mpop"), request.query("token"), request.query("access_token")};
        for (String credential : credentials) {
            if (credential == null || credential.isEmpty()) {
                continue;
            }
            StubMailStore.Session session = store.findSession(credential);
            if (session == null || (found != null && found != session)) {
                return null;
            }
            found = session;
        }
        String email = request.query("email");
        if (found != null && email != null && !email.equalsIgnoreCase(found.account.login)) {
            return null;
        }
        return found;
    }

    /**
     * A JSON object of the given keys and values (a null value leaves its key out).
     */
    static JSONObject json(Object... keysAndValues) {
        JSONObject result = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                result.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    static String htmlEscape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the server alone: java ... ru.pelraro.stubserver.StubMailServer [port] [login:password ...].
     * Prints the port and serves until the process ends.
     */
    public static void main(String[] args) throws Exception {
        StubMailStore store = new StubMailStore();
        int port = 0;
        for (String arg : args) {
            int colon = arg.indexOf(':');
            if (colon > 0) {
                store.addAccount(arg.substring(0, colon), arg.substring(colon + 1));
            } else {
                port = Integer.parseInt(arg);
            }
        }
        StubMailServer server = new StubMailServer(store);
        server.start(port);
        System.out.println("Stub mail server on " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    /**
     * A request as the handlers read it: path without the leading and trailing "/", the query,
     * the form of a url-encoded body, the cookies.
     */
    static final class Request {
        final String method;
        final String path;
        private final Map<String, List<String>> query;
        private final Map<String, List<String>> form;
        private final Map<String, String> cookies = new LinkedHashMap<>();
        /** The body as it came, for the requests whose body is a file. */
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String rawPath = exchange.getRequestURI().getPath();
            path = rawPath.replaceAll("^/+|/+$", "");
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // the cloud upload's body is the file itself, whatever type the client gives it
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded") && !path.endsWith("cloud/upload")) {
                form = parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                form = parseMultipart(body, contentType);
            } else {
                form = Collections.emptyMap();
            }
            List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String cookie : header.split(";")) {
                        int eq = cookie.indexOf('=');
                        if (eq > 0) {
                            cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                        }
                    }
                }
            }
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String cookie(String name) {
            return cookies.get(name);
        }

        /**
         * A parameter of the body, else of the query.
         */
        String param(String name) {
            List<String> values = params(name);
            return values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name) {
            List<String> values = form.get(name);
            if (values == null || values.isEmpty()) {
                values = query.get(name);
            }
            return values == null ? Collections.<String>emptyList() : values;
        }

        long longParam(String name, long defaultValue) {
            String value = param(name);
            try {
                return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        int intParam(String name, int defaultValue) {
            return (int) longParam(name, defaultValue);
        }

        boolean flag(String name) {
            String value = param(name);
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }

        /**
         * A parameter holding a JSON array; an empty one when it is missing or not one.
         */
        JSONArray jsonArray(String name) {
            String value = param(name);
            try {
                return value == null ? new JSONArray() : new JSONArray(value);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }

        JSONObject jsonObject(String name) {
            String value = param(name);
            try {
                return value == null ? new JSONObject() : new JSONObject(value);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        private static Map<String, List<String>> parseForm(String text) throws UnsupportedEncodingException {
            Map<String, List<String>> result = new LinkedHashMap<>();
            if (text == null || text.isEmpty()) {
                return result;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (name.isEmpty()) {
                    continue;
                }
                List<String> values = result.get(name);
                if (values == null) {
                    values = new ArrayList<>();
                    result.put(name, values);
                }
                values.add(value);
            }
            return result;
        }

        /**
         * The text fields of a multipart/form-data body (the form the OkHttp client posts); file
         * parts are left out.
         */
        private static Map<String, List<String>> parseMultipart(byte[] body, String contentType) {
            Map<String, List<String>> result = new LinkedHashMap<>();
            int at = contentType.indexOf("boundary=");
            if (at < 0) {
                return result;
            }
            String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
            // ISO-8859-1 keeps one char per byte, so the parts can be cut out and read as UTF-8
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find() || headers.contains("filename=")) {
                    continue;
                }
                String value = part.substring(headersEnd + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                List<String> values = result.get(name.group(1));
                if (values == null) {
                    values = new ArrayList<>();
                    result.put(name.group(1), values);
                }
                values.add(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            return result;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    static final class Response {
        final int code;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(String text) {
            return http(200, "application/json; charset=utf-8", text);
        }

        static Response http(int code, String contentType, String text) {
            return new Response(code, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        static Response bytes(String contentType, byte[] data) {
            return new Response(200, contentType, data);
        }

        static Response notFound() {
            return http(404, "text/plain", "");
        }
    }
}
