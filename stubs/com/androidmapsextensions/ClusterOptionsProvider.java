// Stand-in for android-maps-extensions' ClusterOptionsProvider (the options of a cluster of
// markers); the in-memory map does no clustering.
package com.androidmapsextensions;

import java.util.List;

public interface ClusterOptionsProvider {
    ClusterOptions getClusterOptions(List<Marker> markers);
}
