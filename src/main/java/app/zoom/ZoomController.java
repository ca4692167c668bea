package app.zoom;

import rx.subjects.BehaviorSubject;

/**
 * The map's current maximum zoom for tile sources, shared by the map screens: the map base sets it
 * from its zoom areas, and tile providers that over-zoom follow zoomSubject (a new subscriber gets
 * the last value at once).
 */
public final class ZoomController {
    private static final ZoomController instance = new ZoomController();

    public final BehaviorSubject<Integer> zoomSubject = BehaviorSubject.create();

    private ZoomController() {
    }

    public static ZoomController getInstance() {
        return instance;
    }

    public void setZoomLevel(int zoomLevel) {
        zoomSubject.onNext(zoomLevel);
    }
}
