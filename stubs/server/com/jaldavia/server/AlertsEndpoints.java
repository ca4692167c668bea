// Stand-in for the alerts push server, version 2 (alerts.weather.example), part of the local server:
// a user's saved places, the alert service a device subscribes to, the service's topics and the
// user's places per topic. It keeps what is posted while it runs; places are those of the data set
// (stubs/server/data/places.json), and a posted place id it doesn't know is dropped.
package com.jaldavia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.jaldavia.server.LocalServer.Reply;
import com.jaldavia.server.LocalServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AlertsEndpoints {

    /** The topics of every service: id and name. */
    private static final String[][] TOPICS = {{"1", "flash"}, {"2", "splash"}};

    private final LocalServer server;
    /** Saved place ids per user. */
    private final Map<String, List<String>> locations = new HashMap<>();
    /** Services by id: the subscription as posted, with its user and id. */
    private final Map<String, JsonObject> services = new HashMap<>();
    /** Place ids per service, per topic id. */
    private final Map<String, Map<String, List<String>>> topicPlaces = new HashMap<>();

    private AlertsEndpoints(LocalServer server) {
        this.server = server;
    }

    static void register(LocalServer server) {
        AlertsEndpoints alerts = new AlertsEndpoints(server);
        server.endpoint("alerts.weather.example/api/user", alerts::user);
        server.endpoint("alerts.weather.example/api/service", alerts::serviceTopics);
    }

    private static JsonElement body(Request request) {
        try {
            return JsonParser.parseString(request.body);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** api/user/<user>/location, api/user/<user>/service and api/user/<user>/service/<id>/topic. */
    private synchronized Reply user(Request request, String[] segments) {
        if (segments.length < 2 || segments[0].isEmpty()) {
            return LocalServer.notFound("no such user");
        }
        String user = segments[0];
        boolean post = "POST".equals(request.method);
        if (segments.length == 2 && "location".equals(segments[1])) {
            return post ? saveLocations(user, request) : LocalServer.ok(places(locations.getOrDefault(user, List.of())));
        }
        if (segments.length == 2 && "service".equals(segments[1]) && post) {
            return subscribe(user, request);
        }
        if (segments.length == 4 && "service".equals(segments[1]) && "topic".equals(segments[3])) {
            JsonObject service = services.get(segments[2]);
            if (service == null || !user.equals(service.get("user").getAsString())) {
                return LocalServer.notFound("no such service for this user");
            }
            return post ? saveTopics(user, segments[2], request) : LocalServer.ok(topics(segments[2]));
        }
        return LocalServer.notFound("no such user call");
    }

    /** POST [{"geoid"}]: the user's saved places become the known ones of these, in this order. */
    private Reply saveLocations(String user, Request request) {
        JsonElement body = body(request);
        if (body == null || !body.isJsonArray()) {
            return LocalServer.badRequest("a JSON array of {geoid} is required");
        }
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (JsonElement item : body.getAsJsonArray()) {
            JsonElement geoId = item.isJsonObject() ? item.getAsJsonObject().get("geoid") : null;
            if (geoId != null && place(geoId.getAsString()) != null) {
                ids.add(geoId.getAsString());
            }
        }
        locations.put(user, new ArrayList<>(ids));
        return LocalServer.ok(places(locations.get(user)));
    }

    /** POST a subscription {serviceName, registrationId, ...}: it back with its serviceId. */
    private Reply subscribe(String user, Request request) {
        JsonElement body = body(request);
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("serviceName")
                || !body.getAsJsonObject().has("registrationId")) {
            return LocalServer.badRequest("serviceName and registrationId are required");
        }
        JsonObject subscription = body.getAsJsonObject();
        String id = null;
        for (JsonObject service : services.values()) {
            if (user.equals(service.get("user").getAsString())
                    && service.get("serviceName").equals(subscription.get("serviceName"))
                    && service.get("registrationId").equals(subscription.get("registrationId"))) {
                id = service.get("serviceId").getAsString();
            }
        }
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        subscription.addProperty("serviceId", id);
        subscription.addProperty("user", user);
        services.put(id, subscription);
        JsonObject reply = subscription.deepCopy();
        reply.remove("user");
        return LocalServer.ok(reply);
    }

    /** POST [{topicid, name, locations}]: per topic, the user's saved places among these. */
    private Reply saveTopics(String user, String serviceId, Request request) {
        JsonElement body = body(request);
        if (body == null || !body.isJsonArray()) {
            return LocalServer.badRequest("a JSON array of {topicid, name, locations} is required");
        }
        Map<String, List<String>> saved = topicPlaces.computeIfAbsent(serviceId, s -> new LinkedHashMap<>());
        List<String> userPlaces = locations.getOrDefault(user, List.of());
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject item = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            if (!item.has("topicid") || topicName(item.get("topicid").getAsString()) == null) {
                continue;
            }
            List<String> ids = new ArrayList<>();
            for (JsonElement geoId : item.has("locations") ? item.getAsJsonArray("locations") : new JsonArray()) {
                if (userPlaces.contains(geoId.getAsString()) && !ids.contains(geoId.getAsString())) {
                    ids.add(geoId.getAsString());
                }
            }
            saved.put(item.get("topicid").getAsString(), ids);
        }
        return LocalServer.ok(topics(serviceId));
    }

    /** The service's topics with the places saved for each. */
    private JsonArray topics(String serviceId) {
        Map<String, List<String>> saved = topicPlaces.getOrDefault(serviceId, Map.of());
        JsonArray result = new JsonArray();
        for (String[] topic : TOPICS) {
            JsonObject item = new JsonObject();
            item.addProperty("topicId", topic[0]);
            item.addProperty("name", topic[1]);
            item.add("location", places(saved.getOrDefault(topic[0], List.of())));
            result.add(item);
        }
        return result;
    }

    /** GET api/service/<id>/topic: the topics a service offers. */
    private synchronized Reply serviceTopics(Request request, String[] segments) {
        if (segments.length != 2 || !"topic".equals(segments[1]) || !services.containsKey(segments[0])) {
            return LocalServer.notFound("no such service");
        }
        JsonArray result = new JsonArray();
        for (String[] topic : TOPICS) {
            JsonObject item = new JsonObject();
            item.addProperty("id", topic[0]);
            item.addProperty("name", topic[1]);
            result.add(item);
        }
        return LocalServer.ok(result);
    }

    private static String topicName(String id) {
        for (String[] topic : TOPICS) {
            if (topic[0].equals(id)) {
                return topic[1];
            }
        }
        return null;
    }

    private JsonObject place(String geoId) {
        return server.places.stream().filter(p -> p.get("GeoId").getAsString().equals(geoId)).findFirst().orElse(null);
    }

    /** The places as the alerts server writes them: geoId, cityName, latitude, longitude, countryCode. */
    private JsonArray places(List<String> ids) {
        JsonArray result = new JsonArray();
        for (String id : ids) {
            JsonObject place = place(id);
            JsonObject item = new JsonObject();
            item.addProperty("geoId", id);
            item.add("cityName", place.get("Naam"));
            item.add("latitude", place.get("Lat"));
            item.add("longitude", place.get("Lon"));
            item.add("countryCode", place.get("CountryCode"));
            result.add(item);
        }
        return result;
    }
}
