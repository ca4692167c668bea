/*
 * Represents a named place with coordinates. It can come from JSON through Gson's serialized
 * names, be built from a Geo, or travel between Android components as a Parcelable. The
 * constructors and set fill the same core fields. writeToParcel and the Parcel constructor move
 * id, name, latitude, longitude, countryCode, distance, location and warningId, so zoomLevel and
 * isCountryOrContinent come back at their defaults after a round trip. toLatLng and toLocation
 * turn the coordinates into map and platform types, and getShortenedLocationName trims
 * digit-prefixed names for display.
 */
package com.jaldavia.app.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.model.Geo;

import com.google.gson.annotations.SerializedName;

public class JaldaViaLocation implements Parcelable{

    @SerializedName("GeoId")
    public String id;

    @SerializedName("Naam")
    public String name;

    @SerializedName("Lat")
    public double latitude;

    @SerializedName("Lon")
    public double longitude;

    @SerializedName("CountryCode")
    public String countryCode;

    public float distance;

    public float zoomLevel;

    /**
     * Device fix this place belongs to; the resolver stores its fix here, and set copies it rather
     * than sharing the object.
     */
    public Location location;

    /**
     * One shared, mutable instance standing for the device's own position; the static block gives
     * it the id "current", and every other field keeps its default until set fills it.
     */
    public static final JaldaViaLocation CURRENT_LOCATION = new JaldaViaLocation();

    public boolean isCountryOrContinent = false;

    @SerializedName("WarningId")
    public String warningId;

    static {
        CURRENT_LOCATION.id = "current";
    }

    /**
     * Copies five fields from geo, leaving warningId null and distance 0; a null geo throws
     * NullPointerException.
     */
    public JaldaViaLocation(Geo geo) {
        id = geo.geoId;
        name = geo.name;
        latitude = geo.latitude;
        longitude = geo.longitude;
        countryCode = geo.countryCode;
    }

    public JaldaViaLocation(String id, String name, double latitude, double longitude, String countryCode, String warningId) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryCode = countryCode;
        this.warningId = warningId;
    }

    public JaldaViaLocation(String id, String name, double latitude, double longitude, String countryCode) {
        // Delegates with a null warningId.
        this(id, name, latitude, longitude, countryCode, null);
    }

    /**
     * Leaves every field at its default; CURRENT_LOCATION is built this way, and Gson can use it
     * as a no-argument constructor.
     */
    public JaldaViaLocation() {}

    /**
     * Reads in exactly the order writeToParcel writes; a change on one side must be mirrored on
     * the other, or every later field is read from the wrong place.
     */
    protected JaldaViaLocation(Parcel in) {
        id = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        countryCode = in.readString();
        distance = in.readFloat();
        location = in.readParcelable(getClass().getClassLoader());
        warningId = in.readString();
    }

    /**
     * Returns null for null input. A name is rewritten only when the whole string matches the
     * pattern, so "1000 Main Town (North)" becomes "North". A name that does not start with a
     * digit, or that has text after the closing parenthesis, comes back unchanged.
     */
    public static String getShortenedLocationName(String name) {
        if (name == null) {
            return null;
        }
        // For names starting with digits, keep only the text inside the parentheses
        String pattern = "[0-9]+.*?\\((.*?)\\)";
        if (name.matches(pattern)) {
            name = name.replaceAll(pattern, "$1");
        }
        return name;
    }

    public String getShortenedLocationName() {
        return JaldaViaLocation.getShortenedLocationName(name);
    }

    /**
     * Required by the Parcelable contract to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<JaldaViaLocation> CREATOR = new Creator<JaldaViaLocation>() {
        @Override
        public JaldaViaLocation createFromParcel(Parcel in) {
            return new JaldaViaLocation(in);
        }

        @Override
        public JaldaViaLocation[] newArray(int size) {
            return new JaldaViaLocation[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    /**
     * Copies value into this object in place, so every holder of this reference, such as
     * CURRENT_LOCATION, sees the new values. zoomLevel and isCountryOrContinent are left as they
     * were. A null value.location keeps this object's old location instead of clearing it.
     */
    public void set(JaldaViaLocation value) {
        this.id = value.id;
        this.name = value.name;
        this.latitude = value.latitude;
        this.longitude = value.longitude;
        this.countryCode = value.countryCode;
        this.distance = value.distance;
        this.warningId = value.warningId;
        if (value.location != null) {
            this.location = new Location(value.location);
        }
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Builds a fresh Location with an empty provider and only latitude and longitude set; the
     * stored location field is not used.
     */
    public Location toLocation() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Override
    public String toString() {
        return "JaldaViaLocation{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", countryCode='" + countryCode + '\'' +
                ", distance=" + distance +
                ", zoomLevel=" + zoomLevel +
                ", location=" + location +
                ", isCountryOrContinent=" + isCountryOrContinent +
                ", warningId='" + warningId + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor; the nested location is written with flags 0,
        // and the incoming flags are not used.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(countryCode);
        parcel.writeFloat(distance);
        parcel.writeParcelable(location, 0);
        parcel.writeString(warningId);
    }
}
