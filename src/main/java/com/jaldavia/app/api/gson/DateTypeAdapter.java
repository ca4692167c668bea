/*
 * Reads date strings from JSON by trying four patterns in turn, returning the first that parses
 * and failing if none does. Writing a Date is refused. The patterns run from full date-time down
 * to date only, then time only.
 */
package com.jaldavia.app.api.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gson adapter for Date objects. This adapter allows for different date formats to be parsed.
 * Serializing is not supported.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {
    @Override
    public void write(JsonWriter writer, Date date) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date read(JsonReader reader) throws IOException {
        String input = reader.nextString();
        DateFormat format;
        Date date;

        // SimpleDateFormat.parse stops where the pattern ends and ignores the rest of the input,
        // so longer patterns must come first. Otherwise the date-only pattern would accept a full
        // timestamp and drop its time.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = format.parse(input);
            return date;
        } catch (ParseException ignored) { }

        format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            date = format.parse(input);
            return date;
        } catch (ParseException ignored) { }

        format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = format.parse(input);
            return date;
        } catch (ParseException ignored) { }

        format = new SimpleDateFormat("HH:mm:ss");
        try {
            date = format.parse(input);
            return date;
        } catch (ParseException ignored) { }

        throw new IllegalStateException("Cannot parse " + input + " as a date");
    }

}
