// Stand-in of the outside hosts the app names with no port: the S3 file store, Dropbox, Box and Microsoft Graph downloads, the terms pages and the webhooks; answered from FormServer's state.
package stubs.server;

import com.google.gson.*;

import java.security.MessageDigest;
import java.time.Instant;
import java.util.*;
import java.util.regex.*;

import static stubs.server.FormServer.*;

class Stores {
    final FormServer f;

    Stores(FormServer f) { this.f = f; }

    /** By host; null for the form server itself (localhost, or paths under /exzact/); any other host is a webhook that keeps what it receives. */
    Object route(String host, FormServer.Req r, Map<String, String> hdr) throws Exception {
        if (host.endsWith(".amazonaws.com")) return s3(host, r, hdr);
        switch (host) {
            case "content.dropboxapi.com": // POST /2/files/download, the path in the Dropbox-API-Arg header; the company's Dropbox token
                bearer(r, S(f.s.getAsJsonObject("company"), "dropbox_access_token"));
                // Only the file bytes come back. Dropbox also returns the file's metadata as JSON
                // in a Dropbox-API-Result response header, which this stub does not set.
                return media(file("dropbox", "path", JsonParser.parseString(header(r, "Dropbox-API-Arg")).getAsJsonObject().get("path").getAsString()), hdr);
            case "api.box.com": return box(r, hdr);
            case "graph.microsoft.com": { // OneDrive: /v1.0/me/drive/items/{id}/content; SharePoint: /v1.0/sites/root/lists/{list}/drive/items/{id}/content
                Matcher m = Pattern.compile("/v1\\.0/(?:me|sites/root/lists/([^/]+))/drive/items/([^/]+)/content").matcher(r.path);
                if (!m.matches()) throw msg(404, "Not found: " + r.path);
                bearer(r, mediaToken(m.group(1) == null ? 6 : 7));
                JsonObject file = file(m.group(1) == null ? "onedrive" : "sharepoint", "id", m.group(2));
                if (m.group(1) != null && !S(file, "list").equals(m.group(1))) throw msg(404, "Not in list " + m.group(1));
                // The bytes are sent straight back, whereas Microsoft Graph answers a content
                // request with a 302 redirect to a short-lived download URL.
                return media(file, hdr);
            }
            case "app.vendor.example": return f.media(r.path.substring(r.path.lastIndexOf('/') + 1), hdr); // the trial's terms pages
        }
        if (host.equals("localhost") || r.path.startsWith("/exzact/")) return null;
        JsonObject o = o("received_date", iso(now()), "host", host, "method", r.method, "path", r.path, "query", r.q, "body", r.body.isEmpty() ? null : r.json());
        arr(f.s, "webhook_posts").add(o);
        return o;
    }

    static String header(FormServer.Req r, String name) { return String.valueOf(r.x.getRequestHeaders().getFirst(name)); }

    /** The bearer token must be the one given. */
    static void bearer(FormServer.Req r, String token) {
        if (token.isEmpty() || !header(r, "Authorization").equals("Bearer " + token)) throw msg(401, "Invalid access token");
    }

    /** The current media connector token for a location (3 Box, 6 OneDrive, 7 SharePoint), as v70/media_connector_token gave it. */
    String mediaToken(int location) { return S(obj(f.s, "media_tokens").getAsJsonObject(String.valueOf(location)), "ACCESS_TOKEN"); }

    JsonObject file(String store, String key, String value) {
        for (JsonObject o : f.all("store_files")) if (S(o, "store").equals(store) && S(o, key).equals(value)) return o;
        throw msg(409, store + ": not found: " + value);
    }

    Object media(JsonObject file, Map<String, String> hdr) { return f.media(S(file, "media"), hdr); }

    /** Search by name (entries with their folder path), then the content by id; the token is Box's media connector token. */
    Object box(FormServer.Req r, Map<String, String> hdr) {
        bearer(r, mediaToken(3));
        Matcher m = Pattern.compile("/2\\.0/files/([^/]+)/content").matcher(r.path);
        if (m.matches()) return media(file("box", "id", m.group(1)), hdr);
        if (!r.path.equals("/2.0/search")) throw msg(404, "Not found: " + r.path);
        JsonArray entries = new JsonArray();
        List<JsonObject> hits = new ArrayList<>();
        // A file matches only when its name equals the query, while Box search also looks at
        // descriptions and file content.
        for (JsonObject o : f.all("store_files")) if (S(o, "store").equals("box") && S(o, "path").endsWith("/" + r.q.get("query"))) hits.add(o);
        int off = r.intQ("offset", 0), lim = r.intQ("limit", 30);
        for (JsonObject o : hits.subList(Math.min(off, hits.size()), Math.min(off + lim, hits.size()))) {
            String[] p = S(o, "path").split("/");
            JsonArray folders = new JsonArray();
            folders.add(o("type", "folder", "id", "0", "name", "All Files"));
            for (int i = 0; i < p.length - 1; i++) folders.add(o("type", "folder", "id", "folder-" + String.join("-", Arrays.copyOf(p, i + 1)), "name", p[i]));
            entries.add(o("type", "file", "id", o.get("id"), "name", p[p.length - 1], "path_collection", o("total_count", folders.size(), "entries", folders)));
        }
        return o("total_count", hits.size(), "entries", entries, "limit", lim, "offset", off);
    }

    // ---- S3 ----

