/*
 * Stand-in for the UPnP control-point library's Action: its input arguments go out as a SOAP
 * request over HTTP, and the output arguments of the answer can be read back.
 */
package com.hpplay.cybergarage.upnp;

import com.hpplay.cybergarage.xml.XML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Action {
    private final Service service;
    private final String name;
    private final Map<String, String> arguments = new LinkedHashMap<>();
    private final Map<String, String> results = new HashMap<>();
    private ResponseCallbackLisener listener;

    public interface ResponseCallbackLisener {
        void onCallback(String requestHeader, String responseBody);
    }

    Action(Service service, String name) {
        this.service = service;
        this.name = name;
    }

    String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Any name is stored here and every stored argument is sent, in the order set; the library's
     * Action keeps only the arguments its SCPD declares, ignores other names and sends them in
     * SCPD order.
     */
    public void setArgumentValue(String name, String value) {
        arguments.put(name, value);
    }

    public void setArgumentValue(String name, int value) {
        setArgumentValue(name, String.valueOf(value));
    }

    /** An output argument of the last successful post, or null. */
    public String getArgumentValue(String name) {
        return results.get(name);
    }

    public int getArgumentIntegerValue(String name) {
        try {
            return Integer.parseInt(getArgumentValue(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setResponseCallbackLisener(ResponseCallbackLisener listener) {
        this.listener = listener;
    }

    /**
     * Posts the action to controlUrl, or to its service's control URL when that is null. False on a
     * SOAP fault, any other answer than 200, or an I/O error.
     */
    public boolean postControlAction(String controlUrl) {
        String type = service.getServiceType();
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:")
                .append(name).append(" xmlns:u=\"").append(type).append("\">");
        for (Map.Entry<String, String> argument : arguments.entrySet()) {
            String value = argument.getValue() == null ? "" : XML.escapeXMLChars(argument.getValue());
            body.append('<').append(argument.getKey()).append('>').append(value)
                    .append("</").append(argument.getKey()).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        String url = controlUrl != null ? controlUrl : service.getControlURL();
        String soapAction = "\"" + type + "#" + name + "\"";
        results.clear();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", soapAction);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            String response = Device.read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (listener != null) {
                listener.onCallback("POST " + url + " SOAPACTION: " + soapAction, response);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return false;
            }
            Element answer = (Element) Device.parse(response).getElementsByTagNameNS("*", "Body").item(0);
            for (Node n = answer.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    for (Node out = n.getFirstChild(); out != null; out = out.getNextSibling()) {
                        if (out instanceof Element) {
                            results.put(out.getLocalName(), out.getTextContent());
                        }
                    }
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
