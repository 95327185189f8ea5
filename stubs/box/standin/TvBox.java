/*
 * Stand-in for the TV box's HTTP CGI interface (not shipped with the app): serves
 * /cgi-bin/system_setting.cgi and /cgi-bin/media_control.cgi?control=<verb>[&value=N] on this
 * machine and keeps the box's state, so a command changes what later reads return. Every answer
 * is {"message":1,"data":"<text>"}; an unknown verb, a bad value or a command the box cannot
 * carry out now gets message 0. After resetNetwork the box has left the network and answers
 * nothing.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ex.paicast.screenassistant.utils.Contants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TvBox {
    /** The display modes the box offers; the index is the mode number. */
    private static final String[] MODES = {"480P60HZ", "576P50HZ", "720P50HZ", "720P60HZ", "1080I50HZ",
            "1080I60HZ", "1080P50HZ", "1080P60HZ", "2160P30HZ", "2160P60HZ", "SK_DISPLAY_MODE_UNKOWN"};
    public static final int DEFAULT_MODE = 7;
    /** Display area in percent of the screen, from 80 to 100. */
    public static final int MAX_REGION = 100, MIN_REGION = 80;
    /** How far rew and ffw move the position. */
    public static final int STEP_MS = 10000;

    public final String ip;
    private final HttpServer server;

    public int dispmode, region, volume, logs;
    /** Installed firmware, and the newest one published for it (null: none published). */
    public String version = "1.0.3", newVersion = "1.1.0";
    public boolean online = true, scene, playing;
    public String title = "";
    public int duration;
    private long at, since;

    /**
     * Starts a box on 127.0.0.1 at a free port and points the app's port setting at it; the app's
     * ip follows the box once it is selected.
     */
    public static TvBox start() throws IOException {
        TvBox box = new TvBox("127.0.0.1", 0);
        Contants.port = String.valueOf(box.port());
        return box;
    }

    /** A box on ip:port (0 takes a free port), playing a clip. */
    public TvBox(String ip, int port) throws IOException {
        this.ip = ip;
        reset();
        play("Demo clip", 600000);
        server = HttpServer.create(new InetSocketAddress(ip, port), 0);
        server.createContext("/cgi-bin/system_setting.cgi", ex -> answer(ex, false));
        server.createContext("/cgi-bin/media_control.cgi", ex -> answer(ex, true));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts playing a clip from its beginning: a new scene. */
    private void play(String title, int durationMs) {
        this.title = title;
        duration = durationMs;
        scene = true;
        playing = true;
        seekTo(0);
    }

    public synchronized long position() {
        return playing ? Math.min(duration, at + System.currentTimeMillis() - since) : at;
    }

    private void seekTo(long ms) {
        at = Math.max(0, Math.min(duration, ms));
        since = System.currentTimeMillis();
    }

    /** Factory settings; the player stops. The firmware stays. */
    private void reset() {
        dispmode = DEFAULT_MODE;
        region = MAX_REGION;
        volume = 50;
        scene = false;
        playing = false;
        title = "";
        seekTo(0);
    }

    private synchronized void answer(HttpExchange ex, boolean media) throws IOException {
        if (!online) {
            ex.close();
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        Object data;
        try {
            String verb = String.valueOf(query.get("control"));
            data = media ? media(verb, query.get("value")) : setting(verb, query.get("value"));
        } catch (NumberFormatException e) {
            data = null;
        }
        JSONObject json = new JSONObject(true);
        json.put("message", data == null ? 0 : 1);
        json.put("data", data == null ? "" : data.toString());
        byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object setting(String verb, String value) {
        switch (verb) {
            case "getDispcap":
                JSONArray modes = new JSONArray();
                for (int i = 0; i < MODES.length; i++) {
                    JSONObject mode = new JSONObject(true);
                    mode.put("name", MODES[i]);
                    mode.put("mode", i);
                    mode.put("select", i == dispmode);
                    modes.add(mode);
                }
                return modes.toJSONString();
            case "set_dispmode":
                int mode = Integer.parseInt(value);
                if (mode < 0 || mode >= MODES.length) {
                    return null;
                }
                dispmode = mode;
                return MODES[mode];
            case "getSoftVersion":
                return version;
            case "hasNewVersion": // 1 a newer one is published, 2 the newest is installed, 0 none is published
                return "{\"code\":" + (newVersion == null ? 0 : newVersion.equals(version) ? 2 : 1) + "}";
            case "upgrade":
                if (newVersion == null || newVersion.equals(version)) {
                    return null;
                }
                version = newVersion;
                return version;
            case "wipe_data":
                reset();
                return "";
            case "uploadLog":
                return 20240000 + ++logs;
            case "getIPInfo":
                String net = ip.substring(0, ip.lastIndexOf('.') + 1);
                JSONObject info = new JSONObject(true);
                info.put("ip", ip);
                info.put("gateway", net + "254");
                info.put("dns1", net + "53");
                info.put("dns2", net + "54");
                return info.toJSONString();
            case "resetNetwork":
                online = false;
                return "";
            case "region_up":
                return region < MAX_REGION ? ++region : null;
            case "region_down":
                return region > MIN_REGION ? --region : null;
            default:
                return null;
        }
    }

    private Object media(String verb, String value) {
        switch (verb) {
            case "getScene":
                return scene;
            case "vol_up":
                return volume = Math.min(100, volume + 5);
            case "vol_down":
                return volume = Math.max(0, volume - 5);
            default:
                break;
        }
        if (!scene) {
            return null;
        }
        switch (verb) {
            case "getTitle":
                return title;
            case "getDuration":
                return duration;
            case "getPlayerStatus":
                return playing;
            case "getCurrentPosition":
                return position();
            case "pause":
                seekTo(position());
                return playing = !playing;
            case "seek":
                int ms = Integer.parseInt(value);
                if (ms < 0 || ms > duration) {
                    return null;
                }
                seekTo(ms);
                return ms;
            case "rew":
                seekTo(position() - STEP_MS);
                return at;
            case "ffw":
                seekTo(position() + STEP_MS);
                return at;
            case "stop":
                scene = false;
                playing = false;
                title = "";
                seekTo(0);
                return "";
            default:
                return null;
        }
    }
}
