// Stand-in for the app's image hosts, part of the local server: the observation maps of the
// current-and-extremes screen and the ensembles' icons and plume charts (data.example), and the
// satellite loop's cloud tiles (tiles.example/satellite). Each PNG is drawn from the data set: the
// stations' observations, the places' forecasts, and the moving cells of radar.json as clouds.
package com.jaldavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jaldavia.server.LocalServer.Reply;
import com.jaldavia.server.LocalServer.Request;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class ImageEndpoints {

    private static final int TILE = 256;
    private static final Color LAND = new Color(0xDCE3D6);
    /** Observation elements of the maps, by file name: the station's value. */
    private static final Map<String, String> OBSERVED = Map.of("temperature", "TTTT", "wind", "FFFF", "precipitation", "RRRR");
    /** Ensemble elements, by name: the station's value per forecast day. */
    private static final Map<String, String> FORECAST = Map.of("temperatuur", "TXTX", "neerslag", "RRRR", "wind", "FFFF");
    private static final int[] MODEL_COLOURS = {0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A};

    private final List<JsonObject> places;
    private final List<JsonObject> stations;
    private final JsonObject radar;
    private final JsonArray models;

    private ImageEndpoints(LocalServer server) throws IOException {
        places = server.places;
        stations = LocalServer.read("forecasts.json");
        radar = LocalServer.readObject("radar.json");
        models = LocalServer.readObject("catalog.json").getAsJsonArray("ensembles");
    }

    static void register(LocalServer server) throws IOException {
        ImageEndpoints images = new ImageEndpoints(server);
        server.endpoint("data.example/v1/maps/obs", images::observationMap);
        server.endpoint("data.example/v1/ensembles", images::ensemble);
        server.endpoint("tiles.example/satellite", images::cloudTile);
    }

    /**
     * GET maps/obs/<country>[/extreme]/<element>.png: the country's stations as dots coloured from
     * blue (lowest value) to red (highest); on the extremes map the highest station is ringed.
     */
    private Reply observationMap(Request request, String[] segments) {
        boolean extreme = segments.length == 3 && "extreme".equals(segments[1]);
        String key = segments.length == 2 || extreme ? OBSERVED.get(segments[segments.length - 1].replaceFirst("\\.png$", "")) : null;
        String cc = segments.length > 0 ? segments[0].toUpperCase(Locale.ROOT) : "";
        List<JsonObject> country = stations.stream().filter(s -> cc.equals(s.get("CountryCode").getAsString())).collect(Collectors.toList());
        if (key == null || country.isEmpty()) {
            return LocalServer.notFound("no such observation map");
        }
        double min = country.stream().mapToDouble(s -> value(s, key)).min().orElse(0);
        double max = country.stream().mapToDouble(s -> value(s, key)).max().orElse(0);
        double south = country.stream().mapToDouble(s -> s.get("Lat").getAsDouble()).min().orElse(0) - 0.5;
        double north = country.stream().mapToDouble(s -> s.get("Lat").getAsDouble()).max().orElse(0) + 0.5;
        double west = country.stream().mapToDouble(s -> s.get("Lon").getAsDouble()).min().orElse(0) - 0.5;
        double east = country.stream().mapToDouble(s -> s.get("Lon").getAsDouble()).max().orElse(0) + 0.5;
        BufferedImage image = new BufferedImage(240, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(LAND);
        g.fillRect(0, 0, 240, 300);
        for (JsonObject station : country) {
            int x = (int) ((station.get("Lon").getAsDouble() - west) / (east - west) * 240);
            int y = (int) ((north - station.get("Lat").getAsDouble()) / (north - south) * 300);
            float share = max > min ? (float) ((value(station, key) - min) / (max - min)) : 0.5f;
            g.setColor(new Color(share, 0.2f, 1 - share));
            g.fillOval(x - 8, y - 8, 16, 16);
            if (extreme && value(station, key) == max) {
                g.setColor(Color.DARK_GRAY);
                g.setStroke(new BasicStroke(3));
                g.drawOval(x - 14, y - 14, 28, 28);
            }
        }
        g.dispose();
        return LocalServer.png(image);
    }

    private static double value(JsonObject station, String key) {
        return station.getAsJsonObject("Obs").get(key).getAsDouble();
    }

    /**
     * GET ensembles/<model>.png: the model's icon, a square in its colour; GET
     * ensembles/<model>/<element>/<geoId>.png: the plume of 15 days for the place, ten members
     * spreading from the forecast of the nearest station.
     */
    private Reply ensemble(Request request, String[] segments) {
        int index = -1;
        for (int i = 0; i < models.size() && segments.length > 0; i++) {
            if (models.get(i).getAsJsonObject().get("modelKey").getAsString().equals(segments[0].replaceFirst("\\.png$", ""))) {
                index = i;
            }
        }
        if (index < 0) {
            return LocalServer.notFound("no such model");
        }
        int colour = MODEL_COLOURS[index % MODEL_COLOURS.length];
        if (segments.length == 1) {
            BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = icon.createGraphics();
            g.setColor(new Color(colour, true));
            g.fillRoundRect(0, 0, 48, 48, 12, 12);
            g.dispose();
            return LocalServer.png(icon);
        }
        String geoId = segments.length == 3 ? segments[2].replaceFirst("\\.png$", "") : "";
        JsonObject place = places.stream().filter(p -> p.get("GeoId").getAsString().equals(geoId)).findFirst().orElse(null);
        String key = segments.length == 3 ? FORECAST.get(segments[1]) : null;
        boolean modelHasElement = key != null && models.get(index).getAsJsonObject().getAsJsonArray("elements").contains(new JsonPrimitive(segments[1]));
        if (place == null || !modelHasElement) {
            return LocalServer.notFound("no such chart");
        }
        JsonObject station = stations.stream().min(Comparator.comparingDouble(s -> LocalServer.distanceKm(
                place.get("Lat").getAsDouble(), place.get("Lon").getAsDouble(),
                s.get("Lat").getAsDouble(), s.get("Lon").getAsDouble()))).orElseThrow();
        JsonArray days = station.getAsJsonArray("Fullday");
        double[][] members = new double[10][15];
        double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
        for (int m = 0; m < 10; m++) {
            for (int d = 0; d < 15; d++) {
                double base = days.get(d % days.size()).getAsJsonObject().get(key).getAsDouble();
                members[m][d] = base + (m - 4.5) * 0.4 * d / 14 * Math.max(1, Math.abs(base) / 4);
                low = Math.min(low, members[m][d]);
                high = Math.max(high, members[m][d]);
            }
        }
        BufferedImage chart = new BufferedImage(420, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = chart.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 420, 240);
        g.setColor(new Color(colour, true));
        for (double[] member : members) {
            for (int d = 1; d < 15; d++) {
                g.drawLine(10 + (d - 1) * 400 / 14, y(member[d - 1], low, high), 10 + d * 400 / 14, y(member[d], low, high));
            }
        }
        g.dispose();
        return LocalServer.png(chart);
    }

    private static int y(double value, double low, double high) {
        return 230 - (int) (high > low ? (value - low) / (high - low) * 220 : 110);
    }

    /**
     * GET satellite/<layer>/<z>/<x>/<y>.png, the layer named with its UTC time at the end
     * (yyyyMMddHHmm): clouds around the moving cells of radar.json where they are at that time,
     * twice the size of their rain, white and denser towards the middle; clear sky transparent.
     */
    private Reply cloudTile(Request request, String[] segments) {
        int z, x, y;
        try {
            z = Integer.parseInt(segments[1]);
            x = Integer.parseInt(segments[2]);
            y = Integer.parseInt(segments[3].replaceFirst("\\.png$", ""));
        } catch (RuntimeException e) {
            return LocalServer.notFound("no such cloud tile");
        }
        if (segments.length != 4 || !segments[0].matches(".*\\d{12}") || z < 0 || z > 20 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) {
            return LocalServer.notFound("no such cloud tile");
        }
        double minutes = LocalServer.minutesUntil(segments[0]);
        BufferedImage image = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB);
        double scale = TILE * (double) (1 << z);
        for (double[] cell : LocalServer.cellsAt(radar, minutes)) {
            double lat = cell[0], lon = cell[1];
            double radius = 2 * cell[2];
            double north = latitude(y * TILE, scale), south = latitude((y + 1) * TILE, scale);
            double west = x * TILE / scale * 360 - 180, east = (x + 1) * TILE / scale * 360 - 180;
            if (LocalServer.distanceKm((north + south) / 2, (west + east) / 2, lat, lon)
                    > radius + LocalServer.distanceKm(north, west, south, east) / 2) {
                continue;
            }
            for (int py = 0; py < TILE; py++) {
                double pLat = latitude(y * TILE + py + 0.5, scale);
                for (int px = 0; px < TILE; px++) {
                    double pLon = (x * TILE + px + 0.5) / scale * 360 - 180;
                    double share = 1 - LocalServer.distanceKm(pLat, pLon, lat, lon) / radius;
                    int alpha = share <= 0 ? 0 : (int) (64 + 160 * share);
                    if (alpha > image.getRGB(px, py) >>> 24) {
                        image.setRGB(px, py, alpha << 24 | 0xFFFFFF);
                    }
                }
            }
        }
        return LocalServer.png(image);
    }

    /** The latitude of a pixel row of the world map at the scale (its width in pixels). */
    private static double latitude(double py, double scale) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / scale))));
    }
}
