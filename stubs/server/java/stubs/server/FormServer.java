// Stand-in of the maker's form server (REST under /exzact/api, XML-RPC at /exzact/xmlrpc2.php, SSO, password reset,
// media and tracking pages), over HTTPS on localhost, with state loaded from seed.json and changed by the calls.
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import javax.crypto.Cipher;
import javax.net.ssl.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class FormServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Set<String> INTERNAL = Set.of("password", "status", "sso", "elements", "options", "values", "page_id", "is_lookup", "configuration", "client_id");
    static final List<String> RECORD_KEYS = List.of("id", "parent_record_id", "parent_page_id", "parent_element_id", "created_date", "created_by",
            "created_location", "modified_date", "modified_by", "modified_location", "javascript_state", "created_device_id", "modified_device_id", "server_modified_date");
    static HeldCertificate heldCert;

    final JsonObject s;
    final Map<String, PrivateKey> keys = new HashMap<>();
    final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    /** Requests received: "METHOD uri", "XML-RPC method". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final XmlRpc xmlRpc = new XmlRpc(this);
    final Stores stores = new Stores(this);
    HttpsServer http, https443;
    ExecutorService pool;
    int port;

    FormServer(Path seed) throws Exception {
        s = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        Path kf = seed.toAbsolutePath().resolveSibling("keys.json");
        if (Files.exists(kf)) for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(kf)).getAsJsonObject().entrySet())
            if (!e.getKey().startsWith("_")) keys.put(e.getKey(), KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(e.getValue().getAsString()))));
        for (JsonObject page : all("pages")) {
            defaults(page, obj(s, "page_defaults"));
            JsonObject g = page.getAsJsonObject("generate_elements");
            for (int i = 1; g != null && i <= g.get("count").getAsInt(); i++)
                arr(page, "elements").add(o("id", L(g, "first_id") + i - 1, "name", S(g, "prefix") + i, "label", S(g, "label") + " " + i, "data_type", g.get("data_type")));
            page.remove("generate_elements");
            int i = 0;
            for (JsonObject el : objs(page, "elements")) {
                if (!el.has("sort_order")) el.addProperty("sort_order", i);
                i++;
                for (String k : List.of("version", "created_date", "created_by", "modified_date", "modified_by")) if (!el.has(k)) el.add(k, page.get(k));
                if (!el.has("label")) el.add("label", el.get("name"));
                defaults(el, obj(s, "element_defaults"));
            }
        }
        for (JsonObject u : all("users")) defaults(u, obj(s, "user_defaults"));
        for (JsonObject l : all("optionlists")) {
            defaults(l, obj(s, "optionlist_defaults"));
            int i = 0;
            for (JsonObject op : objs(l, "options")) {
                if (!op.has("sort_order")) op.addProperty("sort_order", i);
                if (!op.has("label")) op.add("label", op.get("key_value"));
                i++;
                defaults(op, obj(s, "option_defaults"));
            }
        }
    }

    // ---- life cycle, TLS ----

    /** Port 0 = any free port. Seed: -Dformserver.seed, else stubs/server/seed.json in or above the working directory. */
    public static FormServer start(int port) throws Exception { return start(port, findSeed()); }

    /** Listens on "localhost" at the port, and at 443 for the URLs without a port (the JVM hosts file puts their host names on localhost's address). */
    public static FormServer start(int port, Path seed) throws Exception {
        FormServer f = new FormServer(seed);
        f.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "form-server"); t.setDaemon(true); return t; });
        f.http = f.listen(port);
        f.https443 = f.listen(443);
        f.port = f.http.getAddress().getPort();
        return f;
    }

    HttpsServer listen(int port) throws Exception {
        HttpsServer h = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        h.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder().heldCertificate(cert()).build().sslContext()));
        h.createContext("/", this::handle);
        h.setExecutor(pool);
        h.start();
        return h;
    }

    public void stop() { http.stop(0); https443.stop(0); pool.shutdownNow(); }

    public int port() { return port; }

    /** What a user types as server name on the login screen. */
    public String serverName() { return "localhost:" + port; }

    /** The live state (seed plus every change); lock on this server while changing it. */
    public JsonObject state() { return s; }

    static Path findSeed() {
        String p = System.getProperty("formserver.seed");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
            if (Files.exists(d.resolve("stubs/server/seed.json"))) return d.resolve("stubs/server/seed.json");
        throw new IllegalStateException("seed.json not found; set -Dformserver.seed");
    }

    /** One certificate per JVM for "localhost" and the names of the JVM hosts file (-Djdk.net.hosts.file); kept in the PEM file named by -Dformserver.cert when that is set. */
    public static synchronized HeldCertificate cert() throws IOException {
        if (heldCert != null) return heldCert;
        String f = System.getProperty("formserver.cert"), hosts = System.getProperty("jdk.net.hosts.file");
        if (f != null && Files.exists(Paths.get(f))) return heldCert = HeldCertificate.decode(Files.readString(Paths.get(f)));
        HeldCertificate.Builder b = new HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost");
        if (hosts != null) for (String line : Files.readAllLines(Paths.get(hosts))) {
            String[] names = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < names.length; i++) b.addSubjectAlternativeName(names[i]);
        }
        heldCert = b.rsa2048().duration(3650, TimeUnit.DAYS).build();
        if (f != null) Files.writeString(Paths.get(f), heldCert.certificatePem() + heldCert.privateKeyPkcs8Pem());
        return heldCert;
    }

    /** Writes a PKCS12 trust store (password "changeit") holding this certificate. */
    public static Path writeTrustStore(Path file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("form-server-stand-in", cert().certificate());
        try (OutputStream out = Files.newOutputStream(file)) { ks.store(out, "changeit".toCharArray()); }
        return file;
    }

    /** Makes this JVM trust the certificate: trust-store properties (read by OkHttp's platform trust manager), default SSLContext, HttpsURLConnection. */
    public static void trustInThisJvm() throws Exception {
        File f = File.createTempFile("form-server-trust", ".p12");
        f.deleteOnExit();
        writeTrustStore(f.toPath());
        System.setProperty("javax.net.ssl.trustStore", f.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    /** Args: port [dir]. With dir, the certificate is kept in dir/form-server.pem and dir/truststore.p12 is written. */
    public static void main(String[] a) throws Exception {
        if (a.length > 1) {
            Path d = Files.createDirectories(Paths.get(a[1]));
            System.setProperty("formserver.cert", d.resolve("form-server.pem").toString());
            System.out.println("trust store: " + writeTrustStore(d.resolve("truststore.p12")) + " (PKCS12, password changeit)");
        }
        FormServer f = start(a.length > 0 ? Integer.parseInt(a[0]) : 8443);
        System.out.println("form server stand-in on https://" + f.serverName() + "/exzact/ (server name " + f.serverName() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    static class Err extends RuntimeException {
        final int status; final JsonObject body;
        Err(int status, JsonObject body) { super(body.toString()); this.status = status; this.body = body; }
    }

    /** {"error_message": m}: the client takes the code from a trailing "Code: N". */
    static Err msg(int status, String m) { return new Err(status, o("error_message", m)); }

    /** OAuth error; the client maps these error_description texts to -1000/-1001/-1002. */
    static Err desc(int status, String m) { return new Err(status, o("error", status == 401 ? "invalid_token" : "invalid_grant", "error_description", m)); }

    static class Req {
        HttpExchange x; String method, path, body, base; byte[] raw; int status = 200; Map<String, String> q = new HashMap<>(); String[] seg;
        JsonElement json() { return body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body); }
        int intQ(String k, int d) { String v = q.get(k); return v == null ? d : Integer.parseInt(v.trim()); }
    }

    void handle(HttpExchange x) throws IOException {
        int status = 200; Object res; Map<String, String> hdr = new LinkedHashMap<>();
        Req r = new Req();
        r.x = x; r.method = x.getRequestMethod(); r.path = x.getRequestURI().getPath();
        r.base = "https://" + x.getRequestHeaders().getFirst("Host");
        try {
            r.body = new String(r.raw = x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String rq = x.getRequestURI().getRawQuery(), f;
            if (rq != null) for (String kv : rq.split("&")) { String[] p = kv.split("=", 2); r.q.put(dec(p[0]), p.length > 1 ? dec(p[1]) : ""); }
            if ((f = r.q.get("fields")) != null && f.contains("&")) {
                r.q.put("fields", f.substring(0, f.indexOf('&')));
                for (String kv : f.substring(f.indexOf('&') + 1).split("&")) { String[] p = kv.split("=", 2); r.q.put(p[0], p.length > 1 ? p[1] : ""); }
            }
            log.add(r.method + " " + x.getRequestURI());
            synchronized (this) { res = route(r, hdr); }
            status = r.status;
        } catch (Err e) {
            status = e.status; res = e.body;
        } catch (Exception e) {
            status = e instanceof JsonParseException || e instanceof NumberFormatException || e instanceof IllegalStateException ? 400 : 500;
            res = o("error_message", String.valueOf(e));
        }
        byte[] out = res instanceof byte[] ? (byte[]) res : (res instanceof String ? (String) res : GSON.toJson((JsonElement) res)).replace("{base}", r.base).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", hdr.containsKey("Content-Type") ? hdr.remove("Content-Type") : res instanceof String ? "text/html; charset=utf-8" : "application/json");
        hdr.forEach((k, v) -> x.getResponseHeaders().add(k, v));
        if (r.method.equals("HEAD")) { x.getResponseHeaders().set("Content-Length", String.valueOf(out.length)); out = new byte[0]; }
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) { os.write(out); }
    }

    static String dec(String v) { return URLDecoder.decode(v, StandardCharsets.UTF_8); }

    Object route(Req r, Map<String, String> hdr) throws Exception {
        String p = r.path;
        Object store = stores.route(String.valueOf(r.x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", ""), r, hdr);
        if (store != null) return store;
        if (p.startsWith("/exzact/api/")) { r.seg = p.substring(12).split("/"); return rest(r, hdr); }
        if (p.equals("/exzact/xmlrpc2.php")) { hdr.put("Content-Type", "text/xml"); return xmlRpc.handle(r); }
        if (p.equals("/exzact/ssoLogin.php")) return sso(r);
        if (p.equals("/exzact/resetPassword.php")) return resetPassword(r);
        if (p.startsWith("/exzact/media/")) return media(p.substring(14), hdr);
        if (p.startsWith("/exzact/cloud/")) {
            if (!obj(s, "cloud_tokens").has(String.valueOf(r.x.getRequestHeaders().getFirst("X-Auth-Token")))) throw msg(401, "Unauthorized");
            return media(p.substring(p.lastIndexOf('/') + 1), hdr);
        }
        if (p.equals("/exzact/tracking")) {
            JsonObject o = o("received_date", iso(now()), "query", r.q, "body", r.json());
            arr(s, "locations").add(o);
            return o;
        }
        throw msg(404, "Not found: " + p);
    }

    Object media(String name, Map<String, String> hdr) {
        JsonObject m = find(arr(s, "media"), "name", name);
        if (m == null) throw msg(404, "No media " + name);
        hdr.put("Content-Type", Map.of("jpg", "image/jpeg", "png", "image/png", "pdf", "application/pdf", "html", "text/html", "htm", "text/html")
                .getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream"));
        return Base64.getDecoder().decode(S(m, "data"));
    }

    // ---- REST ----

    Object rest(Req r, Map<String, String> hdr) {
        String[] g = r.seg; String m = r.method;
        if (g.length == 2 && (g[0] + g[1] + m).equals("oauthtokenPOST")) return token(r);
        JsonObject me = auth(r), c = s.getAsJsonObject("company");
        if (g.length == 2 && g[0].equals("v70")) switch (g[1]) {
            case "token": return o("user_id", me.get("id"), "username", me.get("username"), "profile_id", c.get("profile_id"));
            case "media_connector_token": return connectorToken(r.json().getAsJsonObject());
            case "private_cloud_token": return cloudToken(r.json().getAsJsonObject());
        }
        if (g.length < 4 || !g[0].equals("v70") || !g[1].equals("profiles")) throw msg(404, "Unknown path " + r.path);
        if (!g[2].equals("self") && !g[2].equals(S(c, "profile_id"))) throw msg(403, "Profile not accessible");
        int n = g.length;
        String key = m + " " + g[3] + (n > 4 ? "/{}" : "") + (n > 5 ? "/" + g[5] : "") + (n > 6 ? "/{}" : "");
        if (key.contains(" users/{}") && !g[4].equals(S(me, "id"))) throw msg(403, "Access denied. The token belongs to another user. Code: 403");
        Map<String, List<String>> f = fields(r.q.get("fields"));
        switch (key) {
            case "GET company_info": return pick(c, null);
            case "GET users": return list(filter(arr(s, "users"), f), f);
            case "GET users/{}/user_header": return header(me);
            case "POST users/{}/login": return login(me, r.json().getAsJsonObject());
            case "POST users/{}/logout": return logout(me, r.json().getAsJsonObject());
            case "DELETE users/{}/record_assignments": return removeAssignments(me, f);
            case "GET pages": return list(filter(arr(s, "pages"), f), f);
            case "GET pages/{}": return pick(page(g[4]), null);
            case "GET pages/{}/elements": return paged(r, hdr, elements(page(g[4])), f);
            case "GET pages/{}/dependency_map": return paged(r, hdr, dependencyMap(page(g[4])), null);
            case "POST pages/{}/mobile_records": return upload(page(g[4]), r.json().getAsJsonArray(), null, me);
            case "PUT pages/{}/mobile_records/{}": return upload(page(g[4]), r.json().getAsJsonArray(), Long.parseLong(g[6]), me);
            case "POST pages/{}/records": { JsonArray a = new JsonArray(); a.add(r.json()); return upload(page(g[4]), a, null, me).get(0); }
            case "GET pages/{}/records/{}": return record(record(page(g[4]), Long.parseLong(g[6])), true);
            case "GET pages/{}/feed": return records(filter(pageRecords(page(g[4])), f), !"0".equals(r.q.get("deep")));
            case "GET pages/{}/lookup_header": return lookupHeader(page(g[4]), f);
            case "POST pages/{}/media_upload": {
                JsonObject b = r.json().getAsJsonObject();
                if (S(b, "file_data").isEmpty()) throw msg(400, "file_data is missing");
                return o("url", storeMedia(L(page(g[4]), "id"), S(b, "extension").isEmpty() ? "bin" : S(b, "extension"), S(b, "file_data")));
            }
            case "DELETE pages/{}/media_upload": return mediaDelete(r.json().getAsJsonArray());
            case "POST pages/{}/trigger_posts": return o("id", postProcess(page(g[4]), L(r.json().getAsJsonObject(), "id")).get("id"));
            case "GET optionlists": return list(filter(arr(s, "optionlists"), f), f);
            case "GET optionlists/{}/options": {
                JsonArray a = new JsonArray();
                for (JsonObject op : objs(optionList(g[4]), "options")) {
                    JsonObject p = pick(op, null);
                    p.add("jump_optoin_list_index", op.get("jump_option_list_index"));
                    a.add(p);
                }
                return paged(r, hdr, a, null);
            }
            case "GET optionlists/{}/dependencies": return optionListDependencies(optionList(g[4]));
            case "PUT licenses": return licenses(r.json().getAsJsonArray());
        }
        throw msg(404, "Unknown path " + r.path);
    }

    JsonObject token(Req r) {
        Map<String, String> form = new HashMap<>();
        for (String kv : r.body.split("&")) { String[] p = kv.split("=", 2); if (p.length == 2) form.put(dec(p[0]), dec(p[1])); }
        if (!"password".equals(form.get("grant_type"))) throw desc(400, "Unsupported grant type");
        JsonObject u = checkPassword(form.get("username"), form.get("password"));
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, new Object[]{u, System.currentTimeMillis() + 3600_000L});
        return o("access_token", t, "token_type", "Bearer", "expires_in", 3600,
                "user_info", o("id", u.get("id"), "profile_id", s.getAsJsonObject("company").get("profile_id"), "username", u.get("username")));
    }

    /** A user flagged "sso" signs in only with a token from the SSO page; others with the password or such a token. */
    JsonObject checkPassword(String username, String password) {
        JsonObject u = userByName(username);
        boolean sso = u != null && password != null && username.equalsIgnoreCase(S(obj(s, "sso_tokens"), password));
        if (u == null || B(u, "is_group") || !(sso || !B(u, "sso") && S(u, "password").equals(password)))
            throw desc(400, u != null && B(u, "sso") ? "SSO Authentication required" : "Invalid username/password combination");
        if (S(u, "status").equals("locked") || S(u, "is_active").equals("0")) throw desc(400, "Account is locked");
        return u;
    }

    JsonObject auth(Req r) {
        String h = r.x.getRequestHeaders().getFirst("Authorization");
        Object[] t = h == null ? null : tokens.get(h.replaceFirst("(?i)^bearer\\s+", "").trim());
        if (t == null || (Long) t[1] < System.currentTimeMillis()) throw desc(401, "The access token provided is invalid or has expired");
        return (JsonObject) t[0];
    }

    /** Users flagged "wipe" get -900 until the wipe is confirmed (licenses); "logout" gets -901 once. */
    JsonObject login(JsonObject u, JsonObject body) {
        if (S(u, "status").equals("wipe")) throw msg(403, "This device has been flagged for a remote wipe. Contact your administrator. Code: -900");
        if (S(u, "status").equals("logout")) {
            u.addProperty("status", "");
            throw msg(403, "You have been logged out by your administrator. Sign in again. Code: -901");
        }
        JsonObject dev = body.deepCopy();
        dev.add("user_id", u.get("id")); dev.addProperty("login_date", iso(now())); dev.addProperty("device_status_id", 1);
        arr(s, "devices").remove(device(u, S(body, "device_id")));
        arr(s, "devices").add(dev);
        return o("id", u.get("id"), "username", u.get("username"), "device_id", dev.get("device_id"), "login_date", dev.get("login_date"));
    }

    JsonObject device(JsonObject u, Object id) {
        for (JsonObject d : all("devices")) if (L(d, "user_id") == L(u, "id") && S(d, "device_id").equals(String.valueOf(id))) return d;
        return null;
    }

    /** A non-empty device_auth_key must decrypt (license key pair) to the first six characters of the device id, "-", a date. */
    JsonObject logout(JsonObject u, JsonObject body) {
        String dev = S(body, "device_id"), key = S(body, "device_auth_key"), plain = decrypt("exzact_license_public", key);
        if (!key.isEmpty() && (plain == null || dev.length() < 6 || !plain.startsWith(dev.substring(0, 6) + "-")))
            throw msg(401, "Device authentication failed. Check the device key. Code: -2001");
        JsonObject d = device(u, dev);
        if (d != null) { d.addProperty("device_status_id", 0); d.addProperty("logout_date", iso(now())); }
        tokens.values().removeIf(t -> t[0] == u);
        obj(s, "sso_tokens").entrySet().removeIf(e -> e.getValue().getAsString().equalsIgnoreCase(S(u, "username")));
        return o("id", u.get("id"));
    }

    /** RSA-OAEP (SHA-1, as Android's "RSA/NONE/OAEPPadding") with the private half of the named key; null when that fails. */
    String decrypt(String keyName, String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/OAEPPadding");
            c.init(Cipher.DECRYPT_MODE, keys.get(keyName));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) { return null; }
    }

    JsonArray licenses(JsonArray body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : body) {
            JsonObject l = e.getAsJsonObject().deepCopy(), u = userByName(S(l, "username"));
            if (u == null) throw msg(404, "Unknown user " + S(l, "username"));
            if (L(l, "device_status_id") == -901 && S(u, "status").equals("wipe")) u.addProperty("status", "");
            l.addProperty("modified_date", iso(now()));
            arr(s, "licenses").add(l); out.add(l);
        }
        return out;
    }

    /** {media_token:{MODIFIED_DATE, CURRENT_DATE, ACCESS_TOKEN}}, one token per location, renewed after 3500 s. */
    JsonObject connectorToken(JsonObject body) {
        String loc = S(body, "location");
        JsonObject t = obj(s, "media_tokens").getAsJsonObject(loc);
        if (t == null || now() - L(t, "MODIFIED_DATE") >= 3500) obj(s, "media_tokens").add(loc, t = o("MODIFIED_DATE", now(), "ACCESS_TOKEN", "media-" + loc + "-" + UUID.randomUUID()));
        t.addProperty("CURRENT_DATE", now());
        return o("media_token", t);
    }

    /** Token for {STORAGE_URL}/.../{file} (served from the media store with header X-Auth-Token). */
    JsonObject cloudToken(JsonObject b) {
        String tok = "cloud-" + UUID.randomUUID();
        obj(s, "cloud_tokens").add(tok, b);
        return o("private_token", o("AUTH_TOKEN", tok, "STORAGE_URL", "{base}/exzact/cloud", "country", b.get("country"), "region", b.get("region")));
    }

    // ---- user header ----

    /** Computed from the user's page assignments (direct and through groups), the pages they reach and the user's record assignments. */
    JsonObject header(JsonObject u) {
        long uid = L(u, "id");
        Set<Long> groups = new HashSet<>(), direct = new LinkedHashSet<>(), via = new LinkedHashSet<>(), subs = new LinkedHashSet<>(), lookups = new LinkedHashSet<>(), lists = new LinkedHashSet<>();
        for (JsonObject m : all("user_groups")) if (L(m, "user_id") == uid) groups.add(L(m, "group_id"));
        for (JsonObject up : all("user_pages")) if (L(up, "user_id") == uid) direct.add(L(up, "page_id")); else if (groups.contains(L(up, "user_id"))) via.add(L(up, "page_id"));
        via.removeAll(direct);
        Set<Long> assigned = new LinkedHashSet<>(direct);
        assigned.addAll(via);
        Set<Long> seen = new HashSet<>(assigned);
        Deque<Long> todo = new ArrayDeque<>(assigned);
        while (!todo.isEmpty()) {
            JsonObject pg = find(arr(s, "pages"), "id", todo.pop());
            for (JsonObject el : pg == null ? List.<JsonObject>of() : objs(pg, "elements")) {
                boolean sub = L(el, "data_type") == 18 && L(el, "data_size") > 0;
                JsonObject ref = sub ? find(arr(s, "pages"), "id", L(el, "data_size")) : S(el, "smart_tbl_search").isEmpty() ? null : find(arr(s, "pages"), "name", S(el, "smart_tbl_search"));
                if (ref != null && (sub ? subs : lookups).add(L(ref, "id")) && seen.add(L(ref, "id"))) todo.add(L(ref, "id"));
                if (L(el, "optionlist_id") > 0) lists.add(L(el, "optionlist_id"));
            }
        }
        subs.removeAll(assigned);
        JsonObject c = s.getAsJsonObject("company");
        JsonObject h = o("USER_ID", u.get("id"), "USER_VERSION", u.get("version"), "PROFILE", o("ID", c.get("profile_id"), "VERSION", c.get("version")),
                "PAGE_ASSIGNMENTS", pageVersions(direct, "PAGE_ID", false), "PAGE_ASSIGNMENTS_VIA_GROUPS", pageVersions(via, "PAGE_ID", false),
                "SUB_PAGES", pageVersions(subs, "SUB_PAGE_ID", false), "LOOKUP_PAGES", pageVersions(lookups, "PAGE_ID", true));
        JsonArray ol = new JsonArray(), ra = new JsonArray(), uap = new JsonArray(), upd = new JsonArray(), ugd = new JsonArray(), pgd = new JsonArray();
        for (long id : lists) { JsonObject l = find(arr(s, "optionlists"), "id", id); if (l != null) ol.add(o("OPTION_LIST_ID", id, "VERSION", l.get("version"))); }
        Map<Long, JsonArray> byPage = new LinkedHashMap<>();
        for (JsonObject a : all("assignments")) {
            if (L(a, "user_id") != uid) continue;
            JsonObject rec = find(arr(s, "records"), "id", L(a, "record_id")), top = rec, p;
            while (top != null && (p = find(arr(s, "records"), "id", L(top, "parent_record_id"))) != null && L(top, "parent_record_id") > 0) top = p;
            boolean isTop = top == rec || top == null;
            byPage.computeIfAbsent(L(a, "page_id"), k -> new JsonArray()).add(o("ASSIGNMENT_ID", a.get("id"), "SERVER_RECORD_ID", a.get("record_id"),
                    "SERVER_RECORD_LOOKUP", B(find(arr(s, "pages"), "id", L(a, "page_id")), "is_lookup") ? "Y" : "N",
                    "SERVER_RECORD_TOP_PAGE_ID", isTop ? 0 : L(top, "page_id"), "SERVER_RECORD_TOP_RECORD_ID", isTop ? 0 : L(top, "id")));
        }
        byPage.forEach((pid, l) -> ra.add(o("SERVER_RECORD_PAGE_ID", pid, "ASSIGNED_RECORDS", l)));
        Set<Long> people = new LinkedHashSet<>();
        for (JsonObject up : all("user_pages")) {
            if (!assigned.contains(L(up, "page_id"))) continue;
            upd.add(o("USERPAGE_ASSIGNMENT_ID", up.get("id"), "USERPAGE_USER_ID", up.get("user_id"), "USERPAGE_PAGE_ID", up.get("page_id"), "USERPAGE_IS_COLLECT", up.get("is_collect"),
                    "USERPAGE_IS_VIEW", up.get("is_view"), "USERPAGE_IS_CREATE_TICKET", up.get("is_create_ticket"), "USERPAGE_IS_SERVICE_TICKET", up.get("is_service_ticket")));
            if (people.add(L(up, "user_id"))) uap.add(o("USER_ID", up.get("user_id"), "IS_GROUP", L(find(arr(s, "users"), "id", L(up, "user_id")), "is_group")));
        }
        for (JsonObject m : all("user_groups")) {
            if (!groups.contains(L(m, "group_id")) && !people.contains(L(m, "group_id"))) continue;
            JsonObject gr = find(arr(s, "users"), "id", L(m, "group_id"));
            ugd.add(o("USERGROUP_ID", m.get("id"), "USERGROUP_GROUP_ID", m.get("group_id"), "USERGROUP_USER_ID", m.get("user_id"), "USER_GROUP_NAME", S(gr, "username"), "USER_GROUP_VERSION", L(gr, "version")));
        }
        for (JsonObject pg : all("page_groups"))
            if (assigned.contains(L(pg, "page_id"))) pgd.add(o("PAGEGROUP_ID", pg.get("id"), "PAGEGROUP_GROUP_ID", pg.get("group_id"), "PAGEGROUP_PAGE_ID", pg.get("page_id")));
        for (Object[] kv : new Object[][]{{"OPTIONLISTS", ol}, {"RECORD_ASSIGNMENTS", ra}, {"USERS_ASSIGNED_TO_PAGES", uap}, {"USER_PAGE_DETAILS", upd},
                {"USER_GROUP_DETAILS", ugd}, {"PAGE_GROUP_DETAILS", pgd}, {"CONFIGURATION", obj(c, "configuration")}}) h.add((String) kv[0], (JsonElement) kv[1]);
        return h;
    }

    JsonArray pageVersions(Collection<Long> ids, String idKey, boolean lookup) {
        JsonArray a = new JsonArray();
        for (long id : ids) {
            JsonObject p = find(arr(s, "pages"), "id", id);
            if (p != null) a.add(lookup ? o(idKey, id, "VERSION", p.get("version"), "IS_LOOKUP", 1) : o(idKey, id, "VERSION", p.get("version")));
        }
        return a;
    }

    JsonArray removeAssignments(JsonObject u, Map<String, List<String>> f) {
        List<String> ids = f == null || f.get("id") == null ? List.of() : f.get("id");
        JsonArray out = new JsonArray();
        for (JsonObject a : all("assignments"))
            if (L(a, "user_id") == L(u, "id") && ids.contains(S(a, "id"))) { arr(s, "assignments").remove(a); out.add(o("id", a.get("id"), "record_id", a.get("record_id"), "page_id", a.get("page_id"))); }
        return out;
    }

    // ---- forms ----

    JsonObject page(String id) { return byId("pages", id); }

    JsonObject optionList(String id) { return byId("optionlists", id); }

    JsonObject byId(String table, String id) {
        JsonObject p = find(arr(s, table), "id", id);
        if (p == null) throw msg(404, table + " " + id + " not found");
        return p;
    }

    static JsonArray elements(JsonObject page) {
        JsonArray a = new JsonArray();
        objs(page, "elements").stream().sorted(Comparator.comparingLong(e -> L(e, "sort_order"))).forEach(a::add);
        return a;
    }

    static boolean names(String expr, String name) { return Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(expr).find(); }

    /** An element is notified on changes of each element of its page that its expressions name. */
    static JsonArray dependencyMap(JsonObject page) {
        JsonArray a = new JsonArray();
        for (JsonObject e : objs(page, "elements"))
            for (String k : new String[]{"condition_value", "dynamic_value", "dynamic_label", "client_validation", "on_change"})
                for (JsonObject p : objs(page, "elements"))
                    if (p != e && !S(e, k).isEmpty() && names(S(e, k), S(p, "name"))) a.add(o("PARENT_ELEMENT_ID", p.get("id"), "NOTIFY_ELEMENT_ID", e.get("id"), "TYPE", k.toUpperCase()));
        return a;
    }

    /** The element paths (page.element) of the elements that use the list. */
    JsonArray optionListDependencies(JsonObject list) {
        JsonArray a = new JsonArray();
        for (JsonObject p : all("pages")) for (JsonObject e : objs(p, "elements")) if (L(e, "optionlist_id") == L(list, "id")) a.add(o("element_path", S(p, "name") + "." + S(e, "name")));
        return a;
    }

    // ---- records ----

    List<JsonObject> pageRecords(JsonObject page) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : all("records")) if (L(r, "page_id") == L(page, "id")) l.add(r);
        return l;
    }

    JsonObject record(JsonObject page, long id) {
        JsonObject r = find(arr(s, "records"), "id", id);
        if (r == null || L(r, "page_id") != L(page, "id")) throw msg(404, "Record " + id + " not found on page " + S(page, "id"));
        return r;
    }

    JsonObject postProcess(JsonObject page, long id) {
        JsonObject r = record(page, id);
        r.addProperty("post_processed_count", L(r, "post_processed_count") + 1);
        return r;
    }

    /** A record as served: the record keys, then one key per element name; sub-forms as arrays of child records (ids only unless deep). */
    JsonObject record(JsonObject r, boolean deep) {
        JsonObject o = new JsonObject(), v = obj(r, "values");
        for (String k : RECORD_KEYS) if (r.has(k)) o.add(k, r.get(k));
        for (JsonElement e : elements(find(arr(s, "pages"), "id", L(r, "page_id")))) {
            JsonObject el = e.getAsJsonObject();
            if (L(el, "data_type") == 18) {
                JsonArray kids = new JsonArray();
                for (JsonObject c : all("records"))
                    if (L(c, "parent_record_id") == L(r, "id") && L(c, "parent_element_id") == L(el, "id")) kids.add(deep ? record(c, true) : o("id", c.get("id")));
                o.add(S(el, "name"), kids);
            } else if (v.has(S(el, "name"))) o.add(S(el, "name"), v.get(S(el, "name")));
        }
        return o;
    }

    /** mobile_records POST (recordId null) and PUT: fields [{element_id, value, extension?, encoding?}]; media sent inline are stored and served. */
    JsonArray upload(JsonObject page, JsonArray body, Long recordId, JsonObject me) {
        JsonArray out = new JsonArray();
        if (recordId != null) record(page, recordId);
        for (JsonElement b : body) {
            JsonObject in = b.getAsJsonObject(), r;
            if (recordId != null) r = record(page, recordId);
            else {
                arr(s, "records").add(r = o("id", nextId(), "page_id", page.get("id"), "parent_record_id", L(in, "parent_record_id"), "parent_page_id", L(in, "parent_page_id"),
                        "parent_element_id", L(in, "parent_element_id"), "created_date", isoOf(in, "created_date"), "created_by", me.get("username"),
                        "created_location", in.get("created_location"), "created_device_id", in.get("device_id")));
            }
            for (String[] k : new String[][]{{"modified_location"}, {"modified_device_id", "device_id"}, {"javascript_state"}, {"client_id"}}) r.add(k[0], in.get(k[k.length - 1]));
            r.add("modified_date", isoOf(in, "modified_date")); r.add("modified_by", me.get("username")); r.addProperty("server_modified_date", iso(now()));
            for (JsonObject fv : objs(in, "fields")) {
                JsonObject el = find(arr(page, "elements"), "id", S(fv, "element_id"));
                if (el == null) throw msg(400, "Element " + S(fv, "element_id") + " is not on page " + S(page, "id"));
                if (L(el, "data_type") == 18) continue;
                JsonElement val = fv.get("value");
                if (!S(fv, "extension").isEmpty() && !S(fv, "encoding").equals("url") && !S(fv, "value").isEmpty())
                    val = new JsonPrimitive(storeMedia(L(page, "id"), S(fv, "extension"), S(fv, "value")));
                obj(r, "values").add(S(el, "name"), served(L(el, "data_type"), val));
            }
            out.add(o("id", r.get("id"), "client_id", in.get("client_id"), "page_id", page.get("id"), "modified_date", r.get("modified_date")));
        }
        return out;
    }

    /** The uploaded text as the type the client reads back for the element's data type. */
    static JsonElement served(long type, JsonElement v) {
        if (v == null || !v.isJsonPrimitive()) return v;
        String t = v.getAsString();
        try {
            switch ((int) type) {
                case 6: return new JsonPrimitive(t.matches("(?i)1|1\\.0|true|y"));
                case 2: case 10: case 46: case 47: {
                    double d = Double.parseDouble(t);
                    return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
                }
                case 50: case 53: case 52: return t.trim().startsWith("{") || t.trim().startsWith("[") ? JsonParser.parseString(t) : v;
                case 4: return t.matches("\\d\\d:\\d\\d") ? new JsonPrimitive(t + ":00") : v;
                case 5: return new JsonPrimitive(iso(parseDate(t)));
            }
        } catch (RuntimeException ignored) { }
        return v;
    }

    /** Ids modified after, at, and at or before the device's latest date (fields=modified_date(="...")). */
    JsonObject lookupHeader(JsonObject page, Map<String, List<String>> f) {
        List<String> md = f == null || f.get("modified_date") == null ? List.of() : f.get("modified_date");
        long d = md.isEmpty() || md.get(0).isEmpty() ? Long.MIN_VALUE : parseDate(md.get(0));
        JsonArray gt = new JsonArray(), eq = new JsonArray(), le = new JsonArray();
        List<JsonObject> recs = pageRecords(page);
        for (JsonObject r : recs) {
            long m = parseDate(S(r, "modified_date"));
            (m > d ? gt : le).add(r.get("id"));
            if (m == d) eq.add(r.get("id"));
        }
        return o("page_id", page.get("id"), "greater_than_mod_date", gt, "equal_to_mod_date", eq, "less_equal_mod_date", le, "total_record_count_server", recs.size());
    }

    // ---- media ----

    String storeMedia(long pageId, String ext, String b64) {
        String name = "m" + nextId() + "." + ext.replaceAll("[^A-Za-z0-9]", "");
        arr(s, "media").add(o("name", name, "page_id", pageId, "data", Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(b64)), "created_date", iso(now())));
        return "{base}/exzact/media/" + name;
    }

    JsonArray mediaDelete(JsonArray body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : body) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            String u = b.has("url") ? S(b, "url") : S(b, "fileLocation");
            JsonObject m = find(arr(s, "media"), "name", u.substring(u.lastIndexOf('/') + 1));
            arr(s, "media").remove(m);
            b.addProperty("deleted", m != null);
            out.add(b);
        }
        return out;
    }

    // ---- SSO and password pages ----

    /** With valid username/password it sets the cookies ssoUserName, ssoToken (the password the app then sends) and ssoSession. */
    String sso(Req r) {
        String u = r.q.get("username"), form = "<form method=\"get\" action=\"/exzact/ssoLogin.php\"><input type=\"hidden\" name=\"login\" value=\"1\">"
                + "<input name=\"username\" placeholder=\"Username\"><input name=\"password\" type=\"password\" placeholder=\"Password\"><button type=\"submit\">Sign in</button></form>";
        JsonObject user = u == null ? null : userByName(u);
        if (user != null && S(user, "password").equals(r.q.get("password")) && !S(user, "status").equals("locked")) {
            String t = UUID.randomUUID().toString().replace("-", "");
            obj(s, "sso_tokens").addProperty(t, S(user, "username"));
            for (String c : new String[]{"ssoUserName=" + URLEncoder.encode(S(user, "username"), StandardCharsets.UTF_8), "ssoToken=" + t, "ssoSession=" + nextId()})
                r.x.getResponseHeaders().add("Set-Cookie", c + "; Path=/");
            return "<html><body><p>Signed in as " + esc(S(user, "username")) + ".</p></body></html>";
        }
        return "<html><body><h3>Single sign-on</h3>" + (u == null ? "" : "<p>Invalid username/password combination</p>") + form + "</body></html>";
    }

    String resetPassword(Req r) {
        String u = r.q.get("username");
        if (u == null || u.isEmpty())
            return "<html><body><h3>Reset password</h3><form method=\"get\" action=\"/exzact/resetPassword.php\"><input name=\"username\" placeholder=\"Username\"><button type=\"submit\">Reset</button></form></body></html>";
        if (userByName(u) != null) arr(s, "password_resets").add(o("username", u, "date", iso(now())));
        return "<html><body><p>If " + esc(u) + " has an account, a reset link has been sent to its e-mail address.</p></body></html>";
    }

    static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // ---- filters, paging, helpers ----

    /** fields=id((="5")|(="7")),label,... as name -> values of its (="x") terms, or name -> null for a plain field. */
    static Map<String, List<String>> fields(String f) {
        if (f == null) return null;
        Map<String, List<String>> m = new LinkedHashMap<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= f.length(); i++) {
            char c = i < f.length() ? f.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c != ',' || depth != 0) continue;
            String item = f.substring(start, i).trim();
            int p = item.indexOf('(');
            start = i + 1;
            if (item.isEmpty()) continue;
            List<String> vals = p < 0 ? null : new ArrayList<>();
            for (Matcher mt = Pattern.compile("[=<>!]+\"([^\"]*)\"").matcher(p < 0 ? "" : item.substring(p)); mt.find(); ) vals.add(mt.group(1));
            m.put((p < 0 ? item : item.substring(0, p)).trim(), vals);
        }
        return m;
    }

    static List<JsonObject> filter(Iterable<?> src, Map<String, List<String>> f) {
        List<String> ids = f == null ? null : f.get("id");
        List<JsonObject> l = new ArrayList<>();
        for (Object e : src) if (ids == null || ids.contains(S((JsonObject) e, "id"))) l.add((JsonObject) e);
        return l;
    }

    static JsonArray list(List<JsonObject> l, Map<String, List<String>> f) {
        JsonArray a = new JsonArray();
        l.forEach(o -> a.add(pick(o, f)));
        return a;
    }

    JsonArray records(List<JsonObject> l, boolean deep) {
        JsonArray a = new JsonArray();
        l.forEach(r -> a.add(record(r, deep)));
        return a;
    }

    /** The public keys, or (with a field list) id, name, username and the listed fields. */
    static JsonObject pick(JsonObject src, Map<String, List<String>> f) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet())
            if (!INTERNAL.contains(e.getKey()) && (f == null || f.isEmpty() || f.containsKey(e.getKey()) || e.getKey().matches("id|name|username"))) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** limit/offset slice, with the Total-Count header the client requires. */
    static JsonArray paged(Req r, Map<String, String> hdr, JsonArray all, Map<String, List<String>> f) {
        int off = r.intQ("offset", 0), lim = r.intQ("limit", Integer.MAX_VALUE);
        JsonArray a = new JsonArray();
        for (int i = off; i < all.size() && i - off < lim; i++) a.add(pick(all.get(i).getAsJsonObject(), f));
        hdr.put("Total-Count", String.valueOf(all.size()));
        return a;
    }

    long nextId() { long n = L(s, "next_id"); s.addProperty("next_id", n + 1); return n; }

    JsonObject userByName(String name) {
        for (JsonObject u : all("users")) if (S(u, "username").equalsIgnoreCase(name)) return u;
        return null;
    }

    List<JsonObject> all(String k) { return objs(s, k); }

    /** A copy of the array member's objects, so callers may change the array. */
    static List<JsonObject> objs(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsJsonObject());
        return l;
    }

    static void defaults(JsonObject o, JsonObject d) { d.entrySet().forEach(e -> { if (!o.has(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy()); }); }

    static JsonArray arr(JsonObject o, String k) { if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray()); return o.getAsJsonArray(k); }

    static JsonObject obj(JsonObject o, String k) { if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject()); return o.getAsJsonObject(k); }

    static JsonObject find(JsonArray a, String k, Object v) {
        for (JsonElement e : a) if (e.isJsonObject() && S(e.getAsJsonObject(), k).equals(String.valueOf(v))) return e.getAsJsonObject();
        return null;
    }

    static String S(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }

    static long L(JsonObject o, String k) { String v = S(o, k); return v.isEmpty() ? 0 : v.matches("-?\\d+") ? Long.parseLong(v) : (long) Double.parseDouble(v); }

    static boolean B(JsonObject o, String k) { return S(o, k).matches("1|true"); }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String iso(long sec) { return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'").format(Instant.ofEpochSecond(sec).atOffset(ZoneOffset.UTC)); }

    static JsonElement isoOf(JsonObject in, String k) { return new JsonPrimitive(iso(S(in, k).isEmpty() ? now() : parseDate(S(in, k)))); }

    /** Epoch seconds of an ISO date or date-time, "T" or space, with or without offset (none = UTC). */
    static long parseDate(String v) {
        String t = v.trim().replace(' ', 'T');
        try { return OffsetDateTime.parse(t).toEpochSecond(); } catch (Exception ignored) { }
        try { return OffsetDateTime.parse(t, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]Z")).toEpochSecond(); } catch (Exception ignored) { }
        try { return LocalDateTime.parse(t).toEpochSecond(ZoneOffset.UTC); } catch (Exception ignored) { }
        try { return LocalDate.parse(t).atStartOfDay().toEpochSecond(ZoneOffset.UTC); } catch (Exception ignored) { }
        throw new IllegalStateException("Unreadable date " + v);
    }
}
