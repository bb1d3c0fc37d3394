// Stand-in of the maker's form server: its XML-RPC side (/exzact/xmlrpc2.php, the dalledor.* methods), answered from FormServer's state.
package stubs.server;

import com.google.gson.*;
import org.w3c.dom.*;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

import static stubs.server.FormServer.*;

/**
 * Answers an XML-RPC method call from FormServer's shared state and returns the response document
 * as a string. handle parses the body with DOM, turns each param into plain Java values through
 * parse, strips a leading "dalledor." from the method name and passes everything to call. The
 * reply is built by val, which first turns Gson trees into maps, lists and numbers through x.
 * Three kinds of error become a fault struct: a Fault, an Err from FormServer (whose code is read
 * from a trailing "Code: n" when present) and any other exception. Trial-signup methods check only
 * an encrypted key, and getTempAwsStsConnection checks only the session cookie set by login35.
 * Every other method first goes through auth on the first two arguments, so the wipe and logout
 * status faults reach every such call except postProcessingRemoteWipe, which skips that check.
 */
class XmlRpc {
    /** Columns of ZCPage / ZCElement (DatabaseHelper) that getPage50 may send; the client inserts every key as a column. */
    static final String PAGE = ",ID,NAME,LABEL,DESCRIPTION,VERSION,CREATED_DATE,CREATED_BY,MODIFIED_DATE,MODIFIED_BY,IS_DISABLED,SORT_ORDER,IS_LOOKUP,PAGE_JAVASCRIPT,"
            + "LABEL_ICONS_URL,_S_ICON_LINK,REFERENCE_ID_1,REFERENCE_ID_2,REFERENCE_ID_3,REFERENCE_ID_4,REFERENCE_ID_5,";
    static final String ELEM = ",ID,NAME,DESCRIPTION,VERSION,CREATED_DATE,CREATED_BY,MODIFIED_DATE,MODIFIED_BY,DATA_TYPE,DATA_SIZE,WIDGET_TYPE,LABEL,SORT_ORDER,"
            + "OPTION_LIST_ID,DEFAULT_VALUE,LOW_VALUE,HIGH_VALUE,IS_REQUIRED,CONDITION_VALUE,CLIENT_VALIDATION,IS_DISABLED,DYNAMIC_VALUE,ATTACHMENT_LINK,IS_READONLY,"
            + "VALIDATION_MESSAGE,SMART_TBL_SEARCH,SMART_TBL_SEARCH_COL,IS_ENCRYPT,IS_HIDE_TYPING,ON_CHANGE,IS_ACTION,KEYBOARD_TYPE,DYNAMIC_LABEL,"
            + "REFERENCE_ID_1,REFERENCE_ID_2,REFERENCE_ID_3,REFERENCE_ID_4,REFERENCE_ID_5,";
    final FormServer f;

    XmlRpc(FormServer f) { this.f = f; }

    static class Fault extends RuntimeException {
        final int code;
        Fault(int code, String msg) { super(msg); this.code = code; }
    }

    String handle(Req r) {
        String body = r.body;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse>");
        int code = -32500; String fault;
        try {
            Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            String name = call.getElementsByTagName("methodName").item(0).getTextContent().trim();
            List<Object> a = new ArrayList<>();
            NodeList ps = call.getElementsByTagName("param");
            for (int i = 0; i < ps.getLength(); i++) a.add(parse(child(ps.item(i), "value")));
            f.log.add("XML-RPC " + name);
            Object res = call(name.replaceFirst("^dalledor\\.", ""), a, r);
            val(b.append("<params><param>"), res);
            return b.append("</param></params></methodResponse>").toString();
        } catch (Fault e) {
            code = e.code; fault = e.getMessage();
        } catch (Err e) {
            fault = S(e.body, e.body.has("error_message") ? "error_message" : "error_description");
            code = fault.matches(".*Code: -?\\d+$") ? Integer.parseInt(fault.replaceAll(".*Code: ", "")) : e.status;
        } catch (Exception e) {
            fault = String.valueOf(e);
        }
        val(b.append("<fault>"), o("faultCode", code, "faultString", fault));
        return b.append("</fault></methodResponse>").toString();
    }

