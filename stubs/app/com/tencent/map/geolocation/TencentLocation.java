// Stand-in for Tencent's location SDK (its engine is native code bound to Tencent's servers): a
// located position, as far as the app reads it.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_NO_FIX = 1;

    String getAddress();
}
