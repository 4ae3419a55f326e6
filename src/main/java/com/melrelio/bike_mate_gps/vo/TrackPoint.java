/*
 * Holds one recorded point of a ride as a value set once in the constructor and read through
 * getters.
 */
package com.melrelio.bike_mate_gps.vo;

/**
 * One recorded point of a ride: speed in m/s, distance in metres, time in epoch milliseconds.
 */
public class TrackPoint {

	private double longitude;
	private double latitude;
	private float speed;
	private int photoId;
	private int cal;
	private float distance;
	private int step;
	private long time;
	private double altitude;

	/**
	 * The constructor takes longitude before latitude, the reverse of GeoPhoto's lat, lon order,
	 * so swapped arguments still compile and silently mirror the point.
	 */
	public TrackPoint(double longitude, double latitude, float speed, int photoId, int cal, float distance, int step, long time, double altitude) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.speed = speed;
		this.photoId = photoId;
		this.cal = cal;
		this.distance = distance;
		this.step = step;
		this.time = time;
		this.altitude = altitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public float getSpeed() {
		return speed;
	}

	public int getCal() {
		return cal;
	}

	public float getDistance() {
		return distance;
	}

	public long getTime() {
		return time;
	}

	public double getAltitude() {
		return altitude;
	}
}
