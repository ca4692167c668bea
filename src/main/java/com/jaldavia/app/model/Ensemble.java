package com.jaldavia.app.model;

import java.io.Serializable;
import java.util.List;

import x2.c;

public class Ensemble implements Serializable {

    @c("title")
    public String title;

    @c("modelKey")
    public String modelKey;

    @c("model")
    public String model;

    @c("icon")
    public String icon;

    @c("elements")
    public List<Element> elements;

    @c("regions")
    public List<Region> regions;

    /**
     * Element, Region and Location are inner classes; instances are tied to an Ensemble.
     */
    public class Element implements Serializable {

        @c("name")
        public String name;

        @c("link")
        public String link;
    }

    public class Region implements Serializable {

        @c("country")
        public String country;

        @c("locations")
        public List<Location> locations;
    }

    public class Location implements Serializable {

        @c("code")
        public String code;

        @c("name")
        public String name;

        /**
         * Only the name is returned, so string conversion shows the plain location name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

}
