// Stand-in for the Bellemex SDK's PrefetchStatus, named by AdEventListener (the stand-in AdSpace
// prefetches nothing).
package com.bellemex.adspace.models;

public enum PrefetchStatus {
}
