/*
 * Stand-in for CyberLink for Java's Action (the library is not served): a UPnP action posted as a
 * SOAP request to its service's control URL; the answer's out arguments are then readable.
 */
package org.cybergarage.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Action {
    private final Service mService;
    private final String mName;
    private final Map<String, String> mIn = new LinkedHashMap<>();
    private final Map<String, String> mOut = new LinkedHashMap<>();

    Action(Service service, String name) {
        mService = service;
        mName = name;
    }

    /**
     * Any name is stored and later sent in the request. CyberLink instead ignores a name that the
     * service description does not declare for the action.
     */
    public void setArgumentValue(String name, String value) {
        mIn.put(name, value);
    }

    public void setArgumentValue(String name, int value) {
        mIn.put(name, Integer.toString(value));
    }

    /**
     * An argument missing from the answer gives null here, where CyberLink gives an empty string.
     * Input values set above can't be read back, since only the answer's elements are kept.
     */
    public String getArgumentValue(String name) {
        return mOut.get(name);
    }

    /** Posts the action; true when the device answered it without a fault. */
    public boolean postControlAction() {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
        body.append("<u:").append(mName).append(" xmlns:u=\"").append(mService.getServiceType()).append("\">");
        for (Map.Entry<String, String> arg : mIn.entrySet()) {
            body.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue()))
                    .append("</").append(arg.getKey()).append('>');
        }
        body.append("</u:").append(mName).append("></s:Body></s:Envelope>");
        mOut.clear();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mService.getControlURL()).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            conn.setRequestProperty("SOAPACTION", "\"" + mService.getServiceType() + "#" + mName + "\"");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return false;
            }
            Document doc = Device.xml(conn);
            NodeList responses = doc.getElementsByTagNameNS("*", mName + "Response");
            if (responses.getLength() == 0) {
                return false;
            }
            for (Node n = responses.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    mOut.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
