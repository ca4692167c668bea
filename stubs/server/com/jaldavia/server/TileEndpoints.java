// Stand-in for the app's map tile servers (api.tiles.example, the base map, and
// dynmaps.weather.example, the animated rain frames, also served as the lightning map's radar tiles
// at tiles.example/splash), part of the local server. Each tile is a
// 256 px PNG drawn from the data set: the base map shows the places of places.json as dots, a rain
// frame shows the moving rain cells of radar.json at the frame's time.
package com.jaldavia.server;

import com.google.gson.JsonObject;
import com.jaldavia.server.LocalServer.Reply;
import com.jaldavia.server.LocalServer.Request;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

final class TileEndpoints {

    private static final int SIZE = 256;
    private static final int LAND = 0xFFDCE3D6;
    private static final int PLACE = 0xFF37474F;
    /** Rain colours by amount: light (under 1 mm/h), moderate (under 3), heavy. */
    private static final int LIGHT = 0xA081D4FA;
    private static final int MODERATE = 0xC01E88E5;
    private static final int HEAVY = 0xD00D47A1;

    private final List<JsonObject> places;
    private final JsonObject radar;

    private TileEndpoints(LocalServer server) throws IOException {
        places = server.places;
        radar = LocalServer.readObject("radar.json");
    }

    static void register(LocalServer server) throws IOException {
        TileEndpoints tiles = new TileEndpoints(server);
        server.endpoint("api.tiles.example/v1/maps", tiles::baseTile);
        server.endpoint("dynmaps.weather.example/tiles", tiles::rainTile);
        // the radar tiles of the splash answers' endpoint (tiles.example/splash/<frame>/<z>/<x>/<y>.png)
        server.endpoint("tiles.example/splash", (request, segments) -> tiles.rainTile(request,
                Stream.concat(Stream.of("splash"), Arrays.stream(segments)).toArray(String[]::new)));
    }

    /** z/x/y.png at the end of the path, as numbers; null when the path doesn't end so. */
    private static int[] tile(String[] segments) {
        if (segments.length < 3 || !segments[segments.length - 1].endsWith(".png")) {
            return null;
        }
        try {
            int z = Integer.parseInt(segments[segments.length - 3]);
            int x = Integer.parseInt(segments[segments.length - 2]);
            int y = Integer.parseInt(segments[segments.length - 1].replace(".png", ""));
            return z < 0 || z > 20 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z ? null : new int[]{z, x, y};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double longitude(int z, double px) {
        return px / (SIZE * (double) (1 << z)) * 360 - 180;
    }

    private static double latitude(int z, double py) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / (SIZE * (double) (1 << z))))));
    }

    /** The colour of a rain amount in mm/h: none transparent, light (under 1), moderate (under 3), heavy. */
    static int rainColour(double amount) {
        return amount <= 0 ? 0 : amount < 1 ? LIGHT : amount < 3 ? MODERATE : HEAVY;
    }

    /** GET v1/maps/<name>/<variant>/<z>/<x>/<y>.png: land with a dot at each place. */
    private Reply baseTile(Request request, String[] segments) {
        int[] t = segments.length == 5 ? tile(segments) : null;
        if (t == null) {
            return new Reply(404, "{\"error\":\"no such tile\"}");
        }
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int py = 0; py < SIZE; py++) {
            for (int px = 0; px < SIZE; px++) {
                image.setRGB(px, py, LAND);
            }
        }
        double scale = SIZE * (double) (1 << t[0]);
        for (JsonObject place : places) {
            double lon = place.get("Lon").getAsDouble();
            double lat = Math.toRadians(place.get("Lat").getAsDouble());
            int px = (int) ((lon + 180) / 360 * scale) - t[1] * SIZE;
            int py = (int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * scale) - t[2] * SIZE;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    if (px + dx >= 0 && px + dx < SIZE && py + dy >= 0 && py + dy < SIZE) {
                        image.setRGB(px + dx, py + dy, PLACE);
                    }
                }
            }
        }
        return LocalServer.png(image);
    }

    /**
     * GET tiles/<map>/<frame>/<z>/<x>/<y>.png, the frame named with its UTC time at the end
     * (yyyyMMddHHmm): the rain cells where they are at that time, transparent elsewhere.
     */
    private Reply rainTile(Request request, String[] segments) {
        int[] t = segments.length == 5 ? tile(segments) : null;
        String frame = segments.length == 5 ? segments[1] : "";
        if (t == null || !frame.matches(".*\\d{12}")) {
            return new Reply(404, "{\"error\":\"no such frame tile\"}");
        }
        double minutes = LocalServer.minutesUntil(frame);
        // The cells where they are at that time (moving as ApiEndpoints moves them), those that
        // reach the tile: {lat, lon, radius, mm/h}.
        double north = latitude(t[0], t[2] * SIZE);
        double south = latitude(t[0], (t[2] + 1) * SIZE);
        double west = longitude(t[0], t[1] * SIZE);
        double east = longitude(t[0], (t[1] + 1) * SIZE);
        double halfDiagonal = LocalServer.distanceKm(north, west, south, east) / 2;
        List<double[]> cells = LocalServer.cellsAt(radar, minutes);
        cells.removeIf(cell -> LocalServer.distanceKm((north + south) / 2, (west + east) / 2, cell[0], cell[1]) >= cell[2] + halfDiagonal);
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < SIZE && !cells.isEmpty(); py++) {
            double lat = latitude(t[0], t[2] * SIZE + py + 0.5);
            for (int px = 0; px < SIZE; px++) {
                double lon = longitude(t[0], t[1] * SIZE + px + 0.5);
                double amount = 0;
                for (double[] cell : cells) {
                    if (LocalServer.distanceKm(lat, lon, cell[0], cell[1]) < cell[2]) {
                        amount += cell[3];
                    }
                }
                image.setRGB(px, py, rainColour(amount));
            }
        }
        return LocalServer.png(image);
    }
}
