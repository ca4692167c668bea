// Stand-in for Google Mobile Ads' CustomEvent (SDK 19.x): the lifecycle that mediation forwards to a
// custom event, which it creates by class name (no-argument constructor).
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {

    void onDestroy();

    void onPause();

    void onResume();
}
