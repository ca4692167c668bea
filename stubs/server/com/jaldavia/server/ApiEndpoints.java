// Stand-in for the app's data API (api.forecast.example, api.weather.example, dev.api.weather.example,
// data.example, app.forecast.example, portal.example, alerts.forecast.example and the geo-IP service),
// part of the local server: place search, weather for a place, rain radar, satellite and map frames,
// lightning, observation channels, ensembles, news, ad targeting, region centres, geo-IP and push
// registration. Each reply is computed from the request and the data set in stubs/server/data/
// (places, forecasts of a few stations, lightning strikes, moving rain cells, a small catalogue).
package com.jaldavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.jaldavia.server.LocalServer.Reply;
import com.jaldavia.server.LocalServer.Request;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class ApiEndpoints {

    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** How far the lightning feed lags behind the time of an answer. */
    private static final long FEED_DELAY_MS = 120_000;
    private static final DateTimeFormatter LAYER = DateTimeFormatter.ofPattern("yyyyMMddHHmm").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private static final String[] DAYPARTS = {"night", "morning", "afternoon", "evening"};
    private static final double SYNODIC_MONTH = 29.530588853;
    private static final Instant NEW_MOON = Instant.parse("2000-01-06T18:14:00Z");

    private final List<JsonObject> places;
    private final List<JsonObject> forecasts;
    private final List<JsonObject> flashes;
    private final JsonObject radar;
    private final JsonObject catalog;

    private ApiEndpoints(LocalServer server) throws IOException {
        places = server.places;
        forecasts = LocalServer.read("forecasts.json");
        flashes = LocalServer.read("flashes.json");
        radar = LocalServer.readObject("radar.json");
        catalog = LocalServer.readObject("catalog.json");
    }

    static void register(LocalServer server) throws IOException {
        ApiEndpoints api = new ApiEndpoints(server);
        server.endpoint("api.forecast.example/v2/geo/search", api::searchPlaces);
        server.endpoint("api.forecast.example/v2/meteo/complete", api::locationData);
        server.endpoint("api.forecast.example/v2/splash", api::splash);
        server.endpoint("api.forecast.example/v2/maps/obs", api::channels);
        server.endpoint("api.forecast.example/v2/maps/ensembles/map", api::ensembles);
        server.endpoint("api.forecast.example/v2/news/forecast", api::news);
        server.endpoint("api.forecast.example/v2/ghana/forecast", api::ghanaForecast);
        server.endpoint("api.weather.example/v2/splash", api::satellite);
        server.endpoint("api.weather.example/v2/snow/widget", api::snow);
        server.endpoint("dev.api.weather.example/v2/ghana/flood", api::floodDepth);
        server.endpoint("data.example/v1/flash/live", api::flashes);
        server.endpoint("data.example/v1/maps", api::map);
        server.endpoint("data.example/v2/ads/geotargetting", api::geotargeting);
        server.endpoint("data.example/v2/kvs", api::centre);
        server.endpoint("freegeoip.net/json", api::geoIp);
        server.endpoint("app.forecast.example/subscriber", api::pushRegistration);
        server.endpoint("portal.example/subscriber", api::subscriptions);
        server.endpoint("alerts.forecast.example/api/user", api::newUser);
    }

    // ---- places -------------------------------------------------------------------------------

    private JsonObject place(String geoId) {
        return places.stream().filter(p -> p.get("GeoId").getAsString().equals(geoId)).findFirst().orElse(null);
    }

    private List<JsonObject> placesWhere(Predicate<JsonObject> test) {
        return places.stream().filter(test).collect(Collectors.toList());
    }

    private static String country(String countryCode, String language) {
        return new Locale("", countryCode).getDisplayCountry(new Locale(language == null || language.isEmpty() ? "nl" : language));
    }

    /** Lower case without accents, so "Den Haag" is found by "den haag" and "België" by "belgie". */
    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static String url(JsonObject place) {
        return "https://www.forecast.example/" + place.get("CountryCode").getAsString().toLowerCase(Locale.ROOT)
                + "/" + fold(place.get("Naam").getAsString()).replace(' ', '-');
    }

    /** GET geo/search?name=&newgeo=true (places whose name holds the text) or ?gid= (one place). */
    private Reply searchPlaces(Request request, String[] segments) {
        String gid = request.query.get("gid");
        if (gid != null) {
            JsonObject place = place(gid);
            if (place == null) {
                return LocalServer.notFound("no place " + gid);
            }
            JsonObject country = new JsonObject();
            country.addProperty("identifier", place.get("CountryCode").getAsString());
            JsonObject location = new JsonObject();
            location.addProperty("displayName", place.get("Naam").getAsString());
            location.addProperty("geoId", gid);
            location.add("lat", place.get("Lat"));
            location.add("lon", place.get("Lon"));
            location.add("warningId", place.get("WarningId"));
            JsonObject result = new JsonObject();
            result.add("country", country);
            result.add("location", location);
            return LocalServer.ok(result);
        }
        String name = request.query.get("name");
        if (name == null || name.isBlank()) {
            return LocalServer.badRequest("name or gid is required");
        }
        String text = fold(name.trim());
        List<JsonObject> found = placesWhere(p -> fold(p.get("Naam").getAsString()).contains(text));
        found.sort(Comparator.comparing((JsonObject p) -> !fold(p.get("Naam").getAsString()).startsWith(text))
                .thenComparing(p -> p.get("Naam").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            JsonObject item = new JsonObject();
            item.addProperty("displayName", p.get("Naam").getAsString());
            item.addProperty("countryCode", p.get("CountryCode").getAsString());
            item.addProperty("countryName", country(p.get("CountryCode").getAsString(), "nl"));
            item.addProperty("geoId", p.get("GeoId").getAsInt());
            item.addProperty("canonical_GeoId", p.get("GeoId").getAsInt());
            item.add("lat", p.get("Lat"));
            item.add("lon", p.get("Lon"));
            item.add("regionIdentifier", p.get("WarningId"));
            item.add("warningIdentifier", p.get("WarningId"));
            item.addProperty("searchTerm", name);
            item.addProperty("url", url(p));
            item.addProperty("orderId", list.size());
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("places", list);
        result.add("skiPlaces", new JsonArray());
        return LocalServer.ok(result);
    }

    /** GET kvs/continent_key_<name> or kvs/country_key_<name>: the centre of the data set's places there. */
    private Reply centre(Request request, String[] segments) {
        if (segments.length != 1) {
            return LocalServer.notFound("no such key");
        }
        String key = segments[0];
        List<String> codes = new ArrayList<>();
        String name;
        if (key.startsWith("continent_key_")) {
            name = key.substring("continent_key_".length());
            JsonElement members = catalog.getAsJsonObject("continents").get(fold(name));
            if (members != null) {
                members.getAsJsonArray().forEach(code -> codes.add(code.getAsString()));
            }
            name = name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
        } else if (key.startsWith("country_key_")) {
            String wanted = fold(key.substring("country_key_".length()));
            places.stream().map(p -> p.get("CountryCode").getAsString()).distinct()
                    .filter(cc -> wanted.equals(fold(cc)) || wanted.equals(fold(country(cc, "nl")))
                            || wanted.equals(fold(country(cc, "en"))))
                    .forEach(codes::add);
            name = codes.isEmpty() ? wanted : country(codes.get(0), "nl");
        } else {
            return LocalServer.notFound("no such key");
        }
        List<JsonObject> inside = placesWhere(p -> codes.contains(p.get("CountryCode").getAsString()));
        if (inside.isEmpty()) {
            return LocalServer.notFound("nothing known for " + key);
        }
        double lat = inside.stream().mapToDouble(p -> p.get("Lat").getAsDouble()).average().orElseThrow();
        double lon = inside.stream().mapToDouble(p -> p.get("Lon").getAsDouble()).average().orElseThrow();
        double latSpan = inside.stream().mapToDouble(p -> Math.abs(p.get("Lat").getAsDouble() - lat)).max().orElseThrow() * 2;
        double lonSpan = inside.stream().mapToDouble(p -> Math.abs(p.get("Lon").getAsDouble() - lon)).max().orElseThrow() * 2
                * Math.cos(Math.toRadians(lat));
        JsonObject result = new JsonObject();
        result.addProperty("Name", name);
        result.addProperty("Latitude", lat);
        result.addProperty("Longitude", lon);
        // One zoom step halves the span shown; a 1 degree span fits at about zoom 8.
        result.addProperty("ZoomLevel", Math.max(2, Math.min(10, Math.round(8 - Math.log(Math.max(1, Math.max(latSpan, lonSpan))) / Math.log(2)))));
        return LocalServer.ok(result);
    }

    /** GET freegeoip.net/json: the place whose address block holds the caller's address. */
    private Reply geoIp(Request request, String[] segments) {
        try {
            byte[] client = InetAddress.getByName(request.client).getAddress();
            for (JsonElement element : catalog.getAsJsonArray("geoip")) {
                JsonObject block = element.getAsJsonObject();
                byte[] network = InetAddress.getByName(block.get("network").getAsString()).getAddress();
                int prefix = block.get("prefix").getAsInt();
                boolean inside = network.length == client.length;
                for (int bit = 0; inside && bit < prefix; bit++) {
                    int mask = 0x80 >> (bit % 8);
                    inside = (network[bit / 8] & mask) == (client[bit / 8] & mask);
                }
                JsonObject place = inside ? place(block.get("GeoId").getAsString()) : null;
                if (place != null) {
                    // Only latitude, longitude and country_code are written here, while a reply of
                    // the public freegeoip.net service also carries other fields, such as ip,
                    // country_name, city and time_zone.
                    JsonObject result = new JsonObject();
                    result.add("latitude", place.get("Lat"));
                    result.add("longitude", place.get("Lon"));
                    result.add("country_code", place.get("CountryCode"));
                    return LocalServer.ok(result);
                }
            }
            return LocalServer.notFound("no location for " + request.client);
        } catch (UnknownHostException e) {
            return LocalServer.badRequest("unknown address");
        }
    }

    // ---- forecasts ----------------------------------------------------------------------------

    private JsonObject station(JsonObject place) {
        double lat = place.get("Lat").getAsDouble();
        double lon = place.get("Lon").getAsDouble();
        return forecasts.stream().min(Comparator.comparingDouble(s -> LocalServer.distanceKm(lat, lon,
                s.get("Lat").getAsDouble(), s.get("Lon").getAsDouble()))).orElseThrow();
    }

    /** The station's dayparts from the current one on, each dated (night 0-6 h, morning 6-12 h, ...). */
    private static JsonArray dayparts(JsonObject station, LocalDateTime now) {
        JsonArray parts = station.getAsJsonArray("Daypart");
        int current = now.getHour() / 6;
        JsonArray result = new JsonArray();
        for (int i = 0; i < parts.size(); i++) {
            int index = (current + i) % parts.size();
            JsonObject part = parts.get(index).getAsJsonObject().deepCopy();
            LocalDate day = now.toLocalDate().plusDays((current + i) / parts.size());
            part.addProperty("ValidDay", day.toString());
            part.addProperty("ValidDt", LOCAL.format(day.atTime(index * 6, 0)));
            result.add(part);
        }
        return result;
    }

    /** GET meteo/complete/<geoId>?lang=: the place, its nearest station's weather, rain, lightning, sun and moon. */
    private Reply locationData(Request request, String[] segments) {
        JsonObject place = segments.length == 1 ? place(segments[0]) : null;
        if (place == null) {
            return LocalServer.notFound("no such place");
        }
        String lang = request.query.get("lang");
        LocalDateTime now = LocalDateTime.now();
        JsonObject station = station(place);
        String cc = place.get("CountryCode").getAsString();

        JsonObject geo = new JsonObject();
        geo.add("GeoId", place.get("GeoId"));
        geo.add("LocationName", place.get("Naam"));
        geo.addProperty("Url", url(place));
        geo.addProperty("Country", country(cc, lang));
        geo.addProperty("CountryCode", cc);
        geo.add("Latitude", place.get("Lat"));
        geo.add("Longitude", place.get("Lon"));
        JsonObject names = new JsonObject();
        for (String language : new String[]{"nl", "en", "de", "fr"}) {
            names.addProperty(language, country(cc, language));
        }
        geo.add("CountriesNormalized", names);

        JsonObject obs = station.getAsJsonObject("Obs").deepCopy();
        obs.addProperty("ValidDt", LOCAL.format(now.truncatedTo(ChronoUnit.HOURS).plusMinutes(now.getMinute() / 10 * 10)));
        JsonArray fullday = new JsonArray();
        JsonArray days = station.getAsJsonArray("Fullday");
        for (int i = 0; i < days.size(); i++) {
            JsonObject day = days.get(i).getAsJsonObject().deepCopy();
            day.addProperty("ValidDay", now.toLocalDate().plusDays(i).toString());
            fullday.add(day);
        }
        JsonArray hourly = new JsonArray();
        JsonArray hours = station.getAsJsonArray("Hourly");
        for (int i = 0; i < hours.size(); i++) {
            JsonObject hour = hours.get(i).getAsJsonObject().deepCopy();
            hour.addProperty("ValidDt", LOCAL.format(now.truncatedTo(ChronoUnit.HOURS).plusHours(i)));
            hourly.add(hour);
        }
        JsonArray dayparts = dayparts(station, now);

        JsonArray warnings = new JsonArray();
        for (JsonElement element : dayparts) {
            JsonObject part = element.getAsJsonObject();
            int force = part.get("FFFF").getAsInt();
            if (force >= 6) {
                JsonObject warning = new JsonObject();
                warning.addProperty("Title", "Strong wind (" + force + " Bft) in the " + part.get("DayPart").getAsString());
                warning.addProperty("MobileTitle", "Strong wind");
                warning.addProperty("Color", force >= 8 ? "orange" : "yellow");
                warnings.add(warning);
            }
        }
        JsonObject meteoWarning = new JsonObject();
        meteoWarning.add("Elements", warnings);

        JsonObject data = new JsonObject();
        data.add("Geo", geo);
        data.add("Splash", rainWarning(place));
        data.add("Flash", lightningWarning(place));
        data.add("Fullday", fullday);
        data.add("Daypart", dayparts);
        data.add("Hourly", hourly);
        data.add("Obs", obs);
        data.add("Astro", astro(place.get("Lat").getAsDouble(), place.get("Lon").getAsDouble()));
        data.add("MeteoWarning", meteoWarning);
        return LocalServer.ok(data);
    }

    /** Sunrise and sunset (NOAA's approximation), day length and the coming moon phases, in this machine's zone. */
    static JsonObject astro(double lat, double lon) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        ZonedDateTime[] sun = sunTimes(lat, lon, today, zone);
        ZonedDateTime[] yesterday = sunTimes(lat, lon, today.minusDays(1), zone);
        long length = Duration.between(sun[0], sun[1]).toMinutes();
        long lengthBefore = Duration.between(yesterday[0], yesterday[1]).toMinutes();
        DateTimeFormatter plain = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        JsonObject astro = new JsonObject();
        astro.addProperty("Datum", today.toString());
        astro.addProperty("DayLength", String.format(Locale.ROOT, "%02d:%02d:00", length / 60, length % 60));
        astro.addProperty("DayLengthDiff", length - lengthBefore);
        astro.addProperty("SunRise", plain.format(sun[0]));
        astro.addProperty("SunSet", plain.format(sun[1]));
        astro.addProperty("SunRise_ISO", LOCAL.format(sun[0]));
        astro.addProperty("SunSet_ISO", LOCAL.format(sun[1]));
        astro.addProperty("CurrentTime", LOCAL.format(LocalDateTime.now(zone)));
        Instant now = Instant.now();
        double age = (Duration.between(NEW_MOON, now).toMinutes() / 1440.0) % SYNODIC_MONTH;
        JsonObject phases = new JsonObject();
        String[] keys = {"NM", "EK", "VM", "LK"};
        for (int i = 0; i < keys.length; i++) {
            double daysAhead = ((i * SYNODIC_MONTH / 4 - age) % SYNODIC_MONTH + SYNODIC_MONTH) % SYNODIC_MONTH;
            phases.addProperty(keys[i], DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
                    .format(now.plus(Math.round(daysAhead * 1440), ChronoUnit.MINUTES).atZone(zone)));
        }
        astro.add("MoonPhase", phases);
        return astro;
    }

    private static ZonedDateTime[] sunTimes(double lat, double lon, LocalDate date, ZoneId zone) {
        double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
        double equation = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double declination = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double latitude = Math.toRadians(lat);
        double cos = Math.cos(Math.toRadians(90.833)) / (Math.cos(latitude) * Math.cos(declination))
                - Math.tan(latitude) * Math.tan(declination);
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
        ZonedDateTime midnight = date.atStartOfDay(ZoneOffset.UTC);
        return new ZonedDateTime[]{
                midnight.plusSeconds(Math.round(60 * (720 - 4 * (lon + hourAngle) - equation))).withZoneSameInstant(zone),
                midnight.plusSeconds(Math.round(60 * (720 - 4 * (lon - hourAngle) - equation))).withZoneSameInstant(zone)};
    }

    /** GET snow/widget/<geoId>?lang=: the days of the nearest station's forecast, with snow where it freezes and falls. */
    private Reply snow(Request request, String[] segments) {
        JsonObject place = segments.length == 1 ? place(segments[0]) : null;
        if (place == null) {
            return LocalServer.notFound("no such place");
        }
        JsonArray days = new JsonArray();
        JsonArray fullday = station(place).getAsJsonArray("Fullday");
        for (int i = 0; i < fullday.size(); i++) {
            JsonObject forecast = fullday.get(i).getAsJsonObject();
            JsonObject day = new JsonObject();
            day.addProperty("ValidDay", LocalDate.now().plusDays(i).toString());
            day.add("TXTX", forecast.get("TXTX"));
            day.add("RRRR", forecast.get("RRRR"));
            day.addProperty("Snow", forecast.get("TXTX").getAsDouble() <= 1 && forecast.get("RRRR").getAsDouble() > 0);
            days.add(day);
        }
        JsonObject result = new JsonObject();
        result.add("GeoId", place.get("GeoId"));
        result.add("LocationName", place.get("Naam"));
        result.addProperty("Language", request.query.getOrDefault("lang", "nl"));
        result.add("Days", days);
        return LocalServer.ok(result);
    }

    /** GET ghana/forecast: rain per daypart at the stations in Ghana. */
    private Reply ghanaForecast(Request request, String[] segments) {
        JsonArray result = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        forecasts.stream().filter(s -> "GH".equals(s.get("CountryCode").getAsString())).forEach(station -> {
            for (JsonElement element : dayparts(station, now)) {
                JsonObject item = new JsonObject();
                item.add("RRRR", element.getAsJsonObject().get("RRRR"));
                item.add("DayPart", element.getAsJsonObject().get("DayPart"));
                result.add(item);
            }
        });
        return LocalServer.ok(result);
    }

    /** GET news/forecast: a forecast text from the first Dutch station's coming dayparts. */
    private Reply news(Request request, String[] segments) {
        JsonObject station = forecasts.stream().filter(s -> "NL".equals(s.get("CountryCode").getAsString())).findFirst().orElseThrow();
        StringBuilder text = new StringBuilder();
        for (JsonElement element : dayparts(station, LocalDateTime.now())) {
            JsonObject part = element.getAsJsonObject();
            text.append(String.format(Locale.ROOT, "%s: %s °C, %.1f mm, wind %d Bft. ", part.get("DayPart").getAsString(),
                    part.get("TTTT").getAsString(), part.get("RRRR").getAsDouble(), part.get("FFFF").getAsInt()));
        }
        JsonObject forecast = new JsonObject();
        forecast.addProperty("Title", "Weather for " + LocalDate.now());
        forecast.addProperty("Text", text.toString().trim());
        JsonObject result = new JsonObject();
        result.add("Forecast", forecast);
        result.add("Meteorologist", catalog.getAsJsonObject("news"));
        return LocalServer.ok(result);
    }

    /** GET maps/obs/<country>[?type=extreme]: an observation map per element, or where each is highest. */
    private Reply channels(Request request, String[] segments) {
        String cc = segments.length == 1 ? segments[0].toUpperCase(Locale.ROOT) : "";
        List<JsonObject> stations = forecasts.stream().filter(s -> cc.equals(s.get("CountryCode").getAsString())).collect(Collectors.toList());
        if (stations.isEmpty()) {
            return LocalServer.notFound("no observations for " + cc);
        }
        boolean extreme = "extreme".equals(request.query.get("type"));
        String base = "https://data.example/v1/maps/obs/" + cc.toLowerCase(Locale.ROOT) + (extreme ? "/extreme/" : "/");
        String[][] elements = {{"temperature", "TTTT", "°C"}, {"wind", "FFFF", "Bft"}, {"precipitation", "RRRR", "mm"}};
        JsonArray items = new JsonArray();
        for (String[] element : elements) {
            JsonObject item = new JsonObject();
            String title = element[0].substring(0, 1).toUpperCase(Locale.ROOT) + element[0].substring(1);
            if (extreme) {
                JsonObject top = stations.stream().max(Comparator.comparingDouble(s -> s.getAsJsonObject("Obs").get(element[1]).getAsDouble())).orElseThrow();
                JsonObject place = place(top.get("GeoId").getAsString());
                title += ": highest " + top.getAsJsonObject("Obs").get(element[1]).getAsString() + " " + element[2]
                        + " at " + (place == null ? top.get("GeoId").getAsString() : place.get("Naam").getAsString());
            }
            item.addProperty("title", title);
            item.addProperty("url", base + element[0] + ".png");
            item.addProperty("subtype", element[0]);
            items.add(item);
        }
        JsonObject map = new JsonObject();
        map.add(extreme ? "extremen" : "actueel", items);
        JsonObject result = new JsonObject();
        result.add("map", map);
        result.addProperty("update", System.currentTimeMillis());
        return LocalServer.ok(result);
    }

    /** GET maps/ensembles/map: each model of the catalogue with its element charts for the places of each country. */
    private Reply ensembles(Request request, String[] segments) {
        Map<String, JsonArray> byCountry = new LinkedHashMap<>();
        for (JsonObject p : places) {
            JsonObject location = new JsonObject();
            location.add("code", p.get("GeoId"));
            location.add("name", p.get("Naam"));
            byCountry.computeIfAbsent(p.get("CountryCode").getAsString(), cc -> new JsonArray()).add(location);
        }
        JsonArray regions = new JsonArray();
        byCountry.forEach((cc, locations) -> {
            JsonObject region = new JsonObject();
            region.addProperty("country", country(cc, "nl"));
            region.add("locations", locations);
            regions.add(region);
        });
        JsonArray result = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("ensembles")) {
            JsonObject model = element.getAsJsonObject();
            String key = model.get("modelKey").getAsString();
            JsonObject ensemble = new JsonObject();
            ensemble.add("title", model.get("title"));
            ensemble.addProperty("modelKey", key);
            ensemble.add("model", model.get("model"));
            ensemble.addProperty("icon", "https://data.example/v1/ensembles/" + key + ".png");
            JsonArray charts = new JsonArray();
            for (JsonElement name : model.getAsJsonArray("elements")) {
                JsonObject chart = new JsonObject();
                chart.add("name", name);
                chart.addProperty("link", "https://data.example/v1/ensembles/" + key + "/" + name.getAsString() + "/{code}.png");
                charts.add(chart);
            }
            ensemble.add("elements", charts);
            ensemble.add("regions", regions);
            result.add(ensemble);
        }
        return LocalServer.ok(result);
    }

    /** GET ads/geotargetting?geoid=&lang=: the ad targeting keys of a place. */
    private Reply geotargeting(Request request, String[] segments) {
        String geoId = request.query.get("geoid");
        if (geoId == null) {
            return LocalServer.badRequest("geoid is required");
        }
        JsonObject place = place(geoId);
        if (place == null) {
            return LocalServer.notFound("no place " + geoId);
        }
        JsonObject obs = station(place).getAsJsonObject("Obs");
        JsonObject result = new JsonObject();
        result.addProperty("geoid", geoId);
        result.add("city", place.get("Naam"));
        result.add("country", place.get("CountryCode"));
        result.add("region", place.get("WarningId"));
        result.addProperty("lang", request.query.getOrDefault("lang", ""));
        result.add("temperature", obs.get("TTTT"));
        result.add("weather", obs.get("WXCO"));
        return LocalServer.ok(result);
    }

    // ---- rain radar, satellite and map frames -------------------------------------------------

    /** Rain in mm/h at the point, minutes from now, from the moving rain cells; [1] is the chance in %. */
    private double[] rainAt(double lat, double lon, long minutes) {
        double amount = 0;
        double chance = 0;
        for (double[] cell : LocalServer.cellsAt(radar, minutes)) {
            double distance = LocalServer.distanceKm(lat, lon, cell[0], cell[1]);
            double radius = cell[2];
            if (distance < radius) {
                amount += cell[3];
                chance = Math.max(chance, 50 + 50 * (1 - distance / radius));
            }
        }
        return new double[]{amount, Math.round(chance)};
    }

    /** Frame times from `from` to `to` minutes around now, every `step` minutes, on whole steps. */
    private static List<Instant> frames(long from, long to, long step) {
        Instant now = Instant.now();
        Instant base = Instant.ofEpochSecond(now.getEpochSecond() / (step * 60) * step * 60);
        List<Instant> times = new ArrayList<>();
        for (long minute = from; minute <= to; minute += step) {
            times.add(base.plus(minute, ChronoUnit.MINUTES));
        }
        return times;
    }

    /**
     * GET splash/<geoId>/snowforecast?usehd= (rain at the place from now on) or splash/<geoId>/obs
     * (the last hour).
     */
    private Reply splash(Request request, String[] segments) {
        JsonObject place = segments.length == 2 ? place(segments[0]) : null;
        boolean forecast = segments.length == 2 && "snowforecast".equals(segments[1]);
        if (place == null || !forecast && !"obs".equals(segments[1])) {
            return LocalServer.notFound("no such splash");
        }
        double lat = place.get("Lat").getAsDouble();
        double lon = place.get("Lon").getAsDouble();
        int step = radar.get("stepMinutes").getAsInt();
        List<Instant> times = forecast ? frames(0, radar.get("futureMinutes").getAsLong(), step)
                : frames(-radar.get("pastMinutes").getAsLong(), 0, step);
        JsonArray data = new JsonArray();
        Instant rainStart = null;
        boolean rainNow = false;
        for (Instant time : times) {
            double[] rain = rainAt(lat, lon, Duration.between(Instant.now(), time).toMinutes());
            JsonObject frame = new JsonObject();
            frame.addProperty("dateTime", UTC.format(time));
            frame.addProperty("layerName", "splash_" + LAYER.format(time));
            if (forecast && "1".equals(request.query.get("usehd"))) {
                // the HD radar picture of the frame (FlashEndpoints)
                frame.addProperty("layerNameHD", "https://dynmaps.weather.example/hd/splash_hd_" + LAYER.format(time) + ".png");
            }
            frame.addProperty("precipAmount", rain[0]);
            frame.addProperty("precipChance", rain[1]);
            data.add(frame);
            if (rain[0] > 0 && rainStart == null) {
                rainStart = time;
                rainNow = time.equals(times.get(0));
            }
        }
        JsonObject summary = new JsonObject();
        summary.add("lat", place.get("Lat"));
        summary.add("lon", place.get("Lon"));
        summary.add("locname", place.get("Naam"));
        summary.addProperty("available", true);
        if (rainStart != null) {
            String start = HH_MM.format(rainStart.atZone(ZoneId.systemDefault()));
            summary.addProperty("rainstarttimelt", start);
            summary.addProperty("precipstarttime", start);
        }
        summary.addProperty("text", !forecast ? (rainStart == null ? "dry" : "rained") : rainStart == null ? "dry" : rainNow ? "raining" : "rain_expected");
        summary.addProperty("color", rainStart == null ? "green" : rainNow ? "red" : "orange");
        JsonObject result = new JsonObject();
        result.add("summary", summary);
        result.add("data", data);
        if (forecast) {
            boolean hd = "1".equals(request.query.get("usehd"));
            JsonObject zoom = new JsonObject();
            zoom.add("minZoom", radar.get("minZoom"));
            zoom.add("maxZoom", radar.get(hd ? "hdMaxZoom" : "maxZoom"));
            JsonObject area = new JsonObject();
            area.add("custom", radar.get("areas"));
            area.add("default", zoom);
            JsonObject metadata = new JsonObject();
            metadata.add("endpoint", radar.get("endpoint"));
            metadata.add("customArea", area);
            result.add("metadata", metadata);
        }
        return LocalServer.ok(result);
    }

    /** A warning of rain at the place within the forecast frames. */
    private JsonObject rainWarning(JsonObject place) {
        JsonObject warning = new JsonObject();
        for (Instant time : frames(0, radar.get("futureMinutes").getAsLong(), radar.get("stepMinutes").getAsLong())) {
            double amount = rainAt(place.get("Lat").getAsDouble(), place.get("Lon").getAsDouble(),
                    Duration.between(Instant.now(), time).toMinutes())[0];
            if (amount > 0) {
                String start = HH_MM.format(time.atZone(ZoneId.systemDefault()));
                warning.addProperty("Title", "Rain");
                warning.addProperty("Text", String.format(Locale.ROOT, "Rain from %s, %.1f mm/h", start, amount));
                warning.addProperty("RainStart", start);
                warning.addProperty("Color", amount >= 5 ? "red" : "orange");
                warning.addProperty("Active", true);
                warning.addProperty("active", true);
                return warning;
            }
        }
        warning.addProperty("Title", "Dry");
        warning.addProperty("Color", "green");
        warning.addProperty("Active", false);
        warning.addProperty("active", false);
        return warning;
    }

    /** GET splash/<geoId>/satellite?usehd=: satellite frames of the last hours, Europe (hd) or world. */
    private Reply satellite(Request request, String[] segments) {
        if (segments.length != 2 || !"satellite".equals(segments[1]) || place(segments[0]) == null) {
            return LocalServer.notFound("no such satellite view");
        }
        boolean europe = "1".equals(request.query.get("usehd"));
        String layer = europe ? "satellite" : "satellite-world";
        JsonArray data = new JsonArray();
        for (Instant time : frames(-radar.get("pastMinutes").getAsLong(), 0, 15)) {
            JsonObject frame = new JsonObject();
            frame.addProperty("layername", layer + "_" + LAYER.format(time));
            frame.addProperty("dateTime", UTC.format(time));
            data.add(frame);
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("endpoint", radar.get("endpoint").getAsString().replace("/splash/", "/satellite/"));
        metadata.addProperty("minZoom", europe ? radar.get("minZoom").getAsInt() : 1);
        metadata.addProperty("maxZoom", europe ? radar.get("maxZoom").getAsInt() : radar.get("minZoom").getAsInt() + 1);
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.add("metadata", metadata);
        return LocalServer.ok(result);
    }

    /** GET maps/<id>: the layers of the "forecast" (coming frames) or "obs" (past frames) map. */
    private Reply map(Request request, String[] segments) {
        boolean forecast = segments.length == 1 && "forecast".equals(segments[0]);
        if (!forecast && !(segments.length == 1 && "obs".equals(segments[0]))) {
            return LocalServer.notFound("no such map");
        }
        JsonArray layers = new JsonArray();
        long step = radar.get("stepMinutes").getAsLong();
        for (Instant time : forecast ? frames(0, radar.get("futureMinutes").getAsLong(), step)
                : frames(-radar.get("pastMinutes").getAsLong(), 0, step)) {
            JsonObject layer = new JsonObject();
            // Named as the frames of the splash reply, which the app matches to these layers.
            layer.addProperty("layerName", "splash_" + LAYER.format(time));
            layer.addProperty("unixTimestamp", time.getEpochSecond());
            layers.add(layer);
        }
        JsonObject metadata = new JsonObject();
        metadata.add("bounds", radar.get("bounds"));
        metadata.add("minZoom", radar.get("minZoom"));
        metadata.add("maxZoom", radar.get("maxZoom"));
        JsonObject result = new JsonObject();
        result.add("timeStamps", layers);
        result.add("metadata", metadata);
        return LocalServer.ok(result);
    }

    /** GET ghana/flood/<lat>/<lon>: the water the rain cells leave at the point over the radar window. */
    private Reply floodDepth(Request request, String[] segments) {
        try {
            double lat = Double.parseDouble(segments[0]);
            double lon = Double.parseDouble(segments[1]);
            long step = radar.get("stepMinutes").getAsLong();
            List<Instant> times = frames(-radar.get("pastMinutes").getAsLong(), radar.get("futureMinutes").getAsLong(), step);
            double depth = 0;
            for (Instant time : times) {
                depth += rainAt(lat, lon, Duration.between(Instant.now(), time).toMinutes())[0] * step / 60;
            }
            JsonObject result = new JsonObject();
            result.addProperty("lat", lat);
            result.addProperty("lon", lon);
            result.addProperty("depthMm", Math.round(depth * 10) / 10.0);
            result.addProperty("from", UTC.format(times.get(0)));
            result.addProperty("until", UTC.format(times.get(times.size() - 1)));
            return LocalServer.ok(result);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return LocalServer.badRequest("latitude and longitude are required numbers");
        }
    }

    // ---- lightning ----------------------------------------------------------------------------

    /**
     * GET flash/live?timestamp=<ms>: the strikes after that time, and in `update` the time up to
     * which the feed is complete: FEED_DELAY_MS before the answer, as a lightning network locates
     * strikes with a delay. The storm of the data set goes on: each of its places strikes again and
     * again, last `secondsAgo` before the request; so a client that asks after `update` gets the
     * strikes younger than the delay again.
     */
    private Reply flashes(Request request, String[] segments) {
        long since;
        try {
            since = Long.parseLong(request.query.get("timestamp"));
        } catch (NumberFormatException e) {
            return LocalServer.badRequest("timestamp is required, in milliseconds");
        }
        long now = System.currentTimeMillis();
        JsonArray data = new JsonArray();
        for (JsonObject strike : flashes) {
            if (now - strike.get("secondsAgo").getAsLong() * 1000 > since) {
                JsonObject flash = new JsonObject();
                flash.add("lat", strike.get("lat"));
                flash.add("lon", strike.get("lon"));
                data.add(flash);
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("update", now - FEED_DELAY_MS);
        return LocalServer.ok(result);
    }

    /** A warning of lightning within 30 km of the place. */
    private JsonObject lightningWarning(JsonObject place) {
        double nearest = flashes.stream().mapToDouble(f -> LocalServer.distanceKm(place.get("Lat").getAsDouble(),
                place.get("Lon").getAsDouble(), f.get("lat").getAsDouble(), f.get("lon").getAsDouble())).min().orElse(Double.NaN);
        JsonObject warning = new JsonObject();
        boolean active = nearest <= 30;
        warning.addProperty("Title", active ? "Lightning" : "No lightning nearby");
        if (!Double.isNaN(nearest)) {
            warning.addProperty("Distance", String.valueOf(Math.round(nearest)));
            warning.addProperty("Text", "Lightning " + Math.round(nearest) + " km away");
        }
        warning.addProperty("Color", active ? "red" : "green");
        warning.addProperty("Active", active);
        return warning;
    }

    // ---- push registration --------------------------------------------------------------------

    private static JsonObject body(Request request) {
        try {
            JsonElement body = JsonParser.parseString(request.body);
            return body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** POST subscriber: the subscriber id of a registration; a new registration gets one from its token. */
    private Reply pushRegistration(Request request, String[] segments) {
        JsonObject body = body(request);
        if (!"POST".equals(request.method) || segments.length != 0) {
            return LocalServer.notFound("no such subscriber call");
        }
        if (body == null || !body.has("token")) {
            return LocalServer.badRequest("a registration with a token is required");
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", body.has("id") ? body.get("id").getAsString()
                : UUID.nameUUIDFromBytes(body.get("token").getAsString().getBytes(StandardCharsets.UTF_8)).toString());
        return LocalServer.ok(result);
    }

    /** POST subscriber/<id>/subscriptions: how many flash and warning places were subscribed. */
    private Reply subscriptions(Request request, String[] segments) {
        JsonObject body = body(request);
        if (!"POST".equals(request.method) || segments.length != 2 || !"subscriptions".equals(segments[1])) {
            return LocalServer.notFound("no such subscriber call");
        }
        if (body == null) {
            return LocalServer.badRequest("a JSON object is required");
        }
        JsonObject result = new JsonObject();
        result.addProperty("subscriber", segments[0]);
        for (String kind : new String[]{"flash", "warning"}) {
            int count = 0;
            if (body.has(kind)) {
                for (JsonElement subscription : body.getAsJsonArray(kind)) {
                    count += subscription.getAsJsonObject().has("geoid") ? 1 : 0;
                }
            }
            result.addProperty(kind, count);
        }
        return LocalServer.ok(result);
    }

    /** POST api/user {"language"}: a new user id for the alerts service. */
    private Reply newUser(Request request, String[] segments) {
        JsonObject body = body(request);
        if (!"POST".equals(request.method) || segments.length != 0) {
            return LocalServer.notFound("no such user call");
        }
        if (body == null || !body.has("language")) {
            return LocalServer.badRequest("language is required");
        }
        JsonObject result = new JsonObject();
        result.addProperty("guid", UUID.randomUUID().toString());
        return LocalServer.ok(result);
    }
}
