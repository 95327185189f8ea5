/*
 * Stand-in for the SDK's cloud servers (not to be had here), all on 127.0.0.1: the HTTP endpoints
 * the SDK calls (pin codes and their lookup, short links, relay rooms for cloud mirrors, reports,
 * the IM DNS), the IM server (JSON lines: sign-in, heartbeats, messages pushed to an account) and
 * the cloud mirror relay (lets a sender into a room the cloud gave out, with its password, and
 * counts the frames and audio the room receives). root is what the SDK's setting
 * (CloudController.ROOT_PROPERTY) points at.
 */
package standin;

import static com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl.AUDIO;
import static com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl.BYE;
import static com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl.LOGIN;
import static com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl.SIZE;
import static com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl.STATE;
import static com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl.VIDEO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CloudServer implements Closeable {
    private static final String HOST = "127.0.0.1";
    public final String root;
    /** The bodies of the reports received, each with its "path". */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    public final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** While false the relay never answers a login. */
    public volatile boolean relayAnswering = true;
    /** What the relay takes at most, told with each room. */
    public String resolution = "1920x1080", bps = "4000000";
    private final Map<String, JSONObject> pins = new ConcurrentHashMap<>();
    private final Map<String, String> links = new ConcurrentHashMap<>();
    private final Map<String, Writer> imClients = new ConcurrentHashMap<>();
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final AtomicLong sequence = new AtomicLong();
    private final Random random = new Random();
    private final HttpServer http;
    private final ServerSocket relay;
    private volatile ServerSocket im;

    /** A relay room: who may send into it, and what it received. */
    public static class Room {
        public final String id, password;
        public final JSONArray targets;
        public final AtomicInteger frames = new AtomicInteger(), audio = new AtomicInteger();
        public final AtomicLong bytes = new AtomicLong();
        public volatile String sender;
        volatile boolean closed;
        volatile DataOutputStream out;

        Room(String id, String password, JSONArray targets) {
            this.id = id;
            this.password = password;
            this.targets = targets;
        }
    }

    public CloudServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        http.createContext("/", this::http);
        http.start();
        root = "http://" + HOST + ":" + http.getAddress().getPort();
        im = listen(this::im);
        relay = listen(this::relay);
    }

    /** A receiver registering with the cloud, as its pin code request does; returns the pin. */
    public String register(String uid, String name, String ip) throws JSONException {
        return pin(new JSONObject().put("uid", uid).put("name", name).put("ip", ip));
    }

    public String imAddress() {
        return HOST + ":" + im.getLocalPort();
    }

    public boolean imSignedIn(String account) {
        return imClients.containsKey(account);
    }

    /** Pushes a message to the account's IM connection; false when it has none. */
    public boolean sendIm(String account, long opt, String msg) throws IOException, JSONException {
        Writer out = imClients.get(account);
        if (out == null) {
            return false;
        }
        line(out, new JSONObject().put("type", "msg").put("time", System.currentTimeMillis()).put("opt", opt)
                .put("seq", sequence.incrementAndGet()).put("msg", msg));
        return true;
    }

    /**
     * The IM server moves to a new port: its connections drop, the IM DNS names the new port, and
     * the old port answers a sign-in with code 2.
     */
    public void moveIm() throws IOException {
        im = listen(this::im);
        for (Writer out : imClients.values()) {
            out.close();
        }
    }

    /** The cloud ends the room: the sender is told state 10, and what it sends no longer counts. */
    public void endRoom(String id) throws IOException {
        Room room = rooms.get(id);
        room.closed = true;
        synchronized (room.out) {
            room.out.writeByte(STATE);
            room.out.writeInt(10);
            room.out.flush();
        }
    }

    private String pin(JSONObject device) {
        String pin;
        do {
            pin = String.format("%06d", random.nextInt(1000000));
        } while (pins.putIfAbsent(pin, device) != null);
        return pin;
    }

    private boolean registered(String uid) {
        for (JSONObject device : pins.values()) {
            if (device.optString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private void http(HttpExchange exchange) throws IOException {
        try {
            serve(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .lines().collect(Collectors.joining());
        JSONObject body = new JSONObject(request.isEmpty() ? "{}" : request);
        JSONObject answer = new JSONObject().put("code", 0);
        if (path.equals("/pin/create")) {
            answer.put("pin", pin(body));
        } else if (path.equals("/pin")) {
            JSONObject device = query == null ? null
                    : pins.get(URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8"));
            answer = device == null ? error(404, "unknown pin code") : new JSONObject(device.toString()).put("code", 0);
        } else if (path.equals("/short/create")) {
            String id = Long.toString(random.nextInt(Integer.MAX_VALUE), 36);
            links.put(id, body.getString("url"));
            answer.put("url", root + "/s/" + id);
        } else if (path.startsWith("/s/") && links.containsKey(path.substring(3))) {
            exchange.getResponseHeaders().set("Location", links.get(path.substring(3)));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        } else if (path.equals("/mirror/push")) {
            answer = push(body);
        } else if (path.equals("/im/dns")) {
            answer.put("server", imAddress());
        } else if (path.startsWith("/report/")) {
            reports.add(body.put("path", path));
        } else {
            answer = error(404, "no such endpoint");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.getInt("code") == 0 ? 200 : answer.getInt("code"), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A room for a cloud mirror to receivers that registered with the cloud. */
    private JSONObject push(JSONObject body) throws JSONException {
        JSONArray targets = body.getJSONArray("targets");
        for (int i = 0; i < targets.length(); i++) {
            if (!registered(targets.optString(i))) {
                return new JSONObject().put("code", 0).put("support", false).put("msg", "unknown receiver");
            }
        }
        Room room = new Room(UUID.randomUUID().toString(), Long.toString(random.nextLong(), 36), targets);
        rooms.put(room.id, room);
        return new JSONObject().put("code", 0).put("support", true).put("msg", "ok").put("room", room.id)
                .put("pwd", room.password).put("relay", HOST + ":" + relay.getLocalPort())
                .put("resolution", resolution).put("bps", bps);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private void im(Socket socket, ServerSocket server) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        JSONObject auth = new JSONObject(in.readLine());
        if (server != im) {
            line(out, new JSONObject().put("type", "auth").put("code", 2));
            return;
        }
        String account = auth.getString("account");
        imClients.put(account, out);
        try {
            line(out, new JSONObject().put("type", "auth").put("code", 0));
            for (String text = in.readLine(); text != null; text = in.readLine()) {
                if ("heartbeat".equals(new JSONObject(text).optString("type"))) {
                    line(out, new JSONObject().put("type", "heartbeat"));
                }
            }
        } finally {
            imClients.remove(account, out);
        }
    }

    private static void line(Writer out, JSONObject frame) throws IOException {
        synchronized (out) {
            out.write(frame + "\n");
            out.flush();
        }
    }

    private void relay(Socket socket, ServerSocket server) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        Room room = null;
        while (true) {
            int kind = in.readByte();
            if (kind == LOGIN) {
                String[] login = new String[7];
                for (int i = 0; i < login.length; i++) {
                    login[i] = in.readUTF();
                }
                in.readInt();
                in.readInt();
                in.readInt();
                Room asked = rooms.get(login[1]);
                boolean admitted = asked != null && !asked.closed && asked.password.equals(login[2]);
                if (relayAnswering) {
                    if (admitted) {
                        room = asked;
                        room.sender = login[0];
                        room.out = out;
                    }
                    synchronized (out) {
                        out.writeByte(LOGIN);
                        out.writeInt(admitted ? 1 : 0);
                        out.writeInt(admitted ? 0 : 403);
                        out.flush();
                    }
                }
            } else if (kind == VIDEO) {
                in.readInt();
                in.readInt();
                in.readLong();
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                if (room != null && !room.closed) {
                    room.frames.incrementAndGet();
                    room.bytes.addAndGet(frame.length);
                }
            } else if (kind == AUDIO) {
                in.readLong();
                in.readFully(new byte[in.readInt()]);
                if (room != null && !room.closed) {
                    room.audio.incrementAndGet();
                }
            } else if (kind == SIZE) {
                in.readInt();
                in.readInt();
            } else if (kind == BYE) {
                return;
            }
        }
    }

    private interface Connection {
        void handle(Socket socket, ServerSocket server) throws Exception;
    }

    private ServerSocket listen(Connection connection) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName(HOST));
        open.add(server);
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    daemon(() -> {
                        try (Socket connected = socket) {
                            connection.handle(connected, server);
                        } catch (Exception e) {
                            // the peer went away
                        }
                    });
                } catch (IOException e) {
                    // closed
                }
            }
        });
        return server;
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "CloudServer");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        for (Closeable closeable : open) {
            closeable.close();
        }
    }
}
