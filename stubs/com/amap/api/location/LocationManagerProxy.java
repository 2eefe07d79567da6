package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AMap 1.x LocationManagerProxy (written from MainActivity), over Android's
 * LocationManager and Geocoder: the "lbs" request listens to the network provider; each fix is
 * geocoded off the main thread and reaches the listener on the main thread as an AMapLocation
 * whose city is the locality (error code 1 when the Geocoder fails).
 */
public class LocationManagerProxy {

	private final LocationManager mManager;
	private final Geocoder mGeocoder;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context.getApplicationContext());
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				geocode(location, listener);
			}
		};
		mListeners.put(listener, l);
		// The provider argument is ignored and Android's network provider is always used, unlike
		// AMap, where "lbs" selects AMap's own network positioning.
		mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, l);
	}

	private void geocode(final Location location, final AMapLocationListener listener) {
		new Thread() {
			@Override
			public void run() {
				String city = null;
				int code = 0;
				try {
					List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						city = list.get(0).getLocality();
					}
				} catch (Exception e) {
					code = 1;
				}
				final AMapLocation aMapLocation = new AMapLocation(location, city, code);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onLocationChanged(aMapLocation);
					}
				});
			}
		}.start();
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = mListeners.remove(listener);
		if (l != null) {
			mManager.removeUpdates(l);
		}
	}

	public void destroy() {
		for (LocationListener l : mListeners.values()) {
			mManager.removeUpdates(l);
		}
		mListeners.clear();
	}
}
