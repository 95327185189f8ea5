/*
 * Stand-in for the UPnP control-point library's Device: a renderer read from its device description
 * XML, with each service's type, control URL and SCPD URL resolved against the description's location.
 */
package com.hpplay.cybergarage.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class Device {
    private final List<Service> services = new ArrayList<>();

    public Device(String location, String description) throws Exception {
        Document doc = parse(description);
        String urlBase = text(doc.getDocumentElement(), "URLBase");
        URL base = new URL(urlBase != null && !urlBase.isEmpty() ? urlBase : location);
        NodeList list = doc.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < list.getLength(); i++) {
            Element service = (Element) list.item(i);
            services.add(new Service(text(service, "serviceType"),
                    new URL(base, text(service, "controlURL")).toString(),
                    new URL(base, text(service, "SCPDURL")).toString()));
        }
    }

    public Service getService(String serviceType) {
        for (Service service : services) {
            // This stub finds a service only by an exact serviceType match; the library's Device
            // also takes a name that ends with a service's type or with its serviceId.
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The text of the first direct child element with this local name, or null. */
    static String text(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }

    /** The body of a GET, or null when the answer is not 200. */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? read(connection.getInputStream()) : null;
        } finally {
            connection.disconnect();
        }
    }

    static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
