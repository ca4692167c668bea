package com.jaldavia.app.model

import com.jaldavia.app.location.JaldaViaLocation
import events.EventPublisher

/**
 * One shared publisher; every subscriber gets each location passed to showSplashLocation.
 */
val splashLocationPublisher = EventPublisher.create<JaldaViaLocation>()
fun showSplashLocation( location: JaldaViaLocation )
{
    splashLocationPublisher.publish( location )
}
