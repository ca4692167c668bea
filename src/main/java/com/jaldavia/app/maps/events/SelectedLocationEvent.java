/*
 * Immutable pair of a selected location and an animate flag, both fixed when the event is
 * constructed.
 */
package com.jaldavia.app.maps.events;

import com.jaldavia.app.location.JaldaViaLocation;

public class SelectedLocationEvent {

    public final JaldaViaLocation location;

    public final boolean animate;

    public SelectedLocationEvent(JaldaViaLocation location, boolean animate) {
        this.location = location;
        this.animate = animate;
    }

}
