/*
 * Sends SOAP requests to the cloud service over HTTPS and reads values out of the XML replies. A
 * caller gets an EnvelopeRequest from newRequest, adds parameters, and passes it to sendRequest.
 * sendRequest renders the envelope through execute, posts it through sendXml and postSoap, parses
 * the reply in parseDocument, and returns a DOM Element. That Element is then handed to
 * getStringResult, getBooleanResult, getStringList, getItemCount or parseConnections. Each request
 * carries the session's primaryId as its connectionID, and the inherited syncMode decides whether
 * the reply is buffered before parsing.
 */
package uk.co.galnorio.thermalib;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class CloudSoapClient extends CloudSoap
{
    String logTag = "CloudSoapTemplate";

    /**
     * Returns the reply's root element or, when the request names a response element, the single
     * descendant with that tag. Zero or several matches throw CodedException with code 0; for
     * example, two matches give the message "<action>: 2(<>1) answers in service message". A
     * single match that is not an Element leaves the root as the result. Any CodedException,
     * including transport failures from postSoap, is logged with its code and rethrown.
     */
    @Override
    public Object sendRequest(SoapRequest request) throws CodedException
    {
        Document responseXml = null;
        Object result = null;

        String xmlString = (String) request.execute();

        try {
            responseXml = sendXml(xmlString);

            // parseDocument returns null when the reply cannot be parsed, so malformed XML
            // surfaces here as code 0.
            if (responseXml == null )
                throw new CodedException(0, "Empty response from service");

            Element documentElement = responseXml.getDocumentElement();

            if ( request.getResponseName() != null ) {
                NodeList nodeList = documentElement.getElementsByTagName(request.getResponseName());
                if (nodeList.getLength() != 1)
                    throw new CodedException(0, String.format("%s: %d(<>1) answers in service message", request.getAction(), nodeList.getLength()));
                if (nodeList.item(0) instanceof Element)
                    documentElement = (Element) nodeList.item(0);
            }
            result = documentElement;
        } catch (CodedException e) {
            Log.e(logTag, String.format("CloudException: response %d", e.getCode()), e.getCause());
            throw e;
        }
        return result;
    }

    /**
     * Builds the SOAP envelope for one action. The body starts with the connectionID element, and
     * each addParam call appends one element in call order. execute nests the accumulated body
     * inside soap:Body, in an element named after the action that carries the fixed namespace. For
     * example, action A with addParam("n", 5) yields A containing connectionID and then n with
     * text 5.
     */
    public class EnvelopeRequest extends CloudSoap.SoapRequest
    {
        private final String envelopeTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body>%s</soap:Body></soap:Envelope>";
        private StringBuilder body;

        public EnvelopeRequest(String actionName, String responseName)
        {
            super(actionName, responseName);
            // The connection id is read once here, so the session's primaryId must be set before
            // newRequest is called; a null id throws NullPointerException.
            body = new StringBuilder(wrapElement("connectionID", session.primaryId.toString()));
        }

        /**
         * Inserts tag and value verbatim. addParam escapes its values first, and the connectionID
         * is a UUID string with no XML special characters.
         */
        private String wrapElement (String tag, String value)
        {
            return String.format("<%s>%s</%s>", tag, value, tag);
        }

        private String wrapNamespaced (String tag, String value)
        {
            return String.format("<%s xmlns=\"http://protocols.example/ProtocolTestSupport/V1\">%s</%s>", tag, value, tag);
        }

        /**
         * Values pass through String.valueOf, so a null value is sent as the text null, and the
         * parameter name itself is not escaped.
         */
        @Override
        public CloudSoap.SoapRequest addParam(String name, Object value) {
            body.append(wrapElement(name, escapeXml(String.valueOf(value))));
            return this;
        }

        /**
         * The ampersand is replaced first so that the ampersands produced by the later
         * replacements are not escaped twice; for example, "a<b" becomes "a&lt;b", not
         * "a&amp;lt;b".
         */
        private String escapeXml(String s)
        {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
        }

        /**
         * Renders the current body without clearing it, so a second call after more addParam calls
         * yields an envelope with all parameters added so far.
         */
        @Override
        public Object execute() {
            return String.format(
                    envelopeTemplate,
                    wrapNamespaced(getAction(),
                            body.toString()
                    )
            );
        }
    }

    /**
     * Posts the envelope and returns the parsed reply, or null if parsing fails. An unknown host
     * becomes CodedException code -1. Any other failure becomes a CodedException carrying the HTTP
     * status when the connection can report one, else -1; for example, a 500 reply whose
     * getInputStream throws yields code 500. The connection is disconnected on every path.
     */
    private Document postSoap(String xmlString, boolean isVerbose) throws CodedException
    {
        URL url = null;
        HttpsURLConnection connection = null;
        try
        {

            url = new URL("https://cloud-service.example/externalapp.asmx");
            connection = (HttpsURLConnection) url.openConnection();
            // Content-Length must count encoded bytes, not characters; a body containing é is one
            // byte longer in UTF-8 than its length in chars.
            byte[] bytes = xmlString.getBytes("UTF-8");
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            connection.getOutputStream().write(bytes);
            connection.getOutputStream().flush();
            connection.getOutputStream().close();

            connection.connect();

            // forces the request to complete before the response is read
            connection.getResponseCode();

            InputStream responseStream = connection.getInputStream();
            // In other sync modes the parser reads straight from the network stream.
            if (syncMode == SyncMode.ALL) {
                // buffer the whole response before parsing it
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4096);
                byte[] arrayOfByte = new byte[4096];
                int i;
                // Copies up to 4096 bytes per read until read returns -1 at the end of the stream.
                while ((i = responseStream.read(arrayOfByte)) != -1) {
                    byteArrayOutputStream.write(arrayOfByte, 0, i);
                }
                byteArrayOutputStream.flush();
                responseStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            }
            Document document = parseDocument(responseStream);
            responseStream.close();
            return document;
        } catch (UnknownHostException e) {
            String hostname = "cloud-service.example";
            Log.e(logTag, "Unknown Host Exception: hostname=" + hostname);
            throw new CodedException(-1, e);
        } catch (Exception e) {
            int httpResponseCode = -1;
            if (connection != null) {
                try {
                    httpResponseCode = connection.getResponseCode();
                }
                catch ( IOException error ) {
                    httpResponseCode = -1;
                }
            }
            Log.e(logTag, "getInputStream threw: Response code " + httpResponseCode, e);
            // A 404 also logs the requested URL, so the log shows which endpoint was not found.
            if (httpResponseCode == 404) {
                Log.e(logTag, "NOT FOUND: " + ((url != null) ? url.toString() : "<not set>"));
            }
            e.printStackTrace();
            throw new CodedException(httpResponseCode, e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Returns null on any parse failure, which sendRequest then reports as an empty response.
     */
    private Document parseDocument(InputStream responseStream)
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document responseDoc = null;
        try
        {
            // refuse DTDs so external entities are never resolved; not every parser supports this feature
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(responseStream);
            responseDoc = db.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseDoc;
    }

    private Document sendXml(String xml) throws CodedException {
        return postSoap(xml, true);
    }

    // Parsing responses from this web service

    @Override
    public String getStringResult(Object source, String name) throws IllegalArgumentException
    {
        // Searches all descendants of source, not just its children, and requires exactly one
        // element with the tag; none, or two of them, throw IllegalArgumentException. It returns
        // that element's text content, which includes the text of its descendants. A null source
        // returns the empty string.
        String result = "";
        if ( source != null) {
            Element fromResponseElement = (Element) source;

            NodeList nodeList = fromResponseElement.getElementsByTagName(name);
            if (nodeList.getLength() != 1) {
                throw new IllegalArgumentException(String.format("Tag '%s' is not found or is not unique", name));
            }

            Node node = nodeList.item(0);
            result = node.getTextContent();
        }
        return result;
    }


    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so "1", "yes" and the
     * empty string from a null source all give false.
     */
    @Override
    public boolean getBooleanResult(Object source, String name) {
        return Boolean.parseBoolean(getStringResult(source, name));
    }

    /**
     * Counts every child node, text and comment nodes included, so an element holding a space
     * followed by one child element gives 2; a null source throws NullPointerException.
     */
    @Override
    public int getItemCount(Object source) {
        NodeList nodes = ((Element)source).getChildNodes();
        return nodes.getLength();
    }

    /**
     * Collects the text of every descendant with the tag, in document order; a null source or no
     * matches give an empty list.
     */
    @Override
    public List<String> getStringList(Object source, String name) {
        List<String> result = new ArrayList<>();
        if (source != null) {
            Element fromResponseElement = (Element) source;
            NodeList nodeList = fromResponseElement.getElementsByTagName(name);

            if (nodeList.getLength() > 0) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node thisNode = nodeList.item(i);
                    result.add(thisNode.getTextContent());
                }
            }
        }

        return result;
    }

    @Override
    public CloudSoap.SoapRequest newRequest(String action, String responseName) {
        return new EnvelopeRequest(action, responseName);
    }

    /**
     * For each ConnectionsAvailableEx2 element, takes the text of the first SerialNumber and of
     * the first FriendlyName. When the name is missing, empty or the placeholder anyType{}, it
     * builds one from the serial number and the first word of ProductName; for example, serial 123
     * with product "Probe X2" gives "123 Probe". A missing SerialNumber, or a missing ProductName
     * when one is needed, makes item(0) null and throws NullPointerException.
     */
    @Override
    public List<CloudSoap.Connection2> parseConnections(Object obj)
    {
        List<CloudSoap.Connection2> devices = new ArrayList<>();

        if (obj != null)
        {
            Element connectionsAvailableEx2Response = (Element) obj;
            NodeList deviceItems = connectionsAvailableEx2Response.getElementsByTagName("ConnectionsAvailableEx2");
            Node node;
            if (deviceItems.getLength() != 0)
                for (int i = 0; i < deviceItems.getLength(); i++) {
                    Element connectionsAvailableEx2 = (Element) deviceItems.item(i);
                    try {
                        toXmlString(connectionsAvailableEx2);
                    } catch (TransformerException e) {
                        e.printStackTrace();
                    }
                    String SerialNumber = "";
                    String friendlyName = "";

                    node = connectionsAvailableEx2.getElementsByTagName("SerialNumber").item(0);
                    SerialNumber = node.getTextContent();
                    if(connectionsAvailableEx2.getElementsByTagName("FriendlyName").getLength() != 0)
                    {
                        if(!connectionsAvailableEx2.getElementsByTagName("FriendlyName").item(0).getTextContent().equals("anyType{}"))
                        {
                            node = connectionsAvailableEx2.getElementsByTagName("FriendlyName").item(0);
                            friendlyName = node.getTextContent();
                        }
                    }
                    if (friendlyName.isEmpty())
                    {
                        node = connectionsAvailableEx2.getElementsByTagName("ProductName").item(0);
                        friendlyName = SerialNumber + " " + node.getTextContent().split(" ")[0];
                    }

                    CloudSoap.Connection2 device = new CloudSoap.Connection2(SerialNumber, friendlyName);
                    devices.add(device);
                }
        }
        return devices;
    };


    /**
     * Serialises the element to a string with a default identity transformer.
     */
    private String toXmlString(Element elem) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource domSource = new DOMSource(elem);
        StreamResult streamResult = new StreamResult(new StringWriter());
        transformer.transform(domSource, streamResult);
        return streamResult.getWriter().toString();
    }

}
