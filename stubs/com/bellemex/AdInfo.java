// Stand-in for the Bellemex SDK's AdInfo: only its ad type is named by the listeners (the stand-in
// AdSpace never loads an ad, so no type is ever given).
package com.bellemex;

public class AdInfo {

    public enum AdType {
    }
}
