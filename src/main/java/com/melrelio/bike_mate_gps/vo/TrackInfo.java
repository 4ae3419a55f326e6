/*
 * Holds one saved ride's summary as an immutable value built in a single constructor call:
 * calories, elapsed seconds and distance, speed and elevation figures, start and stop times, and
 * the latitude/longitude box the ride covers.
 */
package com.melrelio.bike_mate_gps.vo;

/**
 * A saved ride: its TrackInfo row. Elapsed time is in seconds, distance in metres, speeds in km/h.
 */
public class TrackInfo {

	private int _id;
	private int calorie;
	private String name;
	private String description;
	private int elapseTime;
	/**
	 * Start and stop are epoch milliseconds; the tests build startTime as stopTime minus elapsed
	 * seconds times 1000, but elapseTime is stored on its own, so nothing here makes the three
	 * agree.
	 */
	private long startTime;
	private long stopTime;
	private float distance;
	private float maxSpeed;
	private float minElevation;
	private float maxElevation;
	private float elevationGain;
	private float avgMovingSpeed;
	/**
	 * Bounding box as supplied by the caller; a three-point test ride from 37.50 to 37.52 north
	 * and 127.00 to 127.02 east is stored with exactly those four values.
	 */
	private double minLat;
	private double maxLat;
	private double minLon;
	private double maxLon;

	public TrackInfo(int _id, int calorie, String name, String description, int elapseTime, long startTime, long stopTime, float distance, float maxSpeed, float minElevation, float maxElevation, float elevationGain, float avgMovingSpeed, double minLat, double maxLat, double minLon, double maxLon) {
		this._id = _id;
		this.calorie = calorie;
		this.name = name;
		this.description = description;
		this.elapseTime = elapseTime;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.distance = distance;
		this.maxSpeed = maxSpeed;
		this.minElevation = minElevation;
		this.maxElevation = maxElevation;
		this.elevationGain = elevationGain;
		this.avgMovingSpeed = avgMovingSpeed;
		this.minLat = minLat;
		this.maxLat = maxLat;
		this.minLon = minLon;
		this.maxLon = maxLon;
	}

	public int getCalorie() {
		return calorie;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getElapseTime() {
		return elapseTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public float getDistance() {
		return distance;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public float getMinElevation() {
		return minElevation;
	}

	public float getMaxElevation() {
		return maxElevation;
	}

	public float getElevationGain() {
		return elevationGain;
	}

	public float getAvgMovingSpeed() {
		return avgMovingSpeed;
	}

	public double getMinLat() {
		return minLat;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public double getMinLon() {
		return minLon;
	}

	public double getMaxLon() {
		return maxLon;
	}
}
