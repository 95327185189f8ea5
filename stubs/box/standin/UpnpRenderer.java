/*
 * Stand-in for the TV box's UPnP media renderer (not shipped with the app): an HTTP server on this
 * machine serving its description and AVTransport and RenderingControl over SOAP, keeping its state.
 * It decodes nothing: the position follows the clock while PLAYING; the track ends after
 * durationMillis. Actions in `refused`, and metadata `acceptsMetaData` turns down, get a UPnP fault.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves the description and service lists as fixed strings, and sends each SOAP call through
 * control, which parses the action's arguments, answers actions in refused with error 501 and
 * otherwise lets act change the shared transport and volume state under the object's lock.
 * getState, getPosition and act first call advance, so the clock-driven position is current before
 * anything reads it.
 */
public class UpnpRenderer {
    private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final String ENVELOPE = "<?xml version=\"1.0\"?><s:Envelope"
            + " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>";
    public final Set<String> refused = ConcurrentHashMap.newKeySet();
    public final List<String> metaData = new CopyOnWriteArrayList<>();
    public volatile Predicate<String> acceptsMetaData = m -> true;
    public volatile long durationMillis = 60000;
    /** Answered as AbsTime / RelTime when set; otherwise each is the position. */
    public volatile String absTime, relTime;
    private final HttpServer server;
    private String uri;
    private String state = "NO_MEDIA_PRESENT";
    private long position;
    private long since;
    private int volume = 50;
    private boolean mute;

    private UpnpRenderer(int port) throws IOException {
        // Nothing here announces the renderer over SSDP, as a UPnP device does; a control point
        // reaches it only through the getLocation URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/description.xml", ex -> reply(ex, 200, description()));
        server.createContext("/avt.xml", ex -> reply(ex, 200, scpd("SetAVTransportURI Play Pause Stop Seek"
                + " GetTransportInfo GetPositionInfo GetMediaInfo")));
        server.createContext("/rc.xml", ex -> reply(ex, 200, scpd("GetVolume SetVolume GetVolumeDBRange GetMute SetMute")));
        server.createContext("/avt/control", ex -> control(ex, AVT));
        server.createContext("/rc/control", ex -> control(ex, RC));
        server.start();
    }

    /** Port 0 takes a free port. */
    public static UpnpRenderer start(int port) throws IOException {
        return new UpnpRenderer(port);
    }

