package com.amap.api.location.core;

/**
 * Stand-in for the AMap 1.x location error: code 0 means no error.
 */
public class AMapLocException {

	private final int mErrorCode;

	public AMapLocException(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
