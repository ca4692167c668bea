// Stand-in for the DranoFen SDK's PropertyParser: reads the property strings that the stand-in
// mraid.js sends (a JSON object) into a map of names to values.
package com.dranofen.mobile360sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PropertyParser {

    public Map<String, String> parse(String properties) throws JSONException {
        JSONObject json = new JSONObject(properties);
        Map<String, String> result = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            result.put(key, json.getString(key));
        }
        return result;
    }
}
