// Stand-in for Tencent's location SDK (the served 7.2.x lacks setAllowCache, and its engine is
// native code bound to Tencent's servers). It takes the device's last known location from
// android.location.LocationManager and its address from android.location.Geocoder on a worker
// thread, then calls the listener on the main thread; with no fix it reports ERROR_NO_FIX.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<TencentLocationListener> listeners = new HashSet<TencentLocationListener>();

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        this.geocoder = new Geocoder(this.context);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /**
     * Reports one location per call, from the device's last known fix, and ignores the request.
     * This is unlike Tencent's SDK, which keeps calling the listener at the request's interval
     * until removeUpdates. Here 0 is always returned.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        listeners.add(listener);
        new Thread() {
            @Override
            public void run() {
                final String address = locate();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!listeners.contains(listener)) {
                            return;
                        }
                        if (address == null) {
                            listener.onLocationChanged(null, TencentLocation.ERROR_NO_FIX, "no fix");
                        } else {
                            listener.onLocationChanged(new TencentLocation() {
                                @Override
                                public String getAddress() {
                                    return address;
                                }
                            }, TencentLocation.ERROR_OK, "");
                        }
                    }
                });
            }
        }.start();
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    private String locate() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location == null) {
                return null;
            }
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            return null;
        }
    }
}
