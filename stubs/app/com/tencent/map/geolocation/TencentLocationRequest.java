// Stand-in for Tencent's location SDK: the request settings the app gives. The stand-in has no
// engine to tune and reports once per request, so they are taken and not used.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    public TencentLocationRequest setQQ(String qq) {
        return this;
    }
}
