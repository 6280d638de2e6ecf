package com.message.util.tools;

/**
 * A point of a location message (Baidu/gcj02 coordinates).
 */
public class LocationCoordinate2D {

	public double latitude;

	public double longitude;
}
