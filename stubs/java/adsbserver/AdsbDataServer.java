/*
 * Replacement for the ADS-B data servers that the plug-in queries (the ADSBx-style APIs and
 * ADSBHub). It serves GET <any base>/lat/{lat}/lon/{lon}/dist/{nm}/ with
 * {"ac":[...],"total":n,"now":ms}: the aircraft of a JSON file (an array of ADSBx-style objects)
 * that lie within {nm} nautical miles of the point. Each request is logged with the key headers it
 * carried; other paths get a plain-text 404, and a file that is not a JSON array a plain-text 500.
 * The file is read on every request.
 *
 * Start: AdsbDataServer <port> <aircraft.json>
 */
package adsbserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsbDataServer {
    private static final Pattern QUERY = Pattern.compile(".*/lat/([-0-9.]+)/lon/([-0-9.]+)/dist/(\\d+)/?");
    private static final double EARTH_RADIUS_NM = 6371008.8 / 1852.0;

    private final HttpServer server;
    private final File aircraftFile;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public AdsbDataServer(int port, File aircraftFile) throws IOException {
        this.aircraftFile = aircraftFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** One line per request: method, path and the api-auth and x-rapidapi-key headers. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Keys in the api-auth and x-rapidapi-key headers are only logged here and never checked,
        // so a request with no key or a wrong key still gets aircraft, unlike the keyed public
        // APIs this server replaces, which refuse such a request.
        String line = exchange.getRequestMethod() + " " + path
                + " api-auth=" + exchange.getRequestHeaders().getFirst("api-auth")
                + " x-rapidapi-key=" + exchange.getRequestHeaders().getFirst("x-rapidapi-key");
        requests.add(line);
        System.out.println("AdsbDataServer: " + line);

        Matcher query = QUERY.matcher(path);
        int status = 404;
        String body = "not found";
        String type = "text/plain";
        if ("GET".equals(exchange.getRequestMethod()) && query.matches()) {
            try {
                body = answer(Double.parseDouble(query.group(1)), Double.parseDouble(query.group(2)),
                        Double.parseDouble(query.group(3)));
                status = 200;
                type = "application/json";
            } catch (RuntimeException e) {
                status = 500;
                body = "cannot read " + aircraftFile + ": " + e.getMessage();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(double lat, double lon, double rangeNm) throws IOException {
        JsonArray all = JsonParser.parseString(Files.readString(aircraftFile.toPath())).getAsJsonArray();
        JsonArray within = new JsonArray();
        for (JsonElement element : all) {
            JsonObject aircraft = element.getAsJsonObject();
            if (aircraft.has("lat") && aircraft.has("lon") && distanceNm(lat, lon,
                    aircraft.get("lat").getAsDouble(), aircraft.get("lon").getAsDouble()) <= rangeNm) {
                within.add(aircraft);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("ac", within);
        answer.addProperty("total", within.size());
        answer.addProperty("now", System.currentTimeMillis());
        return answer.toString();
    }

    static double distanceNm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_NM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static void main(String[] args) throws IOException {
        AdsbDataServer server = new AdsbDataServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("AdsbDataServer: serving " + args[1] + " on http://localhost:" + server.getPort() + "/");
    }
}
