// Stand-in for the HD radar pictures of the app's rain radar (dynmaps.weather.example/hd), which the
// lightning map lays over the HD box; part of the local server. Each picture is a PNG of the box of
// radar.json (`bounds`, north up, degrees spread evenly) showing the moving rain cells of
// radar.json where they are at the frame's time, transparent elsewhere.
package com.jaldavia.server;

import com.google.gson.JsonObject;
import com.jaldavia.server.LocalServer.Reply;
import com.jaldavia.server.LocalServer.Request;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

final class FlashEndpoints {

    private static final int SIZE = 512;

    private final JsonObject radar;

    private FlashEndpoints() throws IOException {
        radar = LocalServer.readObject("radar.json");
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
        // the cells where they are at that time: {lat, lon, radius, mm/h}
        List<double[]> cells = LocalServer.cellsAt(radar, LocalServer.minutesUntil(frame.substring(0, frame.length() - 4)));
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
                image.setRGB(px, py, TileEndpoints.rainColour(amount));
            }
        }
        return LocalServer.png(image);
    }
}
