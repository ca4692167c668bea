package com.jaldavia.app.model;

import java.util.List;

import x2.c;

public class ChannelResponse {

    @c("map")
    public Map map;

    public long update;

    /**
     * Non-static inner class, so each Item belongs to a ChannelResponse instance.
     */
    public class Item {
        @c ("title")
        public String title;

        @c ("url")
        public String url;

        @c ("subtype")
        public String subtype;
    }

    /**
     * Inside ChannelResponse, Map means this inner class, not com.jaldavia.app.model.Map.
     */
    public class Map {
        @c ("actueel")
        public List<Item> currentItems;

        @c ("extremen")
        public List<Item> extremesItems;
    }

}
