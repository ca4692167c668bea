/*
 * Declares the callback that sets a location's favorite state to a given value.
 */
package com.jaldavia.app.localweather;

import com.jaldavia.app.location.JaldaViaLocation;

public interface FavoriteContract {

    void setFavorite(boolean newState, JaldaViaLocation location);
}