    public String getLocation() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/description.xml";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized String getState() {
        advance();
        return state;
    }

    public synchronized long getPosition() {
        advance();
        return position;
    }

    public synchronized int getVolume() {
        return volume;
    }

    private void advance() {
        long now = System.currentTimeMillis();
        if ("PLAYING".equals(state)) {
            position += now - since;
            if (position >= durationMillis) {
                state = "STOPPED";
                position = 0;
            }
        }
        since = now;
    }

    private String description() {
        // The device and service entries carry no eventSubURL, which UPnP descriptions include,
        // and nothing here answers SUBSCRIBE, so no state change is evented.
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>Stand-in box</friendlyName><UDN>uuid:standin-renderer</UDN><serviceList>"
                + service(AVT, "avt") + service(RC, "rc") + "</serviceList></device></root>";
    }

    private static String service(String type, String path) {
        return "<service><serviceType>" + type + "</serviceType><SCPDURL>/" + path + ".xml</SCPDURL><controlURL>/"
                + path + "/control</controlURL></service>";
    }

    private static String scpd(String actions) {
        return "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList><action><name>"
                + actions.replace(" ", "</name></action><action><name>") + "</name></action></actionList></scpd>";
    }

    private void control(HttpExchange ex, String type) throws IOException {
        String action = null;
        Map<String, String> in = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element call = (Element) ((Element) factory.newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagNameNS("*", "Body").item(0)).getElementsByTagName("*").item(0);
            action = call.getLocalName();
            for (Node a = call.getFirstChild(); a != null; a = a.getNextSibling()) {
                if (a instanceof Element) {
                    in.put(a.getLocalName(), a.getTextContent());
                }
            }
        } catch (Exception e) {
            reply(ex, 500, fault(402));
            return;
        }
        StringBuilder out = new StringBuilder();
        int error = refused.contains(action) ? 501 : act(action, in, out);
        if (error != 0) {
            reply(ex, 500, fault(error));
            return;
        }
        reply(ex, 200, ENVELOPE + "<u:" + action + "Response xmlns:u=\"" + type + "\">" + out + "</u:" + action
                + "Response></s:Body></s:Envelope>");
    }

    /** Runs one action, writing its output arguments; 0, or the UPnP error code. */
    private synchronized int act(String action, Map<String, String> in, StringBuilder out) {
        advance();
        boolean loaded = uri != null;
        // No case reads InstanceID, or Channel for the volume actions: one transport and one
        // volume answer every instance and channel.
        switch (String.valueOf(action)) {
            case "SetAVTransportURI":
                metaData.add(in.get("CurrentURIMetaData"));
                if (!acceptsMetaData.test(in.get("CurrentURIMetaData"))) {
                    return 714;
                }
                uri = in.get("CurrentURI");
                state = "STOPPED";
                position = 0;
                return 0;
            case "Play":
                state = loaded ? "PLAYING" : state;
                return loaded ? 0 : 701;
            case "Pause":
                if (!"PLAYING".equals(state)) {
                    return 701;
                }
                state = "PAUSED_PLAYBACK";
                return 0;
            case "Stop":
                state = loaded ? "STOPPED" : state;
                position = 0;
                return loaded ? 0 : 701;
            case "Seek":
                // The Unit argument is not read, so every Target is taken as an H:MM:SS time,
                // where UPnP also lets Unit choose other kinds of target.
                long target = millis(in.get("Target"));
                if (!loaded || target < 0 || target > durationMillis) {
                    return 711;
                }
                position = target;
                return 0;
            case "GetTransportInfo":
                arg(out, "CurrentTransportState", state);
                arg(out, "CurrentTransportStatus", "OK");
                return 0;
            case "GetPositionInfo":
                arg(out, "TrackDuration", time(loaded ? durationMillis : 0));
                arg(out, "RelTime", relTime != null ? relTime : time(position));
                arg(out, "AbsTime", absTime != null ? absTime : time(position));
                return 0;
            case "GetMediaInfo":
                arg(out, "MediaDuration", time(loaded ? durationMillis : 0));
                arg(out, "CurrentURI", loaded ? uri : "");
                return 0;
            case "GetVolume":
                arg(out, "CurrentVolume", String.valueOf(volume));
                return 0;
            case "SetVolume":
                String desired = String.valueOf(in.get("DesiredVolume"));
                if (!desired.matches("\\d{1,2}|100")) {
                    return 402;
                }
                volume = Integer.parseInt(desired);
                return 0;
            case "GetVolumeDBRange":
                // In 1/256 dB, as UPnP gives it: -30 dB to 0 dB.
                arg(out, "MinValue", "-7680");
                arg(out, "MaxValue", "0");
                return 0;
            case "GetMute":
                arg(out, "CurrentMute", mute ? "1" : "0");
                return 0;
            case "SetMute":
                mute = String.valueOf(in.get("DesiredMute")).matches("1|true");
                return 0;
            default:
                return 401;
        }
    }

    private static void arg(StringBuilder out, String name, String value) {
        out.append('<').append(name).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(name).append('>');
    }

    private static String time(long millis) {
        String time = String.format("%d:%02d:%02d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60);
        return millis % 1000 == 0 ? time : time + String.format(".%03d", millis % 1000);
    }

    private static long millis(String time) {
        try {
            String[] f = time.split(":");
            return Math.round((Long.parseLong(f[0]) * 3600 + Long.parseLong(f[1]) * 60 + Double.parseDouble(f[2])) * 1000);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String fault(int code) {
        return ENVELOPE + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError"
                + " xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode></UPnPError></detail></s:Fault>"
                + "</s:Body></s:Envelope>";
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
