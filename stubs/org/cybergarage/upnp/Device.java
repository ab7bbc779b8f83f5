/*
 * Stand-in for CyberLink for Java's Device (the library is not served): a UPnP root device as its
 * description document tells it, fetched over HTTP from the LOCATION an SSDP answer gives.
 */
package org.cybergarage.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class Device {
    private final String mLocation;
    private String mUDN;
    private String mFriendlyName;
    private String mDeviceType;
    private final List<Service> mServices = new ArrayList<>();

    private Device(String location) {
        mLocation = location;
    }

    /** Reads the device description at the location. */
    static Device load(String location) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(location).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        Document doc = xml(conn);
        Element device = (Element) doc.getElementsByTagNameNS("*", "device").item(0);
        Device result = new Device(location);
        result.mUDN = text(device, "UDN");
        result.mFriendlyName = text(device, "friendlyName");
        result.mDeviceType = text(device, "deviceType");
        NodeList services = device.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            URL control = new URL(new URL(location), text(service, "controlURL"));
            result.mServices.add(new Service(text(service, "serviceType"), control.toString()));
        }
        return result;
    }

    /** The XML document a connection answers with; the connection is closed after. */
    static Document xml(HttpURLConnection conn) throws Exception {
        try (InputStream in = conn.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        } finally {
            conn.disconnect();
        }
    }

    static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS("*", name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getUDN() {
        return mUDN;
    }

    public String getLocation() {
        return mLocation;
    }

    /** The service of that type, or of that type's version 1 and later, or null. */
    public Service getService(String serviceType) {
        String base = serviceType.replaceAll(":\\d+$", "");
        for (Service service : mServices) {
            if (service.getServiceType() != null && service.getServiceType().startsWith(base)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Device && String.valueOf(mUDN).equals(((Device) other).mUDN);
    }

    @Override
    public int hashCode() {
        return String.valueOf(mUDN).hashCode();
    }
}
