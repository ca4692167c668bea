/*
 * Checks that LocationLiveData, once observed, first takes the provider's last known location and
 * then follows simulated GPS updates. It also checks that it stops following them once its only
 * observer is removed. Robolectric's shadow location manager supplies the locations. The main
 * looper is idled after each step so that posted deliveries run before the value is read.
 */
package livedata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.lifecycle.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's location reaches the LiveData from Android's location service.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationLiveDataTest {

    private static Location fix(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(5.1);
        location.setTime(time);
        // The elapsed-realtime stamp is the same instant as the wall-clock time in nanoseconds:
        // 1000 ms becomes 1,000,000,000 ns.
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        return location;
    }

    @Test
    public void lastKnownFixFirstThenUpdatesWhileObserved() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.0, 1000));

        LocationLiveData data = new LocationLiveData(app);
        Observer<Location> observer = location -> { };
        data.observeForever(observer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(52.0, data.getValue().getLatitude(), 1e-9);

        locationManager.simulateLocation(fix(52.5, 20_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(52.5, data.getValue().getLatitude(), 1e-9);

        data.removeObserver(observer);
        locationManager.simulateLocation(fix(53.0, 40_000));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the observer is removed, the 53.0 location must not reach the LiveData, so the
        // value stays at 52.5.
        assertEquals(52.5, data.getValue().getLatitude(), 1e-9);
    }
}
