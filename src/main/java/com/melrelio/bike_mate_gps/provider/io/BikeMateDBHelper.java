/*
 * Creates and versions the local SQLite database "BikeMate.db", which holds per-track summaries,
 * geotagged photos and recorded track points.
 */
package com.melrelio.bike_mate_gps.provider.io;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BikeMateDBHelper extends SQLiteOpenHelper{
	static final String CREAT_TRACKS_TABLE = "CREATE TABLE TrackInfo (_id INTEGER PRIMARY KEY, NAME TEXT, DESCRIPTION TEXT, STARTTIME INTEGER, STOPTIME INTEGER, TOTALDISTANCE REAL, TOTALTIME INTEGER, MINLAT REAL, MAXLAT REAL, MINLON REAL, MAXLON REAL, AVGMOVINGSPEED INTEGER, MAXSPEED INTEGER, MINELEVATION INTEGER, MAXELEVATION INTEGER, ELEVATIONGAIN INTEGER, CALORIE INTEGER, GPX INTEGER);"; 
	
	static final String CREAT_PHOTO_TABLE = "CREATE TABLE Photo ( _id INTEGER PRIMARY KEY , COMPASS INTEGER, LONGITUDE REAL, LATITUDE REAL, BEARING REAL, TIME INTEGER, DESCRIPTION TEXT, PHOTO_NAME TEXT);"; 
	/**
	 * Only this table uses AUTOINCREMENT, so point ids are never reused. TRACKID and PHOTO_ID are
	 * plain integers with no foreign-key constraint.
	 */
	static final String CREAT_TRACK_POINT_TABLE = "CREATE TABLE TrackPoint (_id INTEGER PRIMARY KEY AUTOINCREMENT, TRACKID INTEGER, LONGITUDE REAL, LATITUDE REAL, TIME INTEGER, TIME_STRING TEXT, ALTITUDE INTEGER, SPEED INTEGER ,PHOTO_ID INTEGER,CAL INTEGER);"; 	
	/**
	 * Ends with a space so a table name can be appended directly.
	 */
	static final String DROP_TABLE_IF_EXISTS ="DROP TABLE IF EXISTS "; 

	public BikeMateDBHelper(Context context){

		// Schema version 1. Raising it makes SQLite call onUpgrade on existing installs, which
		// wipes all stored tracks, points and photos.
		super(context, "BikeMate.db", null, 1);

	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREAT_TRACKS_TABLE);
		db.execSQL(CREAT_PHOTO_TABLE);
		db.execSQL(CREAT_TRACK_POINT_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop every table and rebuild the schema from scratch
		db.execSQL(DROP_TABLE_IF_EXISTS+"TrackInfo");
		db.execSQL(DROP_TABLE_IF_EXISTS+"Photo");
		db.execSQL(DROP_TABLE_IF_EXISTS+"TrackPoint");
		onCreate(db);
	}
	
}
