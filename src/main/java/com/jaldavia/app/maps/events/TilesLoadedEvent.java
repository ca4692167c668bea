package com.jaldavia.app.maps.events;

/**
 * Posted on the EventBus when the tiles of a map load are all in.
 */
public class TilesLoadedEvent {
}
