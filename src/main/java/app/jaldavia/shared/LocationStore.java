/*
 * Stores an ordered list of locations in a named preferences file. The ids are kept as one
 * comma-separated string under the key ids, and each location's fields sit under keys ending with
 * its id. Adding or removing a location rewrites the list, can ask the push service to update its
 * subscriptions, and reports the full list to analytics. Non-silent instances set a static dirty
 * flag on every change.
 */
package app.jaldavia.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.services.fcm.PushNotificationsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocationStore {

    private final Context appContext;
    private final SharedPreferences prefs;
    private final String prefsName;
    private boolean silent;

    /**
     * The flag is static, so a change through any non-silent store sets it for every instance.
     */
    private static boolean dirty;

    public LocationStore(Context c, String preferencesName, boolean silent) {
        this.silent = silent;
        this.appContext = c.getApplicationContext();
        this.prefsName = preferencesName;
        prefs = appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public LocationStore(Context c, String preferencesName) {
        this(c, preferencesName, false);
    }

    private LinkedHashSet readIds() {
        // Quotes and square brackets are stripped before splitting on commas, so a list written as
        // an array-like string also parses. Ids must not contain a comma, a quote or a bracket.
        final String[] keys = prefs.getString("ids", "").replace("\"", "").replace("[", "").replace("]", "").split(",");
        // Splitting an empty string yields a single empty element, which here means no ids at all.
        if (keys.length == 1 && "".equals(keys[0])) {
            return new LinkedHashSet(16);
        }
        // LinkedHashSet keeps first-insertion order, so getAll returns locations in the order they
        // were added, and duplicates collapse into one entry.
        LinkedHashSet ids = new LinkedHashSet(keys.length * 2);
        Collections.addAll(ids, keys);
        return ids;
    }

    private void writeIds(LinkedHashSet ids, SharedPreferences.Editor editor) {
        final StringBuilder sb = new StringBuilder(1024);
        for (Object id : ids) {
            sb.append((String) id);
            sb.append(",");
        }
        // Drops the trailing comma, so ids a and b become "a,b". An empty set writes an empty
        // string.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        editor.putString("ids", sb.toString());
    }

    private void markDirty() {
        if (silent) {
            return;
        }
        dirty = true;
    }

    private void notifyPushService() {
        PushNotificationsService.requestSubscriptionUpdate(this.appContext);
    }

    public boolean add(JaldaViaLocation loc, boolean notify) {
        // The store is marked dirty before validation, so even a call rejected for a null id
        // counts as a change.
        markDirty();
        if (loc.id == null) {
            throw new IllegalArgumentException("id is null");
        }
        LinkedHashSet ids = readIds();
        // An id already in the list is left alone unless notify is set. With notify set, its
        // fields are rewritten but it keeps its original position.
        if (ids.contains(loc.id) && !notify) {
            return true;
        }
        ids.add(loc.id);

        SharedPreferences.Editor edit = prefs.edit();
        writeIds(ids, edit);
        if (loc.warningId != null) {
            edit.putString("warning_id_" + loc.id, loc.warningId);
        }
        // A coordinate of exactly 0.0, or a null warning or country value, is not written, so any
        // earlier stored value for this id stays.
        if (loc.latitude != 0.0) {
            edit.putString("latitude_" + loc.id, String.valueOf(loc.latitude));
        }
        if (loc.longitude != 0.0) {
            edit.putString("longitude_" + loc.id, String.valueOf(loc.longitude));
        }
        if (loc.countryCode != null) {
            edit.putString("country_" + loc.id, loc.countryCode);
        }
        edit.putString("place_" + loc.id, loc.name);
        boolean result = edit.commit();
        // The push service is asked only after a successful commit with notify set, and never for
        // a store named my_locations in any letter case.
        if (result && !"my_locations".equalsIgnoreCase(this.prefsName) && notify) {
            this.notifyPushService();
        }

        AnalyticsTracker.INSTANCE.logUserLocations(this.getAll());
        return result;
    }

    public void clear() {
        markDirty();

        // apply writes asynchronously, and clear wipes the id list together with every field.
        prefs.edit().clear().apply();
    }

    public JaldaViaLocation getLocation(String id) {
        // Returns null for an id that is not in the list, even if field keys for it remain.
        // Missing coordinates read as 0.0.
        LinkedHashSet<String> ids = readIds();
        if (!ids.contains(id)) {
            return null;
        }
        JaldaViaLocation loc = new JaldaViaLocation();
        loc.id = id;
        loc.warningId = prefs.getString("warning_id_" + id, null);
        loc.latitude = Double.parseDouble(prefs.getString("latitude_" + id, "0"));
        loc.longitude = Double.parseDouble(prefs.getString("longitude_" + id, "0"));
        loc.name = prefs.getString("place_" + id, null);
        loc.countryCode = prefs.getString("country_" + id, null);
        return loc;
    }

    public List<JaldaViaLocation> getAll() {
        Set<String> ids = readIds();
        List<JaldaViaLocation> all = new ArrayList<>(ids.size());
        for (String id : ids) {
            all.add(getLocation(id));
        }
        return all;
    }

    public boolean contains(String id) {
        return readIds().contains(id);
    }

    public void remove(String id) {
        this.removeAndMaybeNotify(id, true);
    }

    public void removeAndMaybeNotify(String id, boolean notify) {
        // The store is marked dirty even for the id current, which then returns early without any
        // change.
        markDirty();

        // We do not delete the Current location.
        if (id.equals("current"))
            return;

        LinkedHashSet<String> ids = readIds();
        ids.remove(id);

        SharedPreferences.Editor editor = prefs.edit();
        writeIds(ids, editor);
        // Also removes a key named exactly like the id. Removing an id that is not in the list
        // still rewrites the list and can still notify the push service.
        boolean result = editor.remove(id).remove("warning_id_" + id)
                .remove("latitude_" + id)
                .remove("longitude_" + id)
                .remove("country_" + id)
                .remove("place_" + id)
                .commit();

        if (result && !"my_locations".equalsIgnoreCase(this.prefsName) && notify) {
            this.notifyPushService();
        }

        AnalyticsTracker.INSTANCE.logUserLocations(this.getAll());
    }
}
