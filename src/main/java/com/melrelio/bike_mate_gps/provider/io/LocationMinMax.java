package com.melrelio.bike_mate_gps.provider.io;

/**
 * The bounds, top speed and altitude range of a ride's points, as DatabaseManager.selectLocationMinMax reads them.
 */
public class LocationMinMax {

	private double maxLat;
	private double maxLon;
	private double minLat;
	private double minLon;
	private double maxSpeed;
	private double minAlt;
	private double maxAlt;

	public LocationMinMax(double maxLat, double maxLon, double minLat, double minLon, double maxSpeed, double minAlt, double maxAlt) {
		this.maxLat = maxLat;
		this.maxLon = maxLon;
		this.minLat = minLat;
		this.minLon = minLon;
		this.maxSpeed = maxSpeed;
		this.minAlt = minAlt;
		this.maxAlt = maxAlt;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public double getMaxLon() {
		return maxLon;
	}

	public double getMinLat() {
		return minLat;
	}

	public double getMinLon() {
		return minLon;
	}

	public double getMinAlt() {
		return minAlt;
	}

	public double getMaxAlt() {
		return maxAlt;
	}
}
