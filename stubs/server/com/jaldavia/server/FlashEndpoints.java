// Stand-in for the HD radar pictures of the app's rain radar (dynmaps.weather.example/hd), which the
// lightning map lays over the HD box; part of the local server. Each picture is a PNG of the box of
// radar.json (`bounds`, north up, degrees spread evenly) showing the moving rain cells of
// radar.json where they are at the frame's time, transparent elsewhere.
package com.jaldavia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldavia.server.LocalServer.Reply;
import com.jaldavia.server.LocalServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class FlashEndpoints {

    private static final int SIZE = 512;
    private static final DateTimeFormatter LAYER = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    /** Rain colours by amount, as on the radar tiles: light (under 1 mm/h), moderate (under 3), heavy. */
    private static final int LIGHT = 0xA081D4FA;
    private static final int MODERATE = 0xC01E88E5;
    private static final int HEAVY = 0xD00D47A1;

    private final JsonObject radar;

    private FlashEndpoints() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data/radar.json"), StandardCharsets.UTF_8)) {
            radar = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    static void register(LocalServer server) throws IOException {
        FlashEndpoints flash = new FlashEndpoints();
        server.endpoint("dynmaps.weather.example/hd", flash::hdImage);
    }

    /** GET hd/<frame>.png, the frame named with its UTC time at the end (yyyyMMddHHmm). */
    private Reply hdImage(Request request, String[] segments) {
        String frame = segments.length == 1 ? segments[0] : "";
        if (!frame.matches(".*\\d{12}\\.png")) {
            return new Reply(404, "{\"error\":\"no such HD picture\"}");
        }
        String stamp = frame.substring(frame.length() - 16, frame.length() - 4);
        Instant time = LocalDateTime.parse(stamp, LAYER).toInstant(ZoneOffset.UTC);
        double minutes = Duration.between(Instant.now(), time).getSeconds() / 60.0;
        // the cells where they are at that time: {lat, lon, radius, mm/h}
        List<double[]> cells = new ArrayList<>();
        for (JsonElement element : radar.getAsJsonArray("cells")) {
            JsonObject cell = element.getAsJsonObject();
            double cellLat = cell.get("lat").getAsDouble() + cell.get("kmhNorth").getAsDouble() * minutes / 60 / 111.2;
            double cellLon = cell.get("lon").getAsDouble() + cell.get("kmhEast").getAsDouble() * minutes / 60
                    / (111.2 * Math.cos(Math.toRadians(cellLat)));
            cells.add(new double[]{cellLat, cellLon, cell.get("radiusKm").getAsDouble(), cell.get("mmPerHour").getAsDouble()});
        }
        JsonObject bounds = radar.getAsJsonObject("bounds");
        double north = bounds.get("N").getAsDouble(), south = bounds.get("S").getAsDouble();
        double west = bounds.get("W").getAsDouble(), east = bounds.get("E").getAsDouble();
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < SIZE; py++) {
            double lat = north - (py + 0.5) / SIZE * (north - south);
            for (int px = 0; px < SIZE; px++) {
                double lon = west + (px + 0.5) / SIZE * (east - west);
                double amount = 0;
                for (double[] cell : cells) {
                    if (LocalServer.distanceKm(lat, lon, cell[0], cell[1]) < cell[2]) {
                        amount += cell[3];
                    }
                }
                image.setRGB(px, py, amount <= 0 ? 0 : amount < 1 ? LIGHT : amount < 3 ? MODERATE : HEAVY);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply(200, out.toByteArray(), "image/png");
        } catch (IOException e) {
            return new Reply(500, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }
}
