/*
 * Event posted on the default EventBus after a favorites pick, carrying the returned location and
 * whether the current location was chosen.
 */
package app.map;

import com.jaldavia.app.location.JaldaViaLocation;

public class LocationChangeEvent {
    public final JaldaViaLocation location;
    public final boolean current;

    public LocationChangeEvent(JaldaViaLocation location, boolean current) {
        this.location = location;
        this.current = current;
    }
}
