package com.melrelio.bike_mate_gps.util;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Formats epoch milliseconds in the default time zone, except getDateForGPX, which writes UTC.
 * Each method builds its own SimpleDateFormat, except getDateForGPX, which shares TIME_FORMAT.
 * SimpleDateFormat is not synchronized, so calls to getDateForGPX must not overlap.
 */
public class LocationUtil {
	
	    
	    private static final DateFormat TIME_FORMAT;
	static {
	    // ISO 8601 timestamp format
	    TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    // The Z suffix says UTC, so the time is written in UTC.
	    TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	    // Note that this is a GPX ISO 8601 restricted format...
	}  
	
	public String getDateTime(long time){
		
		Date gpsDate = new Date(time);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		
		return sdf.format(gpsDate);
		
	}
	
	public String getDateTimeNewVersion(long time){
		
		Date gpsDate = new Date(time);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		
		return sdf.format(gpsDate);
		
	}
	public String getDateTimeNewVersionDate(long time){
		
		Date gpsDate = new Date(time);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		return sdf.format(gpsDate);
		
	}
	
	public String getDateTimeMashup(long time){
		
		Date gpsDate = new Date(time);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		return sdf.format(gpsDate);
		
	}
	
	public String getDate(long time){
		
		Date gpsDate = new Date(time);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		
		return sdf.format(gpsDate);
		
	}
	
	public String getTime(long time){
		
		Date gpsDate = new Date(time);
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		
		return sdf.format(gpsDate);
		
	}
	
	public String getDate1(long time){
		
		Date gpsDate = new Date(time);
		
		// Month and day are not zero-padded, so the result length varies.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMd");
		
		return sdf.format(gpsDate);
		
	}
	
	/**
	 * GeoPoint takes microdegrees: 48.123456° becomes 48123456. The int cast truncates toward
	 * zero.
	 */
	public GeoPoint getGeoPoint(Location mCurrentLocation){
		
		return new GeoPoint(
				(int) (mCurrentLocation.getLatitude() * 1E6),
				(int) (mCurrentLocation.getLongitude() * 1E6));
		
	}
	
	public String getDateForGPX(long time){
		
		Date gpsDate = new Date(time);
		
		return TIME_FORMAT.format(gpsDate);
		
	}
	
public String getTimeForGPX(long time){
		
		Date gpsDate = new Date(time);
		
		// "HH" is the 24-hour clock, so afternoon and morning times differ.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		
		return sdf.format(gpsDate);
		
	}
}