    Object call(String m, List<Object> a, Req q) {
        List<JsonObject> trials = f.all("trial_accounts");
        switch (m) {
            case "getTempAwsStsConnection": { // no arguments: the caller is the session (cookie) that its login35 opened
                String cookie = String.valueOf(q.x.getRequestHeaders().getFirst("Cookie")).replaceFirst("(^|.*; )session=([^;]*).*", "$2");
                JsonObject u = f.userByName(S(obj(f.s, "sessions"), cookie));
                if (u == null) throw new Fault(-1002, "Sign in first");
                JsonObject c = o("AccessKeyId", "ASIASTANDIN" + f.nextId(), "SecretAccessKey", UUID.randomUUID(), "SessionToken", UUID.randomUUID()), kept = c.deepCopy();
                kept.add("username", u.get("username"));
                arr(f.s, "aws_sessions").add(kept);
                return c.toString();
            }
            case "isClientAdminTrialCompanyExists50": trialKey(a, "exzact_admin_public"); return find(arr(f.s, "trial_accounts"), "company", a.get(1)) != null;
            case "isClientAdminTrialUserAccountExists50": trialKey(a, "exzact_admin_public"); return f.userByName((String) a.get(1)) != null || find(arr(f.s, "trial_accounts"), "email", a.get(1)) != null;
            case "getIndustryFields55": trialKey(a, "exzact_main_public"); return arr(f.s, "industries");
            case "signupClientAdminTrialAccount55": {
                trialKey(a, "exzact_admin_public");
                for (JsonObject t : trials)
                    if (S(t, "company").equalsIgnoreCase(String.valueOf(a.get(7))) || S(t, "email").equalsIgnoreCase(String.valueOf(a.get(1))))
                        throw new Fault(-1, "The company " + a.get(7) + " or the account " + a.get(1) + " exists already");
                JsonObject t = o("id", f.nextId(), "email", a.get(1), "company_web_address", a.get(2), "company", a.get(7), "account_type", a.get(8), "marketing_type_id", a.get(6));
                arr(f.s, "trial_accounts").add(t);
                return (int) L(t, "id");
            }
        }
        JsonObject u = auth(a, !m.equals("postProcessingRemoteWipe")), h = f.header(u);
        switch (m) {
            case "login35": {
                f.login(u, o("device_id", a.get(2), "device_notification_token", a.get(3), "application_version", a.get(5), "device_model", a.get(6),
                        "device_system_version", a.get(7), "application_name", a.get(8)));
                String session = UUID.randomUUID().toString();
                obj(f.s, "sessions").add(session, u.get("username"));
                q.x.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; Secure; HttpOnly");
                return true;
            }
            case "logout": f.logout(u, o("device_id", a.get(2), "device_auth_key", a.size() > 9 && a.get(9) != null ? a.get(9) : "")); return true;
            case "updateDeviceTokenAsync": {
                JsonObject d = f.device(u, a.get(2));
                if (d != null) d.add("device_notification_token", j(a.get(3)));
                return true;
            }
            case "getHeaderForUser50": return header(u, h);
            case "getUser": case "getUserArray75": return rows("users", a.get(2), ",ID,USERNAME,PROFILE_ID,IS_ACTIVE,HEARTBEAT,IS_GROUP,FIRSTNAME,LASTNAME,EMAIL,VERSION,", "first_name:FIRSTNAME last_name:LASTNAME");
            case "getUserPage": case "getUserPageArray": return rows("user_pages", a.get(2), ",ID,USERID,PAGEID,IS_COLLECT,IS_VIEW,IS_CREATE_TICKET,IS_SERVICE_TICKET,", "user_id:USERID page_id:PAGEID");
            case "getUserGroupArray": return rows("user_groups", a.get(2), ",ID,GROUP_ID,USER_ID,", "");
            case "getPageGroupArray": return rows("page_groups", a.get(2), ",ID,GROUP_ID,PAGE_ID,", "");
            case "getPage50": {
                JsonObject p = f.page(String.valueOf(a.get(3)));
                JsonArray els = new JsonArray(), pl = new JsonArray(), el = new JsonArray();
                for (JsonElement e : elements(p)) {
                    JsonObject em = cols(e.getAsJsonObject(), ELEM, "optionlist_id:OPTION_LIST_ID");
                    em.add("PAGE_ID", p.get("id"));
                    els.add(em);
                    for (JsonObject l : objs(e.getAsJsonObject(), "localizations")) el.add(o("PAGE_ID", p.get("id"), "ELEMENT_ID", em.get("ID"), "LANG_CODE", l.get("language_code"), "LABEL", l.get("label")));
                }
                for (JsonObject l : objs(p, "localizations")) pl.add(o("PAGE_ID", p.get("id"), "LANG_CODE", l.get("language_code"), "LABEL", l.get("label")));
                return List.of(cols(p, PAGE, "label_icons:LABEL_ICONS_URL icon:_S_ICON_LINK"), els, pl, el);
            }
            case "getDependencyMapforPage1020": {
                JsonArray l = new JsonArray();
                for (JsonElement d : dependencyMap(f.page(String.valueOf(a.get(2))))) l.add(cols(d.getAsJsonObject(), ",PARENT_ELEMENT_ID,NOTIFY_ELEMENT_ID,", ""));
                return l;
            }
            case "getOptionList50": {
                JsonObject ol = f.optionList(String.valueOf(a.get(2)));
                JsonArray ops = new JsonArray(), labels = new JsonArray();
                for (JsonObject op : objs(ol, "options")) {
                    JsonObject om = cols(op, ",OPTION_ID,KEY_VALUE,LABEL,SORT_ORDER,CONDITION_VALUE,JUMP_OPTION_LIST_ID,JUMP_OPTION_LIST_INDEX,", "id:OPTION_ID");
                    om.add("OPTION_LIST_ID", ol.get("id"));
                    ops.add(om);
                    for (JsonObject l : objs(op, "localizations")) labels.add(o("OPTION_ID", op.get("id"), "OPTION_LIST_ID", ol.get("id"), "LANG_CODE", l.get("language_code"), "LABEL", l.get("label")));
                }
                return List.of(cols(ol, ",OPTION_LIST_ID,NAME,VERSION,CREATED_DATE,CREATED_BY,MODIFIED_DATE,MODIFIED_BY,REFERENCE_ID,OPTION_ICONS_URL,", "id:OPTION_LIST_ID option_icons:OPTION_ICONS_URL"), ops, labels);
            }
            case "getRecord55": {
                // sent as (page id, record id); the other order is accepted too
                JsonObject r = find(arr(f.s, "records"), "id", a.get(5));
                if (r == null || !S(r, "page_id").equals(String.valueOf(a.get(4)))) r = f.record(f.page(String.valueOf(a.get(5))), ((Number) a.get(4)).longValue());
                return record(r);
            }
            case "getRecords45": {
                JsonArray l = new JsonArray();
                for (Object o : (List<?>) a.get(4)) {
                    JsonObject r = find(arr(f.s, "records"), "id", ((List<?>) o).get(0));
                    if (r != null && S(r, "page_id").equals(String.valueOf(((List<?>) o).get(1)))) l.add(record(r));
                }
                return l;
            }
            case "getLookupHeaderForUser45": {
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) a.get(2)) {
                    List<?> t = (List<?>) o;
                    long d = t.get(1) instanceof Date ? ((Date) t.get(1)).getTime() / 1000 : 0;
                    JsonArray gt = new JsonArray(), eq = new JsonArray(), lt = new JsonArray();
                    for (JsonObject r : f.pageRecords(f.page(String.valueOf(t.get(0))))) {
                        long md = parseDate(S(r, "modified_date"));
                        (md > d ? gt : md == d ? eq : lt).add(r.get("id"));
                    }
                    out.add(List.of(t.get(0), gt, eq, lt));
                }
                return out;
            }
            case "removeRecordAssignments45": {
                List<String> ids = new ArrayList<>();
                for (Object o : (List<?>) a.get(3))
                    for (JsonObject as : f.all("assignments")) if (L(as, "user_id") == L(u, "id") && o.equals(S(as, "page_id") + "::" + S(as, "record_id"))) ids.add(S(as, "id"));
                return f.removeAssignments(u, Map.of("id", ids)).size();
            }
            case "newRecord51": case "updateRecord51": return upload(m.equals("newRecord51"), a, u);
            case "postProcessingForRecords":
                for (Object o : (List<?>) a.get(2)) f.postProcess(f.page(String.valueOf(((Map<?, ?>) o).get("PAGE_ID"))), ((Number) ((Map<?, ?>) o).get("RECORD_ID")).longValue());
                return true;
            case "postProcessingRemoteWipe": {
                JsonArray l = new JsonArray();
                l.add(o("device_status_id", a.get(3), "username", u.get("username"), "device_id", a.get(2)));
                f.licenses(l);
                return true;
            }
            case "getMediaConnectorToken": return f.connectorToken(o("location", a.get(2))).get("media_token");
            case "getPrivateCloudFilesToken": return f.cloudToken(o("requester", a.get(2), "region", a.get(3))).get("private_token");
        }
        throw new Fault(-32601, "Unknown method dalledor." + m);
    }

    /** newRecord51/updateRecord51 through the REST upload; fields [{ElementId, Value, Ext}], binary values stored as media. */
    Map<String, Object> upload(boolean nw, List<Object> a, JsonObject u) {
        JsonObject page = f.page(String.valueOf(a.get(6))), in = new JsonObject();
        int k = nw ? 14 : 8;
        if (nw) for (Object[] kv : new Object[][]{{"parent_record_id", 7}, {"parent_page_id", 8}, {"parent_element_id", 9}, {"created_date", 12}, {"created_location", 13}})
            in.add((String) kv[0], j(a.get((Integer) kv[1])));
        for (Object[] kv : new Object[][]{{"device_id", nw ? 11 : 7}, {"modified_date", k}, {"modified_location", k + 1}, {"javascript_state", nw ? 19 : 11}, {"client_id", 3}})
            in.add((String) kv[0], j(a.get((Integer) kv[1])));
        JsonArray fs = new JsonArray(), body = new JsonArray();
        for (Object o : (List<?>) a.get(k + 2)) {
            Map<?, ?> fm = (Map<?, ?>) o;
            Object v = fm.get("Value"), ext = fm.get("Ext") == null || "".equals(fm.get("Ext")) ? "bin" : fm.get("Ext");
            if (v instanceof byte[]) v = f.storeMedia(L(page, "id"), String.valueOf(ext), Base64.getEncoder().encodeToString((byte[]) v));
            fs.add(o("element_id", fm.get("ElementId"), "value", String.valueOf(j(v).isJsonPrimitive() ? j(v).getAsString() : v), "encoding", "url"));
        }
        in.add("fields", fs);
        body.add(in);
        JsonObject res = f.upload(page, body, nw ? null : ((Number) a.get(5)).longValue(), u).get(0).getAsJsonObject();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("CLIENT_ID", a.get(3)); r.put("PAGE_ID", (int) L(page, "id"));
        r.put("MODIFIED_DATE", new Date(parseDate(S(res, "modified_date")) * 1000)); r.put("SERVER_ID", (int) L(res, "id"));
        return r;
    }

    /** The password is RSA-OAEP with the public half of res/raw/key; an SSO token comes as it is. */
    JsonObject auth(List<Object> a, boolean checkStatus) {
        String p = String.valueOf(a.get(1)), plain = f.decrypt("key", p);
        JsonObject u;
        try {
            u = f.checkPassword(String.valueOf(a.get(0)), plain == null ? p : plain);
        } catch (Err e) {
            String m = S(e.body, "error_description");
            throw new Fault(m.startsWith("SSO") ? -1000 : m.startsWith("Account") ? -1001 : -1002, m);
        }
        if (checkStatus && S(u, "status").equals("wipe")) throw new Fault(-900, "This device has been flagged for a remote wipe. Contact your administrator.");
        if (checkStatus && S(u, "status").equals("logout")) { u.addProperty("status", ""); throw new Fault(-901, "You have been logged out by your administrator. Sign in again."); }
        return u;
    }

    /** Trial calls carry "SUBSYSTEM_KEYBASE_PLACEHOLDER-<date>" encrypted with exzact_admin_public or exzact_main_public. */
    void trialKey(List<Object> a, String key) {
        String k = a.isEmpty() ? null : f.decrypt(key, String.valueOf(a.get(0)));
        if (k == null || !k.startsWith("SUBSYSTEM_KEYBASE_PLACEHOLDER-")) throw new Fault(-32500, "Invalid subsystem key");
    }

    /** The REST header as the XML-RPC list of one-kind structs, all values strings; only the user's own USER_ID entry has VERSION. */
    JsonArray header(JsonObject u, JsonObject h) {
        JsonArray l = new JsonArray();
        for (String k : new String[]{"PAGE_ASSIGNMENTS", "PAGE_ASSIGNMENTS_VIA_GROUPS", "LOOKUP_PAGES", "SUB_PAGES", "OPTIONLISTS"}) h.getAsJsonArray(k).forEach(l::add);
        for (JsonElement e : h.getAsJsonArray("RECORD_ASSIGNMENTS"))
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("ASSIGNED_RECORDS")) {
                JsonObject ar = r.getAsJsonObject(), m = o("SERVER_RECORD_ID", ar.get("SERVER_RECORD_ID"), "SERVER_RECORD_PAGE_ID", e.getAsJsonObject().get("SERVER_RECORD_PAGE_ID"));
                if (L(ar, "SERVER_RECORD_TOP_PAGE_ID") > 0) { m.add("SERVER_RECORD_TOP_PAGE_ID", ar.get("SERVER_RECORD_TOP_PAGE_ID")); m.add("SERVER_RECORD_TOP_RECORD_ID", ar.get("SERVER_RECORD_TOP_RECORD_ID")); }
                l.add(m);
            }
        l.add(o("PROFILE_ID", h.getAsJsonObject("PROFILE").get("ID"), "VERSION", h.getAsJsonObject("PROFILE").get("VERSION")));
        l.add(o("USER_ID", u.get("id"), "VERSION", u.get("version")));
        for (JsonElement e : h.getAsJsonArray("USERS_ASSIGNED_TO_PAGES")) if (L(e.getAsJsonObject(), "USER_ID") != L(u, "id")) l.add(o("USER_ID", e.getAsJsonObject().get("USER_ID")));
        for (String[] k : new String[][]{{"USER_PAGE_DETAILS", "USERPAGE_ASSIGNMENT_ID", "USER_PAGE_ID"}, {"USER_GROUP_DETAILS", "USERGROUP_ID", "USER_GROUP_ID"}, {"PAGE_GROUP_DETAILS", "PAGEGROUP_ID", "PAGE_GROUP_ID"}})
            for (JsonElement e : h.getAsJsonArray(k[0])) l.add(o(k[2], e.getAsJsonObject().get(k[1])));
        for (JsonElement e : l) for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) kv.setValue(new JsonPrimitive(kv.getValue().getAsString()));
        return l;
    }

    /** A stored record as the XML-RPC record struct: epoch-second dates, parent ids as strings, FIELDS by element id. */
    JsonObject record(JsonObject r) {
        JsonObject page = find(arr(f.s, "pages"), "id", L(r, "page_id")), served = f.record(r, false);
        JsonArray fs = new JsonArray();
        for (JsonElement e : elements(page)) {
            JsonObject el = e.getAsJsonObject();
            JsonElement v = served.get(S(el, "name"));
            long t = L(el, "data_type");
            if (v == null || v.isJsonNull()) continue;
            fs.add(o("PAGE_ID", page.get("id"), "ELEMENT_ID", el.get("id"), "VALUE", t == 18 ? v.getAsJsonArray().size() : t == 5 && v.isJsonPrimitive() ? parseDate(v.getAsString()) : v.isJsonPrimitive() ? v : v.toString()));
        }
        return o("SERVER_ID", r.get("id"), "PAGE_ID", r.get("page_id"), "PARENT_SERVER_ID", S(r, "parent_record_id"), "PARENT_ELEMENT_ID", S(r, "parent_element_id"),
                "PARENT_PAGE_ID", S(r, "parent_page_id"), "CREATED_DATE", parseDate(S(r, "created_date")), "MODIFIED_DATE", parseDate(S(r, "modified_date")),
                "CREATED_LOCATION", S(r, "created_location"), "MODIFIED_LOCATION", S(r, "modified_location"), "IS_LOOKUP", B(page, "is_lookup") ? 1 : 0,
                "JAVASCRIPT_STATE", S(r, "javascript_state"), "FIELDS", fs);
    }

    JsonArray rows(String table, Object ids, String allowed, String rename) {
        Set<String> want = new HashSet<>();
        for (Object o : ids instanceof List ? (List<?>) ids : List.of(ids)) want.add(String.valueOf(o));
        JsonArray l = new JsonArray();
        for (JsonObject o : f.all(table)) {
            JsonObject m = cols(o, allowed, rename);
            if (allowed.contains(",PROFILE_ID,")) m.add("PROFILE_ID", f.s.getAsJsonObject("company").get("profile_id"));
            if (want.contains(S(o, "id"))) l.add(m);
        }
        return l;
    }

    /** Upper-case column names (renamed by "json_key:COLUMN ..."), only the allowed ones; dates as epoch seconds, booleans as 0/1, JSON as text. */
    static JsonObject cols(JsonObject o, String allowed, String rename) {
        Map<String, String> rn = new HashMap<>();
        for (String p : rename.split(" ")) if (p.contains(":")) rn.put(p.split(":")[0], p.split(":")[1]);
        JsonObject m = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            String k = rn.getOrDefault(e.getKey(), e.getKey().toUpperCase());
            JsonElement v = e.getValue();
            if (!allowed.contains("," + k + ",")) continue;
            m.add(k, k.endsWith("_DATE") && v.isJsonPrimitive() ? new JsonPrimitive(parseDate(v.getAsString())) : !v.isJsonPrimitive() ? new JsonPrimitive(v.isJsonNull() ? "" : v.toString())
                    : v.getAsJsonPrimitive().isBoolean() ? new JsonPrimitive(v.getAsBoolean() ? 1 : 0) : v);
        }
        return m;
    }

    static JsonElement j(Object v) { return v instanceof Date ? new JsonPrimitive(iso(((Date) v).getTime() / 1000)) : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v); }

    /** JSON as XML-RPC values: struct -> Map, array -> List, whole numbers -> Integer (Long past int), other numbers -> Double. */
    static Object x(JsonElement e) {
        if (e.isJsonNull()) return "";
        if (e.isJsonArray()) { List<Object> l = new ArrayList<>(); e.getAsJsonArray().forEach(i -> l.add(x(i))); return l; }
        if (e.isJsonObject()) { Map<String, Object> m = new LinkedHashMap<>(); e.getAsJsonObject().entrySet().forEach(i -> m.put(i.getKey(), x(i.getValue()))); return m; }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (!p.isNumber()) return p.getAsString();
        double d = p.getAsDouble();
        return d != Math.rint(d) ? (Object) d : d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE ? (Object) (int) d : (Object) (long) d;
    }

    static Node child(Node n, String tag) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c.getNodeType() == Node.ELEMENT_NODE && (tag == null || c.getNodeName().equals(tag))) return c;
        return null;
    }

    /** dateTime.iso8601 in this JVM's time zone, as the client sends and reads it. */
    static SimpleDateFormat dates() { return new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss"); }

    static Object parse(Node value) throws Exception {
        Node t = child(value, null);
        if (t == null) return value.getTextContent();
        String s = t.getTextContent().trim();
        switch (t.getNodeName()) {
            case "i4": case "int": return Integer.parseInt(s);
            case "i8": return Long.parseLong(s);
            case "boolean": return s.equals("1");
            case "double": return Double.parseDouble(s);
            case "dateTime.iso8601": return dates().parse(s);
            case "base64": return Base64.getMimeDecoder().decode(s);
            case "string": return t.getTextContent();
            case "struct": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Node c = t.getFirstChild(); c != null; c = c.getNextSibling()) if (c.getNodeName().equals("member")) m.put(child(c, "name").getTextContent(), parse(child(c, "value")));
                return m;
            }
            case "array": {
                List<Object> l = new ArrayList<>();
                for (Node c = child(t, "data").getFirstChild(); c != null; c = c.getNextSibling()) if (c.getNodeName().equals("value")) l.add(parse(c));
                return l;
            }
        }
        return null;
    }

    static void val(StringBuilder b, Object v) {
        if (v instanceof JsonElement) v = x((JsonElement) v);
        b.append("<value>");
        if (v instanceof Map) {
            b.append("<struct>");
            ((Map<?, ?>) v).forEach((k, e) -> { b.append("<member><name>").append(esc(String.valueOf(k))).append("</name>"); val(b, e); b.append("</member>"); });
            b.append("</struct>");
        } else if (v instanceof List) {
            b.append("<array><data>");
            ((List<?>) v).forEach(o -> val(b, o));
            b.append("</data></array>");
        } else if (v instanceof Integer) b.append("<int>").append(v).append("</int>");
        else if (v instanceof Long) b.append("<i8>").append(v).append("</i8>");
        else if (v instanceof Boolean) b.append("<boolean>").append((Boolean) v ? 1 : 0).append("</boolean>");
        else if (v instanceof Double) b.append("<double>").append(v).append("</double>");
        else if (v instanceof Date) b.append("<dateTime.iso8601>").append(dates().format((Date) v)).append("</dateTime.iso8601>");
        else if (v instanceof byte[]) b.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) v)).append("</base64>");
        else b.append("<string>").append(esc(v == null ? "" : String.valueOf(v))).append("</string>");
        b.append("</value>");
    }
}
