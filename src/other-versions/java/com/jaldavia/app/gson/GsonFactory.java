/*
 * Shares one Gson that routes Date through DateTypeAdapter; nullSafe maps JSON null to null
 * without calling the adapter.
 */
package com.jaldavia.app.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class GsonFactory {
	private static Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new DateTypeAdapter().nullSafe())
			.create();

	public static Gson getGson() {
		return gson;
	}
}
