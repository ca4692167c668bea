package livedata;

import com.jaldavia.app.views.base.BaseActivity;

/**
 * The device's location for a screen (see LocationLiveData).
 */
public class CurrentLocationLiveData extends LocationLiveData {

    public CurrentLocationLiveData(BaseActivity activity) {
        super(activity);
    }
}
