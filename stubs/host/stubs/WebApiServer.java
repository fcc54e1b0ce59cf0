/*
 * Serves a data folder's files over HTTP on a loopback port that the system picks, routing each
 * request path to one file and rewriting the weather and daily forecast JSON so that their times
 * fall on the current day; a missing file, bad JSON or a runtime error answers 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OpenWeatherMap and Google Maps/Places web APIs, which can't be reached here: a
 * small server on 127.0.0.1 that answers the URLs the app builds from the files of a data folder
 * (stubs/data for the start; a test writes its own):
 * <pre>
 * /data/2.5/weather             weather.json, observed now, its sunrise and sunset moved to today
 * /data/2.5/forecast/daily      daily.json, its days repeated up to cnt and dated from today
 * /maps/api/place/details/json  details.json
 * /maps/api/place/photo         the file named by photoreference, plus .jpg
 * /maps/api/staticmap           staticmap.png
 * /img/w/NAME                   the file NAME (OpenWeatherMap icons)
 * /map/LAYER/ZOOM/X/Y.png       LAYER.png (OpenWeatherMap weather layer tiles)
 * </pre>
 * A missing file answers 404.
 */
public class WebApiServer {

    private static final long DAY_SECONDS = 86400;

    private final HttpServer server;
    private final File dataDir;

    public WebApiServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * Points the app's host settings at this server.
     */
    public void serveApp() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("sunshine.owm.api.host", url);
        System.setProperty("sunshine.owm.host", url);
        System.setProperty("sunshine.owm.tile.host", url);
        System.setProperty("sunshine.gmaps.host", url);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        byte[] body;
        try {
            if (path.equals("/data/2.5/weather")) {
                body = now(read("weather.json"));
            } else if (path.equals("/data/2.5/forecast/daily")) {
                body = daily(read("daily.json"), Integer.parseInt(query.get("cnt")));
            } else if (path.equals("/maps/api/place/details/json")) {
                body = read("details.json");
            } else if (path.equals("/maps/api/place/photo")) {
                body = read(query.get("photoreference") + ".jpg");
            } else if (path.equals("/maps/api/staticmap")) {
                body = read("staticmap.png");
            } else if (path.startsWith("/img/w/")) {
                body = read(path.substring("/img/w/".length()));
            } else if (path.matches("/map/\\w+/\\d+/\\d+/\\d+\\.png")) {
                body = read(path.split("/")[2] + ".png");
            } else {
                body = null;
            }
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] read(String name) throws IOException {
        File file = new File(dataDir, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static byte[] now(byte[] file) throws JSONException {
        if (file == null) {
            return null;
        }
        JSONObject now = new JSONObject(new String(file, StandardCharsets.UTF_8));
        long nowSeconds = System.currentTimeMillis() / 1000;
        now.put("dt", nowSeconds);
        JSONObject sys = now.optJSONObject("sys");
        if (sys != null) {
            // Moves sunrise and sunset by whole days only, so their time of day is kept: a sunrise
            // 3 days before today's UTC day gains 3 × 86400 seconds.
            long shift = (nowSeconds / DAY_SECONDS - sys.getLong("sunrise") / DAY_SECONDS) * DAY_SECONDS;
            sys.put("sunrise", sys.getLong("sunrise") + shift);
            sys.put("sunset", sys.getLong("sunset") + shift);
        }
        return now.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] daily(byte[] file, int cnt) throws JSONException {
        if (file == null) {
            return null;
        }
        JSONObject forecast = new JSONObject(new String(file, StandardCharsets.UTF_8));
        JSONArray days = forecast.optJSONArray("list");
        if (days != null) {
            long today = System.currentTimeMillis() / 1000 / DAY_SECONDS * DAY_SECONDS;
            JSONArray dated = new JSONArray();
            for (int i = 0; i < cnt; i++) {
                JSONObject day = new JSONObject(days.getJSONObject(i % days.length()).toString());
                day.put("dt", today + i * DAY_SECONDS + DAY_SECONDS / 2); // noon UTC
                dated.put(day);
            }
            forecast.put("list", dated);
            forecast.put("cnt", cnt);
        }
        return forecast.toString().getBytes(StandardCharsets.UTF_8);
    }
}
