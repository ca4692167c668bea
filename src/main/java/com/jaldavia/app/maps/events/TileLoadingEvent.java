package com.jaldavia.app.maps.events;

/**
 * Posted on the EventBus when the map starts loading tiles again.
 */
public class TileLoadingEvent {
}
