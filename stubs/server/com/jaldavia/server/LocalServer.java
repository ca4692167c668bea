// Stand-in for the app's servers (data.example, api.forecast.example, api.weather.example,
// alerts.weather.example, app.forecast.example, portal.example and the tile hosts), which can't be
// reached from here. A small HTTP server on this machine: each reply is computed from the request
// and the data set in stubs/server/data/. The app reaches it when the system property "app.server"
// holds its base URL (GlobalRequestQueue.rewrite): a request for https://HOST/PATH arrives as
// /HOST/PATH. Compiled with the tests; used by them and by the start command.
package com.jaldavia.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class LocalServer implements AutoCloseable {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        /** The address the request came from. */
        public final String client;

        Request(String method, String host, String path, Map<String, String> query, String body, String client) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.client = client;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query.isEmpty() ? "" : " " + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** A reply: status and JSON body, or a body of bytes of another type (tiles). */
    public static final class Reply {
        final int status;
        final String body;
        final byte[] bytes;
        final String type;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
            this.bytes = body.getBytes(StandardCharsets.UTF_8);
            this.type = "application/json; charset=utf-8";
        }

        Reply(int status, byte[] bytes, String type) {
            this.status = status;
            this.body = null;
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** Computes the reply to a request; segments are the path after the endpoint's prefix. */
    interface Endpoint {
        Reply handle(Request request, String[] segments);
    }

    private static final Path DATA = Paths.get("stubs/server/data");
    private static final Gson gson = new Gson();
    private static final DateTimeFormatter LAYER = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** Every request received, in order. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    final List<JsonObject> places;

    private LocalServer() throws IOException {
        places = read("places.json");
        endpoint("data.example/v1/geodata/search", this::nearestPlace);
        // Before ApiEndpoints: its data.example/v1/maps would take the observation maps.
        ImageEndpoints.register(this);
        ApiEndpoints.register(this);
        TileEndpoints.register(this);
        MapTileEndpoints.register(this);
        AlertsEndpoints.register(this);
        FlashEndpoints.register(this);
        WebAppEndpoints.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /**
     * Starts a server on a free port of this machine and points the app's requests at it.
     */
    public static LocalServer start() throws IOException {
        LocalServer local = new LocalServer();
        System.setProperty("app.server", local.baseUrl());
        return local;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        System.clearProperty("app.server");
        server.stop(0);
    }

    /** Serves requests for host + path prefix (e.g. "data.example/v1/flash") with the endpoint. */
    void endpoint(String hostAndPathPrefix, Endpoint endpoint) {
        endpoints.put(hostAndPathPrefix, endpoint);
    }

    static List<JsonObject> read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA.resolve(name), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, new TypeToken<List<JsonObject>>() { }.getType());
        }
    }

    static JsonObject readObject(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] hostAndPath = exchange.getRequestURI().getRawPath().substring(1).split("/", 2);
        String path = "/" + (hostAndPath.length > 1 ? hostAndPath[1] : "");
        Request request = new Request(exchange.getRequestMethod(), hostAndPath[0], path,
                query(exchange.getRequestURI().getRawQuery()),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                exchange.getRemoteAddress().getAddress().getHostAddress());
        requests.add(request);
        Reply reply = new Reply(404, "{\"error\":\"no such endpoint\"}");
        for (Map.Entry<String, Endpoint> endpoint : endpoints.entrySet()) {
            String key = request.host + request.path;
            if (key.equals(endpoint.getKey()) || key.startsWith(endpoint.getKey() + "/")) {
                String rest = key.substring(endpoint.getKey().length());
                reply = endpoint.getValue().handle(request, rest.isEmpty() ? new String[0] : rest.substring(1).split("/"));
                break;
            }
        }
        byte[] bytes = reply.bytes;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static Reply ok(Object body) {
        return new Reply(200, gson.toJson(body));
    }

    static Reply badRequest(String why) {
        return new Reply(400, "{\"error\":\"" + why + "\"}");
    }

    static Reply notFound(String what) {
        return new Reply(404, "{\"error\":\"" + what + "\"}");
    }

    static Reply png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply(200, out.toByteArray(), "image/png");
        } catch (IOException e) {
            return new Reply(500, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    /** Minutes from now to the UTC time (yyyyMMddHHmm) that ends a frame's name. */
    static double minutesUntil(String frame) {
        Instant time = LocalDateTime.parse(frame.substring(frame.length() - 12), LAYER).toInstant(ZoneOffset.UTC);
        return Duration.between(Instant.now(), time).getSeconds() / 60.0;
    }

    /** The rain cells of radar.json where they are minutes from now: {lat, lon, radius km, mm/h} each. */
    static List<double[]> cellsAt(JsonObject radar, double minutes) {
        List<double[]> cells = new ArrayList<>();
        for (JsonElement element : radar.getAsJsonArray("cells")) {
            JsonObject cell = element.getAsJsonObject();
            double cellLat = cell.get("lat").getAsDouble() + cell.get("kmhNorth").getAsDouble() * minutes / 60 / 111.2;
            double cellLon = cell.get("lon").getAsDouble() + cell.get("kmhEast").getAsDouble() * minutes / 60
                    / (111.2 * Math.cos(Math.toRadians(cellLat)));
            cells.add(new double[]{cellLat, cellLon, cell.get("radiusKm").getAsDouble(), cell.get("mmPerHour").getAsDouble()});
        }
        return cells;
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** GET data.example/v1/geodata/search?lat=&lon= : the place of the data set nearest to the point. */
    private Reply nearestPlace(Request request, String[] segments) {
        try {
            double lat = Double.parseDouble(request.query.get("lat"));
            double lon = Double.parseDouble(request.query.get("lon"));
            return ok(places.stream().min(Comparator.comparingDouble(p -> distanceKm(lat, lon,
                    p.get("Lat").getAsDouble(), p.get("Lon").getAsDouble()))).orElseThrow());
        } catch (NullPointerException | NumberFormatException e) {
            return badRequest("lat and lon are required numbers");
        }
    }
}
