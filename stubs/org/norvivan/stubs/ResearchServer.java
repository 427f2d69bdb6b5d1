/*
 * Runs an in-memory HTTP server on a loopback port. Its handler copies each request body,
 * unzipping it when gzipped, then routes it while holding the instance lock. The test-side methods
 * lock the same instance, so they never see the maps of logins, consents, tokens, mail and records
 * half-changed. Paths that need no token are matched first. Every other path passes through
 * authorize(), which answers 401 without an Authorization header and 403 for an unknown or expired
 * token. A runtime exception while routing, such as a malformed JSON body, becomes a 500 reply
 * carrying the exception text. Tokens and link secrets are 32 random lowercase letters. reset()
 * clears them and brings a stopped server back up on the same port.
 */
package org.norvivan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the research server (slag and grimlock, {@code ConstantValues.SLAG_ENDPOINT} and
 * {@code GRIMLOCK_ENDPOINT}): a JDK HttpServer on 127.0.0.1 with a free port, keeping participants,
 * magic links, consent forms, tokens, surveys and uploaded records in memory. Mail is not sent but
 * kept in a mailbox per address that tries and tests read, as a participant reads mail.
 * {@link #shared()} starts one instance and points the app at it (system property
 * {@code norvivan.server}, read by ConstantValues).
 */
public final class ResearchServer {
    private static ResearchServer shared;

    /** Starts the shared instance on first use and points the app at it. */
    public static synchronized ResearchServer shared() {
        if (shared == null) shared = new ResearchServer();
        System.setProperty("norvivan.server", shared.url());
        return shared;
    }

    private static final class Login { String email; long created; boolean used; }
    private static final class Consent { String email; Boolean granted; }

    private final SecureRandom random = new SecureRandom();
    private final int port;
    private HttpServer server;

    private final Map<String, List<String>> mailbox = new HashMap<>();
    private final Map<String, Login> logins = new HashMap<>();          // login secret -> login
    private final Map<String, Consent> consents = new HashMap<>();      // consent secret -> consent
    private final Map<String, String> tokens = new HashMap<>();         // token -> email
    private final Set<String> staleTokens = new HashSet<>();
    private final Map<String, String> deletions = new HashMap<>();      // delete secret -> email
    private final Set<String> participants = new HashSet<>();
    private final Map<String, String> userIds = new HashMap<>();        // email -> userid
    private final Map<String, String> surveys = new LinkedHashMap<>();  // survey id -> name
    private final Map<String, Set<String>> completed = new HashMap<>(); // email -> survey ids
    private final Map<String, List<String>> records = new HashMap<>();  // token -> record bodies
    private final List<String> consentReports = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();            // paths asked for
    private JSONObject config;

    /** A login link older than this is expired. */
    public volatile long linkLifetimeMillis = 15 * 60 * 1000;
    /** When set, grimlock /record answers 500. */
    public volatile boolean failRecords;

