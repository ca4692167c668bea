/*
 * Iterator over GeoHash values starting from b: hasNext holds while b.a(a.b()) is zero or less,
 * and remove is refused.
 */
package ch.hsr.geohash.util;

import ch.hsr.geohash.GeoHash;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BoundingBoxGeoHashIterator implements Iterator {

    // next hash to return
    private GeoHash b;
    // bounding box being iterated
    private TwoGeoHashBoundingBox a;

    @Override
    public Object next() {
        return a();
    }

    @Override
    public boolean hasNext() {
        return b.a(a.b()) <= 0;
    }

    /**
     * Keeps the current hash, then advances b with b.a() until a.a().a(b.d()) is true or hasNext
     * fails, and returns the kept hash.
     */
    public GeoHash a() {
        GeoHash tmp = b;
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        b = b.a();
        while (hasNext() && !a.a().a(b.d())) {
            b = b.a();
        }
        return tmp;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
