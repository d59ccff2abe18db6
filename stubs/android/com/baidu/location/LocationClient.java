/*
 * Stand-in for Baidu's location client (can't be had): hands on to Android's LocationManager
 * (GPS and network providers) and its Geocoder for the address, and calls its listeners on the
 * main thread. With no provider enabled, or no location permission, it reports one failed fix; so
 * it does when no fix arrives within the caller's scan span.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager != null && locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        try {
            Location last = null;
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0,
                        androidListener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                deliver(last);
            } else if (providers.isEmpty()) {
                deliver(null);
            } else {
                handler.postDelayed(noFix, Math.max(option.scanSpan, 1000));
            }
        } catch (SecurityException e) {
            deliver(null);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(noFix);
        if (locationManager != null) {
            locationManager.removeUpdates(androidListener);
        }
    }

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handler.removeCallbacks(noFix);
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable noFix = new Runnable() {
        @Override
        public void run() {
            deliver(null);
        }
    };

    // null reports a failed fix. A scan span under one second asks for one fix only.
    private void deliver(Location location) {
        if (!started) {
            return;
        }
        final BDLocation bdLocation = new BDLocation();
        if (location != null) {
            bdLocation.latitude = location.getLatitude();
            bdLocation.longitude = location.getLongitude();
            bdLocation.coorType = "wgs84";
            if (option.isNeedAddress) {
                bdLocation.addrStr = address(location);
            }
        }
        if (option.scanSpan < 1000) {
            stop();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A listener may stop the client and unregister itself while being called.
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
        });
    }

    private String address(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no address: the fix is still reported
        }
        return null;
    }
}
