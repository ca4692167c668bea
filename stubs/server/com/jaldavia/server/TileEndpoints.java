// Stand-in for the map tile host (tiles.weatherservice.example), part of the local server: 256-px
// PNG tiles by z/x/y, drawn from the tile's coordinates (base layer: a colour that follows the
// latitude and longitude of each pixel, with the tile's edge in grey) and from the places of the
// data set (overlay: a dark dot at each place, the rest transparent).
package com.jaldavia.server;

import com.google.gson.JsonObject;
import com.jaldavia.server.LocalServer.Reply;
import com.jaldavia.server.LocalServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class TileEndpoints {
    private static final int SIZE = 256;

    private final List<JsonObject> places;

    private TileEndpoints(LocalServer server) {
        places = server.places;
    }

    static void register(LocalServer server) {
        TileEndpoints tiles = new TileEndpoints(server);
        server.endpoint("tiles.weatherservice.example/styles", tiles::style);
    }

    /** Pixel colour (ARGB) at a pixel of the tile. */
    private interface Pixels {
        int at(int px, int py);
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
        int n = 1 << Math.min(z, 30);
        if (z < 0 || z > 22 || x < 0 || y < 0 || x >= n || y >= n) {
            return LocalServer.badRequest("no such tile");
        }
        switch (segments[0]) {
            case "base-layer":
                return png((px, py) -> {
                    if (px == 0 || py == 0) {
                        return 0xFF9E9E9E;
                    }
                    double lat = latitude(y + py / (double) SIZE, n);
                    double lon = longitude(x + px / (double) SIZE, n);
                    int red = 150 + (int) ((lat + 90) / 180 * 100);
                    int green = 190 + (int) ((lon + 180) / 360 * 60);
                    return 0xFF000000 | red << 16 | green << 8 | 160;
                });
            case "b2c-overlay":
                return png((px, py) -> {
                    for (JsonObject place : places) {
                        double placeX = (place.get("Lon").getAsDouble() + 180) / 360 * n - x;
                        double placeY = tileY(place.get("Lat").getAsDouble(), n) - y;
                        if (Math.hypot(placeX * SIZE - px, placeY * SIZE - py) <= 3) {
                            return 0xFF212121;
                        }
                    }
                    return 0;
                });
            default:
                return new Reply(404, "{\"error\":\"no such style\"}");
        }
    }

    private static double longitude(double tileX, int n) {
        return tileX / n * 360 - 180;
    }

    private static double latitude(double tileY, int n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * tileY / n))));
    }

    private static double tileY(double latitude, int n) {
        double rad = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n;
    }

    /** An RGBA PNG of SIZE x SIZE pixels. */
    private static Reply png(Pixels pixels) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
                for (int py = 0; py < SIZE; py++) {
                    deflater.write(0);
                    for (int px = 0; px < SIZE; px++) {
                        int argb = pixels.at(px, py);
                        deflater.write(new byte[]{(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >>> 24)});
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(SIZE);
            ihdr.writeInt(SIZE);
            ihdr.write(new byte[]{8, 6, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return new Reply(200, png.toByteArray(), "image/png");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