    /**
     * Virtual-host (bucket.s3.amazonaws.com) or path style: PUT object, GET/HEAD object (with Range),
     * GET bucket = list objects (prefix, delimiter, marker, max-keys). The access key must be one that
     * getTempAwsStsConnection issued (with its session token) or one of the seed's s3_keys.
     */
    Object s3(String host, FormServer.Req r, Map<String, String> hdr) throws Exception {
        hdr.put("Content-Type", "application/xml");
        String path = r.path, bucket = host.endsWith(".s3.amazonaws.com") ? host.substring(0, host.length() - 17) : null;
        if (bucket == null) { bucket = path.substring(1).split("/", 2)[0]; path = path.substring(bucket.length() + 1); }
        String key = path.isEmpty() ? "" : path.substring(1), auth = header(r, "Authorization"), region = S(obj(f.s, "s3_buckets"), bucket);
        if (region.isEmpty()) return s3Error(r, 404, "NoSuchBucket", "The specified bucket does not exist");
        hdr.put("x-amz-bucket-region", region);
        // Only the access key id is checked, plus the session token for issued keys. The signature
        // is never verified, unlike S3, which rejects a request whose signature does not match.
        Matcher m = Pattern.compile("^(?:AWS4-HMAC-SHA256 Credential=|AWS )([^/:]+)").matcher(auth);
        String id = m.find() ? m.group(1) : "";
        JsonObject session = find(arr(f.s, "aws_sessions"), "AccessKeyId", id);
        if (session == null ? !obj(f.s, "s3_keys").has(id) : !S(session, "SessionToken").equals(header(r, "x-amz-security-token")))
            return s3Error(r, 403, "InvalidAccessKeyId", "The AWS access key id you provided does not exist in our records.");
        JsonObject obj = null;
        for (JsonObject o : f.all("s3_objects")) if (S(o, "bucket").equals(bucket) && S(o, "key").equals(key)) obj = o;
        if (r.method.equals("PUT")) {
            if (obj != null) arr(f.s, "s3_objects").remove(obj);
            arr(f.s, "s3_objects").add(obj = o("bucket", bucket, "key", key, "data", Base64.getEncoder().encodeToString(r.raw), "last_modified", iso(now()), "uploaded_by", session == null ? id : session.get("username")));
            hdr.put("ETag", etag(obj));
            return new byte[0];
        }
        if (key.isEmpty()) return list(bucket, r);
        if (obj == null) return s3Error(r, 404, "NoSuchKey", "The specified key does not exist.");
        byte[] data = Base64.getDecoder().decode(S(obj, "data"));
        hdr.put("ETag", etag(obj));
        hdr.put("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(parseDate(S(obj, "last_modified"))).atOffset(java.time.ZoneOffset.UTC)));
        hdr.put("Content-Type", "application/octet-stream");
        // Only the bytes=N- and bytes=N-M forms match. A suffix range such as bytes=-500, which S3
        // serves as the last 500 bytes, falls through here and the whole object is returned.
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(header(r, "Range"));
        if (range.matches()) {
            int from = Integer.parseInt(range.group(1)), to = range.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(range.group(2)));
            if (from >= data.length) return s3Error(r, 416, "InvalidRange", "The requested range is not satisfiable");
            hdr.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            r.status = 206;
            data = Arrays.copyOfRange(data, from, to + 1);
        }
        return data;
    }

    String list(String bucket, FormServer.Req r) throws Exception {
        String prefix = r.q.getOrDefault("prefix", ""), delim = r.q.getOrDefault("delimiter", ""), marker = r.q.getOrDefault("marker", ""), last = null;
        // max-keys is used as given, while S3 returns at most 1000 keys per page. list-type=2 is
        // ignored, so the reply always has the version 1 listing shape.
        int max = r.intQ("max-keys", 1000), n = 0;
        TreeMap<String, JsonObject> keys = new TreeMap<>();
        for (JsonObject o : f.all("s3_objects")) if (S(o, "bucket").equals(bucket) && S(o, "key").startsWith(prefix)) keys.put(S(o, "key"), o);
        StringBuilder contents = new StringBuilder(), prefixes = new StringBuilder();
        Set<String> common = new HashSet<>();
        boolean truncated = false;
        for (Map.Entry<String, JsonObject> e : keys.tailMap(marker, false).entrySet()) {
            String k = e.getKey();
            int d = delim.isEmpty() ? -1 : k.indexOf(delim, prefix.length());
            String cp = d < 0 ? null : k.substring(0, d + delim.length());
            if (cp != null && common.contains(cp)) continue;
            if (n++ == max) { truncated = true; break; }
            last = cp != null ? cp : k;
            if (cp != null) { common.add(cp); prefixes.append("<CommonPrefixes><Prefix>").append(esc(cp)).append("</Prefix></CommonPrefixes>"); }
            else contents.append("<Contents><Key>").append(esc(k)).append("</Key><LastModified>").append(Instant.ofEpochSecond(parseDate(S(e.getValue(), "last_modified"))))
                    .append("</LastModified><ETag>").append(esc(etag(e.getValue()))).append("</ETag><Size>").append(Base64.getDecoder().decode(S(e.getValue(), "data")).length)
                    .append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + esc(bucket) + "</Name><Prefix>" + esc(prefix)
                + "</Prefix><Marker>" + esc(marker) + "</Marker><MaxKeys>" + max + "</MaxKeys>" + (delim.isEmpty() ? "" : "<Delimiter>" + esc(delim) + "</Delimiter>")
                + "<IsTruncated>" + truncated + "</IsTruncated>" + (truncated ? "<NextMarker>" + esc(last) + "</NextMarker>" : "") + contents + prefixes + "</ListBucketResult>";
    }

    static String etag(JsonObject o) throws Exception {
        StringBuilder h = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("MD5").digest(Base64.getDecoder().decode(S(o, "data")))) h.append(String.format("%02x", b));
        return h.append('"').toString();
    }

    String s3Error(FormServer.Req r, int status, String code, String message) {
        r.status = status;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><Resource>" + esc(r.path) + "</Resource></Error>";
    }
}
