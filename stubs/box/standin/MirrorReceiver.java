/*
 * Stand-in for the TV box's screen-mirror receiver (a device): advertises a receiver over mDNS on
 * this machine (127.0.0.1, or a loopback address of its own that keeps a run apart), answers the
 * SDK's RTSP-style handshake (GET /info, SETUP /video, SETUP /audio, RECORD, TEARDOWN; ANNOUNCE
 * and GET_/SET_PARAMETER for announce senders) and counts the frames and bytes of the stream on
 * its video port, and the audio bytes on the UDP port it opens at SETUP /audio (open until
 * close). It can be set busy or refusing, and can drop the stream.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.robolectric.shadows.ShadowWifiInfo;

public class MirrorReceiver implements Closeable {
    /** The service type screen receivers advertise (the SDK's ServiceBrowser.SERVICE_TYPE). */
    public static final String SERVICE_TYPE = "_screencast._tcp.local.";
    public final String address;
    public volatile boolean busy;
    public volatile boolean refusing;
    /** Every request in order: "Request" holds its method and path, the rest its headers. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public final AtomicInteger frames = new AtomicInteger();
    public final AtomicLong bytes = new AtomicLong();
    /** The picture (JPEG) of the last frame received. */
    public volatile byte[] lastFrame;
    public final AtomicLong audioBytes = new AtomicLong();
    /** The last audio datagram received. */
    public volatile byte[] lastAudio;
    private DatagramSocket audio;
    private final ServerSocket control;
    private final ServerSocket video;
    private final JmDNS jmDNS;
    private String session;
    private int sessions;
    private volatile Socket stream;

    /** types: the protocols advertised, "Lelink" for the SDK's mirror handshake. */
    public MirrorReceiver(String address, String name, String types) throws IOException {
        this(address, name, types, null);
    }

    /** location: the description URL of the box's UPnP renderer, advertised beside the types. */
    public MirrorReceiver(String address, String name, String types, String location) throws IOException {
        this.address = address;
        InetAddress host = InetAddress.getByName(address);
        control = new ServerSocket(0, 50, host);
        video = new ServerSocket(0, 50, host);
        serve(control, this::answer);
        serve(video, this::receive);
        jmDNS = JmDNS.create(host, "mirror-receiver");
        Map<String, String> txt = new HashMap<>();
        txt.put("types", types);
        if (location != null) {
            txt.put("location", location);
        }
        jmDNS.registerService(ServiceInfo.create(SERVICE_TYPE, name, control.getLocalPort(), 0, 0, txt));
    }

    /** A loopback address of its own, so that receivers of other runs on this machine stay apart. */
    public static String apartAddress() {
        return "127.0." + (1 + new Random().nextInt(254)) + "." + (1 + new Random().nextInt(254));
    }

    /** The phone's Wi-Fi is on this receiver's address, where the SDK browses. */
    public void phoneOnWifi(Context context) {
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setInetAddress(control.getInetAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
    }

    public int getPort() {
        return control.getLocalPort();
    }

    /** The last request of this method and path, such as "SETUP /video", or null. */
    public Map<String, String> last(String request) {
        Map<String, String> found = null;
        for (Map<String, String> each : requests) {
            found = request.equals(each.get("Request")) ? each : found;
        }
        return found;
    }

    /** Ends the session from the receiver's side and closes the stream. */
    public synchronized void drop() throws IOException {
        session = null;
        if (stream != null) {
            stream.close();
        }
    }

    @Override
    public void close() throws IOException {
        jmDNS.close();
        control.close();
        video.close();
        if (audio != null) {
            audio.close();
        }
        drop();
    }

    private interface Connection {
        void handle(Socket socket) throws IOException;
    }

    private static void serve(ServerSocket server, Connection connection) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> {
                        try (Socket open = socket) {
                            connection.handle(open);
                        } catch (IOException e) {
                            // the peer went away
                        }
                    });
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "MirrorReceiver");
        thread.setDaemon(true);
        thread.start();
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = socket.getOutputStream();
        for (String line = in.readLine(); line != null && line.indexOf(' ') > 0; line = in.readLine()) {
            Map<String, String> request = new LinkedHashMap<>();
            request.put("Request", line.substring(0, line.lastIndexOf(' ')));
            for (String header = in.readLine(); header != null && header.indexOf(':') > 0; header = in.readLine()) {
                int colon = header.indexOf(':');
                request.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
            requests.add(request);
            out.write(respond(request).getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private synchronized String respond(Map<String, String> request) throws IOException {
        StringBuilder headers = new StringBuilder("CSeq: " + request.get("CSeq") + "\r\n");
        String status = "200 OK";
        String asked = request.get("Session");
        switch (request.get("Request")) {
            case "GET /info":
                headers.append("Video-Port: " + video.getLocalPort() + "\r\nReconnect: 1\r\n");
                break;
            case "SETUP /video":
                if (asked == null) {
                    session = String.valueOf(++sessions);
                } else if (!asked.equals(session)) {
                    status = "454 Session Not Found";
                }
                headers.append("Session: " + session + "\r\n");
                break;
            default:
                if (asked != null && !asked.equals(session)) {
                    status = "454 Session Not Found";
                } else if (request.get("Request").equals("TEARDOWN /mirror")) {
                    drop();
                }
        }
        if (request.get("Request").equals("SETUP /audio")) {
            headers.append("Audio-Port: " + listenAudio() + "\r\n");
        }
        status = busy ? "486 Busy Here" : refusing ? "403 Forbidden" : status;
        return "RTSP/1.0 " + status + "\r\n" + headers + "\r\n";
    }

    private int listenAudio() throws IOException {
        if (audio == null) {
            DatagramSocket socket = new DatagramSocket(0, control.getInetAddress());
            audio = socket;
            daemon(() -> {
                DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                try {
                    while (true) {
                        socket.receive(packet);
                        lastAudio = Arrays.copyOf(packet.getData(), packet.getLength());
                        audioBytes.addAndGet(packet.getLength());
                    }
                } catch (IOException e) {
                    // closed
                }
            });
        }
        return audio.getLocalPort();
    }

    private void receive(Socket socket) throws IOException {
        stream = socket;
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            in.readInt();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            frames.incrementAndGet();
            bytes.addAndGet(8 + body.length);
            lastFrame = Arrays.copyOfRange(body, 12, body.length);
        }
    }
}
