/*
 * Keeps a list of favorite locations in one named SharedPreferences file. A comma-joined "ids"
 * entry gives order and membership, and per-id keys prefixed latitude_, longitude_, country_ and
 * place_ hold the details. Each read or write reloads the id set with loadIds; writes then edit
 * the set and store it through saveIds in the same editor commit as the detail keys. Writes raise
 * a static change flag unless the instance is quiet. Outside the "my_locations" file, a successful
 * add or remove with notify on asks the push service to update subscriptions.
 */
package com.jaldavia.app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.location.JaldaViaLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@TargetApi(8)
public class FavoritesUtil
{
	private final Context context;
	private final SharedPreferences prefs; // the place where all locations are saved
	private final String prefsName;
	/**
	 * Static, so one flag covers every instance and every prefs file; callers poll isChanged and
	 * reset it with clearChanged.
	 */
	private static boolean changed = false;
	private boolean quiet = false;

	public FavoritesUtil(Context context, final String prefsName, final boolean quiet)
	{
		this.quiet = quiet;
		this.context = context.getApplicationContext();
		this.prefsName = prefsName;
		this.prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public FavoritesUtil(Context context, final String prefsName)
	{
		this(context, prefsName, false);
	}

	public static boolean isChanged()
	{
		return changed;
	}

	public static void clearChanged()
	{
		changed = false;
	}

	private void markChanged()
	{
		if (!quiet)
		{
			changed = true;
		}
	}

	public boolean removeFavorite(String id)
	{
		return removeFavorite(id, true);
	}

	public boolean removeFavorite(String id, boolean notify)
	{
		// The flag is raised before the write, so it stays set even when the commit fails.
		markChanged();
		// first remove from list
		final LinkedHashSet<String> favorites = loadIds();
		favorites.remove(id);
		// save list in preferences
		final SharedPreferences.Editor editor = prefs.edit();
		// The new id list and the key removals share one editor, so a single blocking commit
		// applies them together and reports whether they reached storage.
		saveIds(favorites, editor);
		// now clear others
		boolean success = editor.remove(id)
				.remove("latitude_" + id)
				.remove("longitude_" + id)
				.remove("country_" + id)
				.remove("place_" + id)
				.commit();
		// A file named "my_locations", in any letter case, never triggers a subscription update.
		if (success && !"my_locations".equalsIgnoreCase(prefsName) && notify)
		{
			notifyChanged();
		}
		return success;
	}

	private void notifyChanged()
	{
		PushNotificationsService.requestSubscriptionUpdate(context);
	}

	public boolean addFavorite(JaldaViaLocation location)
	{
		return addFavorite(location, true);
	}

	public boolean addFavorite(JaldaViaLocation location, boolean notify)
	{
		markChanged();
		if (location.id == null)
		{
			throw new IllegalArgumentException("id is null");
		}
		final LinkedHashSet<String> favorites = loadIds();
		// With notify true, an existing favorite is rewritten and the update request repeats;
		// adding it to the set again keeps its position.
		if (favorites.contains(location.id) && !notify)
		{
			return true;                // favorite already exists
		}
		favorites.add(location.id);             // add id
		final SharedPreferences.Editor editor = prefs.edit();
		// save list
		saveIds(favorites, editor);
		// now save details
		if (location.latitude != 0d)
		{
			// A coordinate of exactly 0.0 is not written; getFavorite reads the missing key as
			// "0", so 0.0 comes back unchanged.
			editor.putString("latitude_" + location.id, String.valueOf(location.latitude));
		}
		if (location.longitude != 0d)
		{
			editor.putString("longitude_" + location.id, String.valueOf(location.longitude));
		}
		if (location.countryCode != null)
		{
			editor.putString("country_" + location.id, location.countryCode);
		}
		editor.putString("place_" + location.id, location.name);
		boolean success = editor.commit();
		if (success && !"my_locations".equalsIgnoreCase(prefsName) && notify)
		{
			notifyChanged();
		}
		return success;
	}

	private LinkedHashSet<String> loadIds()
	{
		// An unset or empty "ids" gives "".split(",") = [""], which the check below treats as no
		// favorites; "a,b" gives [a, b].
		final String[] IDs = prefs.getString("ids", "").split(",");
		// retrieve the set of saved locations
		final LinkedHashSet<String> favorites;
		if (IDs.length == 1 && "".equals(IDs[0]))
		{
			// nothing saved yet
			favorites = new LinkedHashSet<String>(16);
		}
		else
		{
			// some of these were saved already
			favorites = new LinkedHashSet<String>(IDs.length * 2);
			// The LinkedHashSet keeps the saved order and drops repeated ids.
			Collections.addAll(favorites, IDs);
		}
		return favorites;
	}

	private void saveIds(final LinkedHashSet<String> favorites,
						 final SharedPreferences.Editor editor)
	{
		final StringBuilder sb = new StringBuilder(1024);
		for (String id : favorites)
		{
			sb.append(id).append(",");
		}
		if (sb.length() > 0)
		{
			// Drops the trailing comma, so {a, b} is stored as "a,b" and an empty set as "".
			sb.setLength(sb.length() - 1);
		}
		editor.putString("ids", sb.toString());
	}

	public JaldaViaLocation getFavorite(final String id)
	{
		JaldaViaLocation result = null;
		// retrieve the set of saved locations
		final LinkedHashSet<String> favorites = loadIds();
		// An unknown id returns null; for a known id, missing coordinates read as 0.0 and a
		// missing name or country as null.
		if (favorites.contains(id))
		{
			result = new JaldaViaLocation();
			result.id = id;
			result.latitude = Double.parseDouble(prefs.getString("latitude_" + id, "0"));
			result.longitude = Double.parseDouble(prefs.getString("longitude_" + id, "0"));
			result.name = prefs.getString("place_" + id, null);
			result.countryCode = prefs.getString("country_" + id, null);
		}
		return result;
	}

	public List<JaldaViaLocation> getFavorites()
	{
		final Set<String> ids = loadIds();
		List<JaldaViaLocation> result = new ArrayList<JaldaViaLocation>(ids.size());
		for (String id : ids)
		{
			// Each getFavorite call reloads the id list; the result follows the saved order.
			result.add(getFavorite(id));
		}
		return result;
	}

	public void clear()
	{
		markChanged();
		// Removes every key in this file, ids and details alike, without a subscription update;
		// apply writes asynchronously.
		prefs.edit().clear().apply();
	}

	public boolean isFavorite(final String id)
	{
		final LinkedHashSet<String> favorites = loadIds();
		return favorites.contains(id);
	}
}
