/*
 * Gson adapter that only reads dates: writing throws UnsupportedOperationException, and parseDate
 * tries four fixed patterns from the most specific to the least specific and returns the first
 * that parses.
 */
package com.jaldavia.app.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTypeAdapter extends TypeAdapter<Date> {
	@Override
	public void write(JsonWriter out, Date value) throws IOException {
		writeDate(out, value);
	}

	@Override
	public Date read(JsonReader in) throws IOException {
		return parseDate(in);
	}

	public void writeDate(JsonWriter out, Date value) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * A value with date, hours and minutes but no seconds fails the first pattern and parses with
	 * the second; a bare time reaches the fourth pattern, giving that time on the epoch day in the
	 * default time zone. Input that matches none of the patterns raises IllegalStateException, not
	 * IOException.
	 */
	public Date parseDate(JsonReader in) throws IOException {
		Date date = null;
		String input = in.nextString();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			date = sdf.parse(input);
		} catch (ParseException e) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			try {
				date = sdf.parse(input);
			} catch (ParseException e1) {
				sdf = new SimpleDateFormat("yyyy-MM-dd");

				try {
					date = sdf.parse(input);
				} catch (ParseException e2) {
					sdf = new SimpleDateFormat("HH:mm:ss");

					try {
						date = sdf.parse(input);
					} catch (ParseException e3) {
						throw new IllegalStateException("Cannot parse " + input + " as a date");
					}
				}
			}

		}

		return date;
	}
}