    private ResearchServer() {
        try {
            // ConsentActivity reads any reply containing "500" or "404" as an error: no such port
            do {
                if (server != null) server.stop(0);
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } while (String.valueOf(server.getAddress().getPort()).matches(".*(500|404).*"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        port = server.getAddress().getPort();
        listen();
    }

    private void listen() {
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "research-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Base URL, e.g. http://127.0.0.1:40123 */
    public String url() { return "http://127.0.0.1:" + port; }

    /** Down: nothing listens on the port (connection refused); up again on the same port. */
    public synchronized void setDown(boolean down) {
        if (down && server != null) {
            server.stop(0);
            server = null;
        } else if (!down && server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            listen();
        }
    }

    /** Forgets everything kept so far (the server stays up). */
    public synchronized void reset() {
        setDown(false);
        for (Map<?, ?> m : List.of(mailbox, logins, consents, tokens, deletions, userIds, surveys, completed, records)) m.clear();
        staleTokens.clear();
        participants.clear();
        consentReports.clear();
        requests.clear();
        config = null;
        linkLifetimeMillis = 15 * 60 * 1000;
        failRecords = false;
    }

    // ---- what a participant or the research team does outside the app ----

    /** Mails received by an address, oldest first (each is a link). */
    public synchronized List<String> mails(String email) {
        return new ArrayList<>(mailbox.getOrDefault(email, List.of()));
    }

    public synchronized String lastMail(String email) {
        List<String> m = mailbox.get(email);
        return m == null || m.isEmpty() ? null : m.get(m.size() - 1);
    }

    /** The research team invites an address to the study: mails the consent link. */
    public synchronized String inviteToConsent(String email) {
        String secret = secret();
        Consent c = new Consent();
        c.email = email;
        consents.put(secret, c);
        return mail(email, url() + "/consent/2/begin?c=" + secret);
    }

    /** A study participant (consented) whose tokens the server knows; returns a fresh token. */
    public synchronized String enroll(String email) {
        participants.add(email);
        return token(email);
    }

    /** The token's access time is over: requests with it get 403; /auth/2/refresh still renews it. */
    public synchronized void expireToken(String token) { staleTokens.add(token); }

    public synchronized boolean knowsToken(String token) { return tokens.containsKey(token); }

    /** A survey everyone is asked to fill in; its link is the stand-in's survey form. */
    public synchronized void addSurvey(String id, String name) { surveys.put(id, name); }

    public synchronized Set<String> completedSurveys(String email) {
        return new HashSet<>(completed.getOrDefault(email, Set.of()));
    }

    /** What /bumblebee/1/config serves (404 until set). */
    public synchronized void setConfig(String parsers, int version) {
        config = obj("parsers", parsers, "version", version);
    }

    /** Record bodies posted to grimlock /record with this token ("" for none), unzipped. */
    public synchronized List<String> records(String token) {
        return new ArrayList<>(records.getOrDefault(token, List.of()));
    }

    public synchronized List<String> consentReports() { return new ArrayList<>(consentReports); }

    /** How many requests have been made for this path. */
    public synchronized int requests(String path) {
        return (int) requests.stream().filter(path::equals).count();
    }

    public synchronized boolean isParticipant(String email) { return participants.contains(email); }

    // ---- HTTP ----

    private static final class Reply {
        int status = 200;
        String body = "";
        String type = "application/json";
        final Map<String, String> headers = new HashMap<>();
        Reply json(int status, JSONObject o) { this.status = status; body = o.toString(); return this; }
        Reply html(String html) { type = "text/html"; body = html; return this; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            InputStream in = new java.io.ByteArrayInputStream(raw);
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI(), query(ex.getRequestURI()), body,
                        auth == null ? "" : auth);
            }
        } catch (RuntimeException e) {
            reply = new Reply().json(500, obj("reason", String.valueOf(e)));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Reply route(String method, URI uri, Map<String, String> q, String body, String auth) {
        Reply r = new Reply();
        requests.add(uri.getPath());
        JSONObject in = body.trim().startsWith("{") ? parse(body) : new JSONObject();
        switch (uri.getPath()) {
            case "/auth/3/submit_email": {
                String email = in.optString("email");
                if (!email.contains("@")) return r.json(400, obj("success", false));
                String secret = secret();
                Login l = new Login();
                l.email = email;
                l.created = System.currentTimeMillis();
                logins.put(secret, l);
                mail(email, url() + "/auth/confirm?a=" + secret);
                return r.json(200, obj("success", true));
            }
            case "/auth/confirm": {
                Login l = logins.get(q.getOrDefault("a", in.optString("a")));
                if (l == null) return r.json(405, error("No such login found"));
                if (l.used) return r.json(405, error("Link already used"));
                if (System.currentTimeMillis() - l.created >= linkLifetimeMillis) return r.json(405, error("Link Expired"));
                l.used = true;
                participants.add(l.email);
                r.headers.put("Authorization", token(l.email));
                return r.json(200, obj("success", true));
            }
            case "/auth/success":
                return r.html(page("Login", "<p>Open this link on the phone where the app is installed.</p>"));
            case "/consent/2/begin": {
                String c = q.get("c");
                if (c == null || !consents.containsKey(c)) return r.json(404, error("No such consent found"));
                r.status = 302;
                r.headers.put("Location", url() + "/consent/form?c=" + c);
                return r;
            }
            case "/consent/form": {
                Consent c = consents.get(q.get("c"));
                if (c == null) return r.json(404, error("No such consent found"));
                if ("POST".equals(method)) c.granted = "yes".equals(form(body).get("consent"));
                if (c.granted != null) return r.html(page("Consent", "<p>Thank you.</p><div id=\"EndOfSurvey\">EndOfSurvey</div>"));
                return r.html(page("Consent", "<p>Do you agree to take part in the study?</p>"
                        + "<form method=\"post\">"
                        + "<button name=\"consent\" value=\"yes\">I agree</button>"
                        + "<button name=\"consent\" value=\"no\">I do not agree</button></form>"));
            }
            case "/auth/2/consent":
                consentReports.add(in.optString("url"));
                return r.json(200, obj("success", true));
            case "/consent/2/check": {
                Consent c = consents.get(in.optString("consent_secret"));
                if (c == null || !c.email.equals(in.optString("email_address")))
                    return r.json(403, refusal("not_found", "We could not find your consent form. "));
                if (c.granted == null) return r.json(403, obj("reason", "awaiting_consent"));
                if (!c.granted) return r.json(403, refusal("consent_refused", "You did not consent to take part. "));
                participants.add(c.email);
                r.headers.put("Authorization", token(c.email));
                return r.json(200, obj("success", true));
            }
            case "/auth/2/refresh": {
                String email = tokens.remove(auth);
                if (email == null) return r.json(403, error("Token Expired"));
                staleTokens.remove(auth);
                r.headers.put("Authorization", token(email));
                return r.json(200, obj("success", true));
            }
            case "/auth/2/install":
                return r.json(200, obj("success", true));
            case "/surveys/form": {
                if ("POST".equals(method))
                    return r.html(page("Survey", "<p>Thank you.</p><div id=\"EndOfSurvey\">EndOfSurvey</div>"));
                return r.html(page(surveys.getOrDefault(q.get("surveyid"), "Survey"),
                        "<form method=\"post\"><button>Submit</button></form>"));
            }
            case "/record": {
                if (!auth.isEmpty()) {
                    Reply denied = authorize(auth);
                    if (denied != null) return denied;
                }
                if (failRecords) return r.json(500, error("Record store unavailable"));
                records.computeIfAbsent(auth, k -> new ArrayList<>()).add(body);
                return r.json(200, obj("success", true));
            }
            case "/auth/2/delete/confirm": {
                String email = deletions.remove(q.getOrDefault("d", ""));
                if (email == null) return r.json(404, error("No such deletion found"));
                participants.remove(email);
                tokens.values().removeIf(email::equals);
                return r.json(200, obj("success", true));
            }
            default:
                break;
        }
        // the rest needs a token
        Reply denied = authorize(auth);
        if (denied != null) return denied;
        String email = tokens.get(auth);
        switch (uri.getPath()) {
            case "/auth/2/delete/request": {
                String secret = secret();
                deletions.put(secret, email);
                mail(email, url() + "/auth/2/delete/confirm?d=" + secret);
                return r.json(200, obj("success", true));
            }
            case "/surveys/list": {
                JSONArray list = new JSONArray();
                Set<String> done = completed.getOrDefault(email, Set.of());
                surveys.forEach((id, name) -> {
                    if (!done.contains(id))
                        list.put(obj("id", id, "name", name, "link", url() + "/surveys/form"));
                });
                String userid = userIds.computeIfAbsent(email, k -> "u" + secret().substring(0, 8));
                return r.json(200, obj("success", true, "surveys", list, "userid", userid));
            }
            case "/surveys/complete": {
                String id = in.optString("surveyid");
                if (!surveys.containsKey(id)) return r.json(404, error("No such survey found"));
                completed.computeIfAbsent(email, k -> new HashSet<>()).add(id);
                return r.json(200, obj("success", true));
            }
            case "/bumblebee/1/config":
                if (config == null) return r.json(404, error("No config"));
                return r.json(200, config);
            default:
                return r.json(404, error("Not found"));
        }
    }

    private Reply authorize(String auth) {
        if (auth.isEmpty()) return new Reply().json(401, error("Login required"));
        if (!tokens.containsKey(auth) || staleTokens.contains(auth)) return new Reply().json(403, error("Token Expired"));
        return null;
    }

    private String token(String email) {
        String t = secret();
        tokens.put(t, email);
        return t;
    }

    private String mail(String email, String link) {
        mailbox.computeIfAbsent(email, k -> new ArrayList<>()).add(link);
        return link;
    }

    /** Letters only: the app tells replies apart by digits such as "404" and "500" in them. */
    private String secret() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 32; i++) s.append((char) ('a' + random.nextInt(26)));
        return s.toString();
    }

    private static JSONObject error(String message) {
        return obj("success", false, "reason", message);
    }

    private JSONObject refusal(String reason, String message) {
        return obj("reason", reason, "message", message, "message_link", url() + "/contact");
    }

    private static JSONObject obj(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String page(String title, String content) {
        return "<html><head><title>" + title + "</title></head><body>" + content + "</body></html>";
    }

    private static Map<String, String> query(URI uri) {
        return form(uri.getRawQuery());
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
