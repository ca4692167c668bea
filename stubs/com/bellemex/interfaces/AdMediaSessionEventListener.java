// Stand-in for the Bellemex SDK's AdMediaSessionEventListener: an ad's media session starting and
// finishing.
package com.bellemex.interfaces;

import com.bellemex.AdSpace;

public interface AdMediaSessionEventListener {

    void onMediaSessionStarting(AdSpace adSpace);

    void onMediaSessionFinished(AdSpace adSpace);
}
