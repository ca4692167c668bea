/*
 * Holds a Gson-read model description with its elements and regions, each region listing coded
 * locations.
 */
package com.jaldavia.app.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Ensemble implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("modelKey")
    public String modelKey;

    @SerializedName("model")
    public String model;

    @SerializedName("icon")
    public String icon;

    @SerializedName("elements")
    public List<Element> elements;

    @SerializedName("regions")
    public List<Region> regions;

    /**
     * Non-static inner classes keep a reference to their Ensemble, so Java serialization writes
     * the enclosing object too; this works because Ensemble is Serializable.
     */
    public class Element implements Serializable {

        @SerializedName("name")
        public String name;

        @SerializedName("link")
        public String link;
    }

    public class Region implements Serializable {

        @SerializedName("country")
        public String country;

        @SerializedName("locations")
        public List<Location> locations;
    }

    /**
     * Inside Ensemble, Location means this class, not android.location.Location. toString returns
     * the name, so string conversion shows only it.
     */
    public class Location implements Serializable {

        @SerializedName("code")
        public String code;

        @SerializedName("name")
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }

}
