/*
 * Query holding the geohashes that cover an area; toString prints each one followed by a newline.
 */
package ch.hsr.geohash.queries;

import ch.hsr.geohash.GeoHash;

import java.io.Serializable;
import java.util.List;

public class GeoHashBoundingBoxQuery implements GeoHashQuery, Serializable {

	// hashes covering the queried area
	private List<GeoHash> a;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (GeoHash hash : a) {
			sb.append(hash).append("\n");
		}
		return sb.toString();
	}

}
