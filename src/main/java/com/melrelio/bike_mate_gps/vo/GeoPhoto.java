/*
 * Carries one photo row as a read-only value: its id, the text and file name shown for it, and
 * where it was taken, given both as a map GeoPoint and as plain latitude and longitude.
 */
package com.melrelio.bike_mate_gps.vo;

import com.google.android.maps.GeoPoint;

/**
 * A photo of the Photo table with where it was taken.
 */
public class GeoPhoto {

	private int _id;
	private int compass;
	private float bearing;
	private long time;
	private String description;
	private String photoName;
	private GeoPoint geoPhotoGeoPoint;
	private double lat;
	private double lon;

	public GeoPhoto(int _id, int compass, float bearing, long time, String description, String photoName, GeoPoint geoPhotoGeoPoint, double lat, double lon) {
		this._id = _id;
		this.compass = compass;
		this.bearing = bearing;
		this.time = time;
		this.description = description;
		this.photoName = photoName;
		// The GeoPoint and lat/lon arrive as separate arguments, so nothing here keeps them
		// describing the same place.
		this.geoPhotoGeoPoint = geoPhotoGeoPoint;
		this.lat = lat;
		this.lon = lon;
	}

	public int get_id() {
		return _id;
	}

	public String getDescription() {
		return description;
	}

	public String getPhotoName() {
		return photoName;
	}

	public GeoPoint getGeoPhotoGeoPoint() {
		return geoPhotoGeoPoint;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
