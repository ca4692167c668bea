package livelocation;

import com.jaldavia.app.views.base.BaseActivity;

import livedata.LocationLiveData;

/**
 * The device's location for a screen (see LocationLiveData).
 */
public class AndroidxLocationManager extends LocationLiveData {

    public AndroidxLocationManager(BaseActivity activity) {
        super(activity);
    }
}
