/*
 * Circle query with a center point and a radius kept in meters.
 */
package ch.hsr.geohash.queries;

import ch.hsr.geohash.WGS84Point;

import java.io.Serializable;

public class GeoHashCircleQuery implements GeoHashQuery, Serializable {

	// center of the circle
	private WGS84Point b;

	// radius in meters
	private double a;

	@Override
	public String toString() {
		return "Cicle Query [center=" + b + ", radius=" + a() + "]";
	}

	/**
	 * A radius of 1500 prints as "1.5km", while exactly 1000 stays "1000.0m".
	 */
	private String a() {
		if (a > 1000) {
			return (a / 1000) + "km";
		}
		return a + "m";
	}

}
