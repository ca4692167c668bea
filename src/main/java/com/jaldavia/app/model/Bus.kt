/*
 * Shared Rx subject for splash locations; subscribers only get locations sent after subscribing.
 */
package com.jaldavia.app.model

import com.jaldavia.app.location.JaldaViaLocation
import rx.subjects.PublishSubject

val splashLocationPublisher = PublishSubject.create<JaldaViaLocation>()
fun showSplashLocation( location: JaldaViaLocation )
{
    splashLocationPublisher.onNext( location )
}
