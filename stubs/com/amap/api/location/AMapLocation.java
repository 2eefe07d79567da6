package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * Stand-in for the AMap 1.x location: an Android fix plus the Geocoder's locality as the city.
 */
public class AMapLocation extends Location {

	private final String mCity;
	private final AMapLocException mException;

	public AMapLocation(Location location, String city, int errorCode) {
		super(location);
		mCity = city;
		mException = new AMapLocException(errorCode);
	}

	public String getCity() {
		return mCity;
	}

	public AMapLocException getAMapException() {
		return mException;
	}
}
