// Stand-in for the map tile host of the map tabs (tiles.weatherservice.example), part of the local
// server: 256-px PNG tiles by z/x/y, drawn from the tile's coordinates (base layer: a colour that
// follows the latitude and longitude of each pixel, with the tile's edge in grey) and from the
// places of the data set (overlay: a dark dot at each place, the rest transparent).
package com.jaldavia.server;

import com.google.gson.JsonObject;
import com.jaldavia.server.LocalServer.Reply;
import com.jaldavia.server.LocalServer.Request;

import java.awt.image.BufferedImage;
import java.util.List;

final class MapTileEndpoints {
    private static final int SIZE = 256;
    private static final int EDGE = 0xFF9E9E9E;
    private static final int PLACE = 0xFF212121;

    private final List<JsonObject> places;

    private MapTileEndpoints(LocalServer server) {
        places = server.places;
    }

    static void register(LocalServer server) {
        MapTileEndpoints tiles = new MapTileEndpoints(server);
        server.endpoint("tiles.weatherservice.example/styles", tiles::style);
    }

    /** GET tiles.weatherservice.example/styles/{base-layer|b2c-overlay}/{z}/{x}/{y}.png */
    private Reply style(Request request, String[] segments) {
        int z, x, y;
        try {
            z = Integer.parseInt(segments[1]);
            x = Integer.parseInt(segments[2]);
            y = Integer.parseInt(segments[3].replaceFirst("\\.png$", ""));
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return LocalServer.badRequest("path is /styles/{style}/{z}/{x}/{y}.png");
        }
        if (z < 0 || z > 22 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) {
            return LocalServer.badRequest("no such tile");
        }
        int n = 1 << z;
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        switch (segments[0]) {
            case "base-layer":
                for (int py = 0; py < SIZE; py++) {
                    double lat = latitude(y + py / (double) SIZE, n);
                    for (int px = 0; px < SIZE; px++) {
                        double lon = (x + px / (double) SIZE) / n * 360 - 180;
                        int red = 150 + (int) ((lat + 90) / 180 * 100);
                        int green = 190 + (int) ((lon + 180) / 360 * 60);
                        image.setRGB(px, py, px == 0 || py == 0 ? EDGE : 0xFF000000 | red << 16 | green << 8 | 160);
                    }
                }
                break;
            case "b2c-overlay":
                for (JsonObject place : places) {
                    double lat = Math.toRadians(place.get("Lat").getAsDouble());
                    int cx = (int) Math.round(((place.get("Lon").getAsDouble() + 180) / 360 * n - x) * SIZE);
                    int cy = (int) Math.round(((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n - y) * SIZE);
                    for (int py = Math.max(0, cy - 3); py <= Math.min(SIZE - 1, cy + 3); py++) {
                        for (int px = Math.max(0, cx - 3); px <= Math.min(SIZE - 1, cx + 3); px++) {
                            if (Math.hypot(px - cx, py - cy) <= 3) {
                                image.setRGB(px, py, PLACE);
                            }
                        }
                    }
                }
                break;
            default:
                return new Reply(404, "{\"error\":\"no such style\"}");
        }
        return LocalServer.png(image);
    }

    private static double latitude(double tileY, int n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * tileY / n))));
    }
}
