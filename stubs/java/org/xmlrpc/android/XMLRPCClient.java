// Stand-in for android-xmlrpc's org.xmlrpc.android.XMLRPCClient: XML-RPC over HttpURLConnection (http/https).
// postMethod is the current request; its abort() disconnects the connection (ServerProxy.abort reflects on it).
// Like the library's HTTP client, it keeps the cookies the server sets and sends them back on later calls.
package org.xmlrpc.android;

import org.apache.http.client.methods.HttpPost;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLRPCClient {

    private static final String DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";

    private final String url;
    private HttpPost postMethod;
    private final Map<String, String> cookies = new HashMap<>();

    public XMLRPCClient(String url) {
        this.url = url;
        this.postMethod = new HttpPost(url);
    }

    public Object call(String method, Object... params) throws XMLRPCException {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodCall><methodName>");
        escape(body, method);
        body.append("</methodName><params>");
        if (params != null) {
            for (Object p : params) {
                body.append("<param>");
                value(body, p);
                body.append("</param>");
            }
        }
        body.append("</params></methodCall>");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

        HttpPost post = new HttpPost(url);
        postMethod = post;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            final HttpURLConnection c = conn;
            post.setCancellable(() -> {
                c.disconnect();
                return true;
            });
            if (post.isAborted()) {
                throw new XMLRPCException("Request aborted");
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            List<String> sent = new ArrayList<>();
            cookies.forEach((k, v) -> sent.add(k + "=" + v));
            if (!sent.isEmpty()) conn.setRequestProperty("Cookie", String.join("; ", sent));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int status = conn.getResponseCode();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) continue;
                for (String set : h.getValue()) {
                    String kv = set.split(";", 2)[0];
                    // Only the name=value part of each Set-Cookie is kept and its Path, Domain and
                    // Expires attributes are dropped, so every stored cookie goes to every call
                    // and never expires; the library's HTTP client matches cookies by path and
                    // domain and discards expired ones.
                    cookies.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1));
                }
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new XMLRPCException("HTTP status code: " + status + " != " + HttpURLConnection.HTTP_OK);
            }
            Document doc;
            try (InputStream in = conn.getInputStream()) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
            Element root = doc.getDocumentElement();
            if (!"methodResponse".equals(root.getNodeName())) {
                throw new XMLRPCException("Bad tag <" + root.getNodeName() + "> in XMLRPC response - neither <params> nor <fault>");
            }
            Element fault = child(root, "fault");
            if (fault != null) {
                Object f = parseValue(child(fault, "value"));
                Map<?, ?> m = f instanceof Map ? (Map<?, ?>) f : new HashMap<>();
                Object code = m.get("faultCode");
                Object text = m.get("faultString");
                throw new XMLRPCFault(text == null ? "" : text.toString(),
                        code instanceof Number ? ((Number) code).intValue() : code == null ? 0 : Integer.parseInt(code.toString().trim()));
            }
            Element ps = child(root, "params");
            Element param = ps == null ? null : child(ps, "param");
            if (param == null) {
                return null;
            }
            return parseValue(child(param, "value"));
        } catch (XMLRPCException e) {
            throw e;
        } catch (Exception e) {
            throw new XMLRPCException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void value(StringBuilder sb, Object o) {
        sb.append("<value>");
        if (o == null) {
            sb.append("<nil/>");
        } else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            sb.append("<i4>").append(o).append("</i4>");
        } else if (o instanceof Long) {
            sb.append("<i8>").append(o).append("</i8>");
        } else if (o instanceof Double || o instanceof Float) {
            sb.append("<double>").append(o).append("</double>");
        } else if (o instanceof Boolean) {
            sb.append("<boolean>").append((Boolean) o ? "1" : "0").append("</boolean>");
        } else if (o instanceof Date) {
            sb.append("<dateTime.iso8601>").append(new SimpleDateFormat(DATE_FORMAT).format((Date) o)).append("</dateTime.iso8601>");
        } else if (o instanceof byte[]) {
            sb.append("<base64>").append(java.util.Base64.getEncoder().encodeToString((byte[]) o)).append("</base64>");
        } else if (o instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append("<member><name>");
                escape(sb, String.valueOf(e.getKey()));
                sb.append("</name>");
                value(sb, e.getValue());
                sb.append("</member>");
            }
            sb.append("</struct>");
        } else if (o instanceof Object[] || o instanceof Iterable) {
            sb.append("<array><data>");
            Iterable<?> items = o instanceof Object[] ? java.util.Arrays.asList((Object[]) o) : (Iterable<?>) o;
            for (Object item : items) {
                value(sb, item);
            }
            sb.append("</data></array>");
        } else if (o instanceof int[] || o instanceof long[] || o instanceof double[]) {
            sb.append("<array><data>");
            int n = java.lang.reflect.Array.getLength(o);
            for (int i = 0; i < n; i++) {
                value(sb, java.lang.reflect.Array.get(o, i));
            }
            sb.append("</data></array>");
        } else {
            sb.append("<string>");
            escape(sb, o.toString());
            sb.append("</string>");
        }
        sb.append("</value>");
    }

    private static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(ch);
            }
        }
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Object parseValue(Element value) throws XMLRPCException, ParseException {
        if (value == null) {
            return null;
        }
        Element typed = firstElement(value);
        if (typed == null) {
            return value.getTextContent();
        }
        String type = typed.getNodeName();
        String text = typed.getTextContent();
        switch (type) {
            case "i4":
            case "int":
                return Integer.valueOf(text.trim());
            case "i8":
                return Long.valueOf(text.trim());
            case "double":
                return Double.valueOf(text.trim());
            case "boolean":
                return "1".equals(text.trim()) || "true".equalsIgnoreCase(text.trim());
            case "string":
                return text;
            case "dateTime.iso8601":
                return new SimpleDateFormat(DATE_FORMAT).parse(text.trim());
            case "base64":
                return java.util.Base64.getMimeDecoder().decode(text.trim());
            case "nil":
                return null;
            case "struct": {
                HashMap<String, Object> map = new HashMap<>();
                for (Node n = typed.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE && "member".equals(n.getNodeName())) {
                        Element name = child((Element) n, "name");
                        map.put(name == null ? "" : name.getTextContent(), parseValue(child((Element) n, "value")));
                    }
                }
                return map;
            }
            case "array": {
                List<Object> list = new ArrayList<>();
                Element data = child(typed, "data");
                if (data != null) {
                    for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n.getNodeType() == Node.ELEMENT_NODE && "value".equals(n.getNodeName())) {
                            list.add(parseValue((Element) n));
                        }
                    }
                }
                return list.toArray();
            }
            default:
                throw new XMLRPCException("Cannot deserialize " + type);
        }
    }
}
