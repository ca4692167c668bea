// Stand-in for the part of Google Play services that backs play-services-maps' own classes
// (CameraUpdateFactory, BitmapDescriptorFactory, Projection, UiSettings), which can't run here.
// It feeds plain delegates to the library's hooks: a camera update is a CameraMove on the camera
// position, a bitmap descriptor wraps its source (resource id, bitmap or path). The in-memory map
// of com.androidmapsextensions applies them with a linear projection.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class StubMapsDelegates {

    /** What a CameraUpdate holds: the new camera, computed from the current one. */
    public interface CameraMove {
        CameraPosition apply(CameraPosition camera);
    }

    private static boolean installed;

    private StubMapsDelegates() {
    }

    /** Degrees of longitude (and, in this linear projection, latitude) per pixel at a zoom. */
    public static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /** Hands the factories their delegates, once per process (as MapsInitializer would). */
    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        CameraUpdateFactory.zza(new CameraUpdates());
        com.google.android.gms.maps.model.BitmapDescriptorFactory.zza(new BitmapDescriptors());
    }

    public static Projection projection(IProjectionDelegate delegate) {
        return new Projection(delegate);
    }

    /** Settings kept in memory; every one starts enabled. */
    public static UiSettings uiSettings() {
        Map<String, Boolean> settings = new HashMap<>();
        IUiSettingsDelegate delegate = (IUiSettingsDelegate) Proxy.newProxyInstance(
                IUiSettingsDelegate.class.getClassLoader(), new Class<?>[]{IUiSettingsDelegate.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.startsWith("set")) {
                        settings.put(name.substring(3), (Boolean) args[0]);
                        return null;
                    }
                    if (name.startsWith("is")) {
                        return settings.getOrDefault(name.substring(2), true);
                    }
                    return null;
                });
        return new UiSettings(delegate);
    }

    private static IObjectWrapper move(CameraMove move) {
        return ObjectWrapper.wrap(move);
    }

    private static CameraPosition at(LatLng target, float zoom, CameraPosition camera) {
        return new CameraPosition(target, zoom, camera.tilt, camera.bearing);
    }

    private static final class CameraUpdates implements ICameraUpdateFactoryDelegate {
        @Override
        public IObjectWrapper zoomIn() {
            return zoomBy(1);
        }

        @Override
        public IObjectWrapper zoomOut() {
            return zoomBy(-1);
        }

        @Override
        public IObjectWrapper scrollBy(float x, float y) {
            return move(camera -> {
                double degrees = degreesPerPixel(camera.zoom);
                return at(new LatLng(camera.target.latitude - y * degrees, camera.target.longitude + x * degrees), camera.zoom, camera);
            });
        }

        @Override
        public IObjectWrapper zoomTo(float zoom) {
            return move(camera -> at(camera.target, zoom, camera));
        }

        @Override
        public IObjectWrapper zoomBy(float amount) {
            return move(camera -> at(camera.target, camera.zoom + amount, camera));
        }

        @Override
        public IObjectWrapper zoomByWithFocus(float amount, int x, int y) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public IObjectWrapper newCameraPosition(CameraPosition position) {
            return move(camera -> position);
        }

        @Override
        public IObjectWrapper newLatLng(LatLng target) {
            return move(camera -> at(target, camera.zoom, camera));
        }

        @Override
        public IObjectWrapper newLatLngZoom(LatLng target, float zoom) {
            return move(camera -> at(target, zoom, camera));
        }

        @Override
        public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public IObjectWrapper newLatLngBoundsWithSize(LatLngBounds bounds, int width, int height, int padding) {
            throw new UnsupportedOperationException("not used by the app");
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** A descriptor wraps what it was made from: an Integer resource id, a Bitmap or a String. */
    private static final class BitmapDescriptors implements zze {
        @Override
        public IObjectWrapper zza(int resourceId) {
            return ObjectWrapper.wrap(resourceId);
        }

        @Override
        public IObjectWrapper zza(String assetName) {
            return ObjectWrapper.wrap(assetName);
        }

        @Override
        public IObjectWrapper zzb(String fileName) {
            return ObjectWrapper.wrap(fileName);
        }

        @Override
        public IObjectWrapper zzi() {
            return ObjectWrapper.wrap(0f);
        }

        @Override
        public IObjectWrapper zza(float hue) {
            return ObjectWrapper.wrap(hue);
        }

        @Override
        public IObjectWrapper zza(Bitmap bitmap) {
            return ObjectWrapper.wrap(bitmap);
        }

        @Override
        public IObjectWrapper zzc(String path) {
            return ObjectWrapper.wrap(path);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
