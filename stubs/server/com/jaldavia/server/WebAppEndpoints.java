// Stand-in for the web app's pages (webapp.forecast.example), which can't be reached from here.
// GET webapp.forecast.example/wereldweer[/<continent>[/<country>]] answers an HTML page listing the
// data set's places there: each place links to wereldweer/<continent>/<country>/<place>/<geoId>,
// each continent and country to its regenradar page, each place to its outside web site; after
// every third place an ad slot, which the page's script `wpAppBanner` reports to the app
// (`android()`, `getPositionFromTop(div)`, `setHeight(div, dp)`).
package com.jaldavia.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldavia.server.LocalServer.Reply;
import com.jaldavia.server.LocalServer.Request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WebAppEndpoints {

    private static final String WEBAPP = "https://webapp.forecast.example/";

    private final List<JsonObject> places;
    /** Country code to continent key, from the catalogue's continents. */
    private final Map<String, String> continents = new HashMap<>();

    private WebAppEndpoints(LocalServer server) throws IOException {
        places = server.places;
        JsonObject catalog = LocalServer.readObject("catalog.json");
        for (Map.Entry<String, JsonElement> continent : catalog.getAsJsonObject("continents").entrySet()) {
            continent.getValue().getAsJsonArray().forEach(code -> continents.put(code.getAsString(), continent.getKey()));
        }
    }

    static void register(LocalServer server) throws IOException {
        server.endpoint("webapp.forecast.example/wereldweer", new WebAppEndpoints(server)::world);
    }

    private static String slug(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replace(' ', '-');
    }

    /** A country's path segment: its code, which the region centres (kvs/country_key_) also know. */
    private static String country(String countryCode) {
        return countryCode.toLowerCase(Locale.ROOT);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String link(String href, String text) {
        return "<a href=\"" + escape(href) + "\">" + escape(text) + "</a>";
    }

    /** GET wereldweer[/<continent>[/<country>]]: the places there with their links and ad slots. */
    private Reply world(Request request, String[] segments) {
        StringBuilder list = new StringBuilder();
        List<Map<String, String>> banners = new ArrayList<>();
        int count = 0;
        for (JsonObject place : places) {
            String code = place.get("CountryCode").getAsString();
            String continent = continents.getOrDefault(code, "wereld");
            if ((segments.length > 0 && !segments[0].equals(continent))
                    || (segments.length > 1 && !segments[1].equals(country(code)))) {
                continue;
            }
            String name = place.get("Naam").getAsString();
            list.append("<li>")
                    .append(link(WEBAPP + "wereldweer/" + continent + "/" + country(code) + "/" + slug(name) + "/" + place.get("GeoId").getAsString(), name))
                    .append(" · ").append(link(WEBAPP + "regenradar/" + continent + "/" + country(code), "regenradar " + country(code)))
                    .append(" · ").append(link(WEBAPP + "regenradar/" + continent, "regenradar " + continent))
                    .append(" · ").append(link("https://www.forecast.example/" + code.toLowerCase(Locale.ROOT) + "/" + slug(name), "website"))
                    .append("</li>\n");
            if (++count % 3 == 0) {
                String div = "slot-" + banners.size();
                list.append("<li><div id=\"").append(div).append("\"></div></li>\n");
                Map<String, String> banner = new HashMap<>();
                banner.put("bannerId", "/webapp/wereldweer/native" + banners.size());
                banner.put("divId", div);
                banners.add(banner);
            }
        }
        if (count == 0) {
            return new Reply(404, "<html><body>Niet gevonden</body></html>".getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
        String title = "Wereldweer" + (segments.length > 0 ? " " + escape(segments[segments.length - 1]) : "");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n"
                + "<script>\nvar wpAppBanner = {\n"
                + "  android: function () { return {banners: " + new Gson().toJson(banners) + "}; },\n"
                + "  getPositionFromTop: function (div) { return document.getElementById(div).getBoundingClientRect().top + window.scrollY; },\n"
                + "  setHeight: function (div, dp) { document.getElementById(div).style.height = dp + 'px'; }\n"
                + "};\n</script></head>\n<body><h1>" + title + "</h1>\n<ul>\n" + list + "</ul>\n"
                + link(WEBAPP + "regenradar", "regenradar") + "\n</body></html>\n";
        return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
