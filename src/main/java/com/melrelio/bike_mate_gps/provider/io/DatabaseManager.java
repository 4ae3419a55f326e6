/*
 * Stores and reads a cycling app's rides and photos in SQLite through the helper: a TrackInfo
 * table of per-ride summaries, a Photo table, and one point table per ride named Track plus the
 * ride's _id. SQLite table names ignore case, so track5 and Track5 are the same table. Each data
 * method takes the writable database from the helper, runs its SQL, maps cursor rows into
 * TrackPoint, TrackInfo, GeoPhoto, GeoPoint, lists or arrays, and most close the database before
 * returning. The only state shared between methods is the sqliteDB field, which every call
 * overwrites. A ride's Track table must exist, via creatTrackPointTable, before the per-ride
 * inserts and queries can use it, and removing a ride takes both dropping that table and deleting
 * its TrackInfo row.
 */
package com.melrelio.bike_mate_gps.provider.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.melrelio.bike_mate_gps.util.LocationUtil;
import com.melrelio.bike_mate_gps.vo.GeoPhoto;
import com.melrelio.bike_mate_gps.vo.TrackInfo;
import com.melrelio.bike_mate_gps.vo.TrackPoint;

import java.util.ArrayList;

public class DatabaseManager {
   /**
    * Name of the summary table, used by the ContentValues inserts and updates; the raw SQL strings
    * spell it in other cases, which SQLite treats as the same table.
    */
   static final String TRACK_INFO = "TrackInfo";
    private BikeMateDBHelper bikeMateDB;
    /**
     * Overwritten at the start of every data method and closed at its end, so it holds nothing
     * between calls; a method that calls another, such as deleteAllPhoto or deleteAllTrack, has it
     * replaced partway through.
     */
    private  SQLiteDatabase sqliteDB;
    
    /**
     * Only builds the helper; no database is opened until the first data method runs.
     */
    public DatabaseManager(Context context){
        bikeMateDB = new BikeMateDBHelper(context);
    }
    
    public void dbManagerClose(){
        bikeMateDB.close();
    }
    
    /**
     * Adds a TrackInfo row whose NAME and DESCRIPTION are both the text "1"; the other columns
     * take their table defaults.
     */
    public void insertTempTrack(int trackId){
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("NAME", "1");
        row.put("DESCRIPTION", "1");
        sqliteDB.insert(TRACK_INFO, null, row);
        sqliteDB.close();
    }
    
    /**
     * Returns a two-element list of the highest speed and the highest distance in the ride's Track
     * table. An aggregate query without GROUP BY gives exactly one row, so the loop runs once; on
     * an empty table both maxima are NULL and read back as 0. If the query throws, for example
     * because the Track table does not exist, the result is null rather than a list, so callers
     * must check for null.
     */
    public ArrayList<Float> selectBeforScreenInfo(int trackId){
        sqliteDB = bikeMateDB.getWritableDatabase();
        String sql = "select max(speed), max(distance) from track" + trackId;
        ArrayList<Float> beforScreenInfoList = new ArrayList<Float>();

        try {
            Cursor c = sqliteDB.rawQuery(sql, null);
            while(c.moveToNext()){
                beforScreenInfoList.add(c.getFloat(0));
                beforScreenInfoList.add(c.getFloat(1));
            }
            c.close();
            sqliteDB.close();
        } catch (Exception e) {
            beforScreenInfoList = null;
        }
        return beforScreenInfoList;
    }
    
    /**
     * Builds one TrackPoint per row of the ride's Track table, in whatever order SQLite returns
     * them, since the query has no ORDER BY. Unlike selectBeforScreenInfo, an exception here is
     * swallowed and the list built so far is returned, which is empty when the table is missing.
     */
    public ArrayList<TrackPoint> selectAllTrackPoints(int trackId){
        sqliteDB = bikeMateDB.getWritableDatabase();
        String sql = "select LONGITUDE, LATITUDE, TIME, altitude, SPEED, PHOTO_ID, CAL, distance, step from track"+trackId;
         TrackPoint trackPoint;
         ArrayList<TrackPoint> trackPoints = new ArrayList<TrackPoint>();

        try {
            Cursor c = sqliteDB.rawQuery(sql, null);
            while(c.moveToNext()){
                double longitude = c.getDouble(0);
                double latitude = c.getDouble(1);
                long time = c.getLong(2);
                // ALTITUDE and SPEED keep their fractions, so a speed of 5.7 stored as REAL comes
                // back as 5.7.
                double altitude = c.getDouble(3);
                float speed = c.getFloat(4);
                int photoId = c.getInt(5);
                int cal = c.getInt(6);
                float distance = c.getFloat(7);
                // Photo-only rows from insertTrackPhoto have NULL coordinates, speed and step, and
                // they come through here as zeros rather than being filtered out.
                int step = c.getInt(8);
                
                // The constructor takes speed, photoId, cal, distance and step before time and
                // altitude, which is not the SELECT order, so a new column must be added to both
                // the query and this argument list at matching places.
                trackPoint = new TrackPoint(longitude, latitude, speed, photoId, cal, distance, step, time, altitude);
                trackPoints.add(trackPoint);
            }
            c.close();
            sqliteDB.close();
        } catch (Exception e) {
            
        }
        return trackPoints;
    }
    
    /**
     * Lists every ride summary ordered by _id descending. Only the selected columns are filled;
     * the bounding box and the other slots receive 0, so code using this list cannot rely on those
     * fields.
     */
    public ArrayList<TrackInfo> selectAllTrackInfo() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String qur = "select  name, description, startTime, stopTime, totaldistance , totalTime, avgMovingSpeed, maxSpeed, "
                + "_id, CALORIE from TrackInfo  order by _id desc";
        Cursor c = sqliteDB.rawQuery(qur, null);
        TrackInfo trackInfo;
        ArrayList<TrackInfo> alTrackInfo = new ArrayList<TrackInfo>();
        while (c.moveToNext()) {

            String name = c.getString(0);
            String description = c.getString(1);
            long startTime = c.getLong(2);
            long stopTime = c.getLong(3);
            float distance = c.getFloat(4);
            int elapseTime = c.getInt(5);
            float movingSpeed = c.getFloat(6);
            float maxSpeed = c.getFloat(7);
            int _id = c.getInt(8);
            int calorie = c.getInt(9);

            trackInfo = new TrackInfo(_id, calorie, name, description, elapseTime,
                    startTime, stopTime, distance, maxSpeed, 0, 0, 0,
                    movingSpeed, 0, 0, 0, 0);
            alTrackInfo.add(trackInfo);
        }
        c.close();
        sqliteDB.close();
        return alTrackInfo;
    }

    /**
     * Same mapping as selectAllTrackInfo, but without ORDER BY, so rows come back in whatever
     * order SQLite returns them.
     */
    public ArrayList<TrackInfo> selectAllTrackInfoForCalendar() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String qur = "select  name, description, startTime, stopTime, totaldistance , totalTime, avgMovingSpeed, maxSpeed, "
                + "_id, CALORIE from TrackInfo";
        Cursor c = sqliteDB.rawQuery(qur, null);
        TrackInfo trackInfo;
        ArrayList<TrackInfo> alTrackInfo = new ArrayList<TrackInfo>();
        while (c.moveToNext()) {

            String name = c.getString(0);
            String description = c.getString(1);
            long startTime = c.getLong(2);
            long stopTime = c.getLong(3);
            float distance = c.getFloat(4);
            int elapseTime = c.getInt(5);
            float movingSpeed = c.getFloat(6);
            float maxSpeed = c.getFloat(7);
            int _id = c.getInt(8);
            int calorie = c.getInt(9);

            trackInfo = new TrackInfo(_id, calorie, name, description, elapseTime,
                    startTime, stopTime, distance, maxSpeed, 0, 0, 0,
                    movingSpeed, 0, 0, 0, 0);
            alTrackInfo.add(trackInfo);
        }
        c.close();
        sqliteDB.close();
        return alTrackInfo;
    }

    /**
     * Reads one ride's full summary including its bounding box, and returns null when no TrackInfo
     * row has this _id. The query lists description before name, and the constructor takes name
     * before description and the box as minLat, maxLat, minLon, maxLon, so cursor indices and
     * argument positions have to change together.
     */
    public TrackInfo selectTrackInfo(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String qur = "select description, starttime, stoptime, totaldistance, totaltime, avgmovingspeed, maxspeed, maxLat, maxLon, minLat, minLon, name , calorie "
                + " from trackinfo where _id= " + trackId;
        Cursor c = sqliteDB.rawQuery(qur, null);
        TrackInfo trackInfo = null;
        while (c.moveToNext()) {
            String description = c.getString(0);
            long startTime = c.getLong(1);
            long stopTime = c.getLong(2);
            float distance = c.getFloat(3);
            int elapseTime = c.getInt(4);
            float avgMovingSpeed = c.getFloat(5);
            float maxSpeed = c.getFloat(6);
            double maxLat = c.getDouble(7);
            double maxLon = c.getDouble(8);
            double minLat = c.getDouble(9);
            double minLon = c.getDouble(10);
            String name = c.getString(11);
            int calorie = c.getInt(12);

            trackInfo = new TrackInfo(trackId, calorie, name, description,
                    elapseTime, startTime, stopTime, distance, maxSpeed, 0, 0, 0,
                    avgMovingSpeed, minLat, maxLat, minLon, maxLon);
        }
        c.close();
        sqliteDB.close();
        return trackInfo;
    }

    /**
     * Empties Photo and then calls seqPhoto. Removing the sqlite_sequence row resets the
     * AUTOINCREMENT counter, so the next photo inserted without an explicit _id starts again at 1
     * instead of following the highest id ever used.
     */
    public void deleteAllPhoto() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String sql = "delete from photo";
        sqliteDB.execSQL(sql);
        sqliteDB.close();
        seqPhoto();
    }

    public void seqPhoto() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String sql = "delete from sqlite_sequence where name = 'Photo'";
        sqliteDB.execSQL(sql);
        sqliteDB.close();
    }

    /**
     * Collects every ride _id and drops each ride's Track table while the cursor is still being
     * read. It deletes the TrackInfo rows only afterwards, since those rows supply the ids that
     * name the tables. dropDataTabls overwrites sqliteDB on each call, so the close after the loop
     * acts on the instance stored last.
     */
    public void deleteAllTrack() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String sql = "select _id from trackInfo";
        Cursor c = sqliteDB.rawQuery(sql, null);
        ArrayList<Integer> trackIds = new ArrayList<Integer>();
        while (c.moveToNext()) {
            int trackId = c.getInt(0);
            trackIds.add(trackId);
            dropDataTabls(trackId);
        }
        c.close();
        sqliteDB.close();
        deleteAllTrackInfo(trackIds);
    }

    private void deleteAllTrackInfo(ArrayList<Integer> trackIds) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String sql = "delete from trackinfo";
        sqliteDB.execSQL(sql);
        sqliteDB.close();
    }

    /**
     * Returns the ride's located points, skipping rows with NULL longitude, such as the photo
     * links added by insertTrackPhoto. Distance and step are not selected and are passed to
     * TrackPoint as 0.
     */
    public ArrayList<TrackPoint> selectTrackName(int trackId) {
        TrackPoint track;

        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("SELECT longitude, latitude, time, altitude,"
                + " photo_id, cal, speed FROM Track" + trackId + " where longitude is not null", null);

        ArrayList<TrackPoint> trackPoint = new ArrayList<TrackPoint>();

        while (c.moveToNext()) {
            double longitude = c.getDouble(0);
            double latitude = c.getDouble(1);
            long time = c.getLong(2);
            double altitude = c.getDouble(3);
            int photoId = c.getInt(4);
            int cal = c.getInt(5);
            float speed = c.getFloat(6);
            track = new TrackPoint(longitude, latitude, speed, photoId, cal, 0, 0, time, altitude);
            trackPoint.add(track);
        }
        c.close();
        sqliteDB.close();
        return trackPoint;
    }

    /**
     * Finds rides by name and returns {starttime, stoptime, totaltime}. If several rides share the
     * name, the last row read wins; if none match, all three entries stay 0. String.valueOf turns
     * a null name into the text "null", so a null argument searches for that literal name instead
     * of failing the bind.
     */
    public long[] getTrackStartAndStoptime(String name) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("select starttime, stoptime, totaltime from trackinfo where name= ?",
                new String[] { String.valueOf(name) });

        long[] trackStartAndStopTime = new long[3];
        while (c.moveToNext()) {
            trackStartAndStopTime[0] = c.getLong(0);
            trackStartAndStopTime[1] = c.getLong(1);
            trackStartAndStopTime[2] = c.getLong(2);
        }
        c.close();
        sqliteDB.close();
        return trackStartAndStopTime;
    }

    /**
     * Takes the highest CAL value by sorting descending with LIMIT 1. SQLite sorts NULL lowest, so
     * NULL is returned, as 0, only when no row has a value; an empty table also gives 0.
     */
    public int getCal(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("SELECT cal FROM track" + trackId
                + " ORDER BY cal DESC LIMIT 1", null);

        int cal = 0;
        while (c.moveToNext()) {
            cal = c.getInt(0);
        }
        c.close();
        sqliteDB.close();
        return cal;
    }

    public void deleteTrackinfo(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        sqliteDB.execSQL("delete from trackinfo where _id =" + trackId);
        sqliteDB.close();
    }

    /**
     * Returns the NAME of the TrackInfo row with this _id, or null when there is no such row.
     */
    public String getTrackPointTableName(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String sql = "select Name from trackInfo where _id = " + trackId;
        Cursor c = sqliteDB.rawQuery(sql, null);
        String trackPointTableName = null;
        while (c.moveToNext()) {
            trackPointTableName = c.getString(0);
        }
        c.close();
        return trackPointTableName;

    }

    /**
     * Returns the highest TrackInfo _id, or 0 for an empty table. insertTrackInfo(long) does not
     * return the id of the row it adds, and this lookup yields that id as long as no row has a
     * larger _id.
     */
    public int checkTrackId() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("SELECT _id FROM TrackInfo ORDER BY _id DESC LIMIT 1", null);

        int trackId = 0;
        while (c.moveToNext()) {
            trackId = c.getInt(0);
        }
        c.close();
        sqliteDB.close();
        return trackId;
    }

    /**
     * A stoptime of 0, 1 or NULL counts as paused, and so does a missing row. The value is read
     * whole with getLong, as the millisecond timestamp it is.
     */
    public boolean checkPause(int trackId) {
        boolean isPause = false;
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("SELECT stoptime FROM TrackInfo where _id= " + trackId, null);
        long stopTime = 0;
        while (c.moveToNext()) {
            stopTime = c.getLong(0);
        }
        c.close();
        sqliteDB.close();
        if (stopTime <= 1)
            isPause = true;
        return isPause;
    }

    public int countTrack() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("SELECT count(_id) FROM TrackInfo", null);

        int count = 0;
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        sqliteDB.close();
        return count;
    }

    /**
     * The values are bound as parameters, so quotes or other SQL characters in the name or
     * description are stored as typed.
     */
    public void updateTrackInfo(String name, String description, int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        sqliteDB.execSQL("update trackinfo set name=?, description=? where _id=?;",
                new Object[] { name, description, trackId });
        sqliteDB.close();
    }

    /**
     * Starts a ride summary that holds only STARTTIME; the remaining columns keep their defaults
     * until the long updateTrackInfo overload fills them in.
     */
    public void insertTrackInfo(long currentTime) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("STARTTIME", currentTime);
        sqliteDB.insert(TRACK_INFO, null, row);
        row.clear();
        sqliteDB.close();
    }

    /**
     * The trackId is concatenated into the WHERE clause; if no row matches, the update changes
     * nothing and raises no error.
     */
    public void updateTrackName(int trackId, String reNameTable) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("name", reNameTable);
        sqliteDB.update(TRACK_INFO, row, "_id=" + trackId, null);
        sqliteDB.close();
    }

    /**
     * Creates a single TrackPoint table keyed by a TRACKID column, separate from the per-ride
     * Track tables the other methods use. A plain CREATE TABLE throws SQLException if the table
     * already exists, so this can succeed only once per database.
     */
    public void insertTempTrackPoint() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        sqliteDB.execSQL("CREATE TABLE TrackPoint (_id INTEGER PRIMARY KEY AUTOINCREMENT, TRACKID INTEGER, LONGITUDE REAL, LATITUDE REAL, TIME REAL, TIME_STRING TEXT, ALTITUDE REAL, SPEED REAL ,PHOTO_ID INTEGER,CAL INTEGER);");
        sqliteDB.close();
    }

    /**
     * Gets the ride's bounds in one aggregate pass and passes them to LocationMinMax as max
     * latitude, max longitude, min latitude, min longitude, max speed, min altitude and max
     * altitude, not in SELECT order. MIN and MAX skip NULLs, so photo-only rows don't drag the box
     * toward 0. The aggregate always returns a row, so the result is null only if the query
     * throws, and a table with no located rows gives 0 everywhere.
     */
    public LocationMinMax selectLocationMinMax(int trackId) {
        LocationMinMax locationMinMax = null;
        sqliteDB = bikeMateDB.getWritableDatabase();
        String query = "SELECT max(LONGITUDE), max(LATITUDE),min(LATITUDE),min(LONGITUDE), max(speed), min(ALTITUDE), max(ALTITUDE) "
                + " from Track" + trackId;

        Cursor c = sqliteDB.rawQuery(query, null);
        while (c.moveToNext()) {
            locationMinMax = new LocationMinMax(c.getDouble(1), c.getDouble(0), c.getDouble(2), c.getDouble(3), c.getDouble(4),
                    c.getDouble(5), c.getFloat(6));
        }
        c.close();
        sqliteDB.close();
        return locationMinMax;
    }

    /**
     * Appends one GPS fix: TIME is the fix time in epoch milliseconds from Location.getTime, and
     * SPEED is metres per second from getSpeed. PHOTO_ID and STEP are not set and stay NULL, so
     * getTrackCount(int) does not count these rows.
     */
    public void insertTrackPoint(Location location, int cal, int trackId, float distance) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("TRACKID", trackId);
        row.put("LONGITUDE", location.getLongitude());
        row.put("LATITUDE", location.getLatitude());
        row.put("TIME", location.getTime());
        row.put("ALTITUDE", location.getAltitude());
        row.put("SPEED", location.getSpeed());
        row.put("CAL", cal);
        row.put("distance", distance);
        sqliteDB.insert("track" + trackId, null, row);
        sqliteDB.close();
    }
    
    /**
     * Copies the same columns from an existing TrackPoint as the Location overload does; its photo
     * id and step are not written.
     */
    public void insertTrackPoint(TrackPoint trackPoint, int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("TRACKID", trackId);
        row.put("LONGITUDE", trackPoint.getLongitude());
        row.put("LATITUDE", trackPoint.getLatitude());
        row.put("TIME", trackPoint.getTime());
        row.put("ALTITUDE", trackPoint.getAltitude());
        row.put("SPEED", trackPoint.getSpeed());
        row.put("CAL", trackPoint.getCal());
        row.put("distance", trackPoint.getDistance());
        sqliteDB.insert("track" + trackId, null, row);
        sqliteDB.close();
    }

    /**
     * IF EXISTS turns dropping a missing table into a no-op rather than an error, so
     * deleteAllTrack can call this for every TrackInfo row whether or not a Track table was ever
     * created.
     */
    public void dropDataTabls(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String dropTrackpointTableQuery = "drop table if exists track" + trackId;
        sqliteDB.execSQL(dropTrackpointTableQuery);
        sqliteDB.close();
    }

    /**
     * Does the same NAME lookup as getTrackPointTableName and returns null when no row matches;
     * getTrackName returns an empty string in that case instead.
     */
    public String selectTrackPointName(int trackId) {

        sqliteDB = bikeMateDB.getWritableDatabase();
        String selectTrackPointTableNameQuery = "SELECT NAME from TrackInfo where _id=" + trackId;
        Cursor c = sqliteDB.rawQuery(selectTrackPointTableNameQuery, null);
        String trackPointName = null;
        while (c.moveToNext()) {
            trackPointName = c.getString(0);
        }
        c.close();
        sqliteDB.close();
        return trackPointName;
    }

    /**
     * Writes a finished ride's summary into its existing TrackInfo row and leaves STARTTIME and
     * GPX untouched. Once STOPTIME is above 1, checkPause reports the ride as not paused, and
     * getTrackCount() starts counting it because STOPTIME is no longer NULL.
     */
    public void updateTrackInfo(int trackId, String name, String description,
            long stopTime, float distance, long totalTime, double minLat,
            double maxLat, double minLon, double maxLon, float avgmovingSpeed,
            float maxSpeed, double minelevation, double maxElevation,
            double elevationGain, int calorie) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("NAME", name);
        row.put("DESCRIPTION", description);
        row.put("STOPTIME", stopTime);
        row.put("TOTALDISTANCE", distance);
        row.put("TOTALTIME", totalTime);
        row.put("MINLAT", minLat);
        row.put("MAXLAT", maxLat);
        row.put("MINLON", minLon);
        row.put("MAXLON", maxLon);
        row.put("AVGMOVINGSPEED", avgmovingSpeed);
        row.put("MAXSPEED", maxSpeed);
        row.put("MINELEVATION", minelevation);
        row.put("MAXELEVATION", maxElevation);
        row.put("ELEVATIONGAIN", elevationGain);
        row.put("calorie", calorie);
        sqliteDB.update(TRACK_INFO, row, "_id =" + trackId, null);
        sqliteDB.close();
    }

    // Returns the geo points of the given track.
    public ArrayList<GeoPoint> selectTrackPoint(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ArrayList<GeoPoint> alGeoPoint = new ArrayList<GeoPoint>();
        String selectTrackPointQury = "SELECT LONGITUDE, LATITUDE FROM track" + trackId;
        Cursor cursor = sqliteDB.rawQuery(selectTrackPointQury, null);
        GeoPoint geoPoint;
        LocationUtil locationUtil = new LocationUtil();

        // Rows with a longitude of 0, or NULL as in photo-only rows, are skipped.
        while (cursor.moveToNext()) {
            Location dbLocation = new Location("");
            if (cursor.getDouble(0) != 0) {
                dbLocation.setLatitude(cursor.getDouble(1));
                dbLocation.setLongitude(cursor.getDouble(0));
                geoPoint = locationUtil.getGeoPoint(dbLocation);
                alGeoPoint.add(geoPoint);
            }
        }
        cursor.close();
        sqliteDB.close();
        return alGeoPoint;
    }

    /**
     * INTERSECT keeps only ids that are both in Photo and among the ride's PHOTO_ID values, each
     * once. A photo deleted from Photo but still linked from the Track table is therefore left
     * out.
     */
    public ArrayList<Integer> selectInTrackPhotoId(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();

        String sql = "select _id from photo INTERSECT SELECT distinct(PHOTO_ID) FROM track" + trackId;
        Cursor cursor = sqliteDB.rawQuery(sql, null);
        ArrayList<Integer> alPhotoId = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            int photoId = cursor.getInt(0);
            if (photoId != 0)
                alPhotoId.add(photoId);
        }
        cursor.close();
        sqliteDB.close();
        return alPhotoId;
    }

    /**
     * Runs the same statement as dropDataTabls, so a missing table is not an error here either.
     */
    public void dropTrackPoint(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();

        String sql = "drop table if exists track" + trackId;
        sqliteDB.execSQL(sql);
        sqliteDB.close();
    }

    /**
     * Returns every Photo _id except 0.
     */
    public ArrayList<Integer> selectAllPhotoId() {
        sqliteDB = bikeMateDB.getWritableDatabase();

        String sql = "SELECT _ID FROM Photo";
        Cursor cursor = sqliteDB.rawQuery(sql, null);
        ArrayList<Integer> alPhotoId = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            int photoId = cursor.getInt(0);
            if (photoId != 0)
                alPhotoId.add(photoId);
        }
        cursor.close();
        sqliteDB.close();
        return alPhotoId;
    }

    /**
     * Links a photo to a ride by adding a Track row that has only TRACKID and PHOTO_ID. Its
     * coordinates stay NULL, which is why the point queries filter on non-null latitude or
     * longitude or on a longitude other than 0.
     */
    public void insertTrackPhoto(int trackId, int photoId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("TRACKID", trackId);
        row.put("PHOTO_ID", photoId);
        sqliteDB.insert("Track" + trackId, null, row);
        sqliteDB.close();
    }

    /**
     * Returns the photo's position as a GeoPoint along with its name, description and time, with 0
     * in the other GeoPhoto fields; returns null when no Photo row has this _id.
     */
    public GeoPhoto selectPhotoGeoPoint(int photoId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String sql = "select LONGITUDE, LATITUDE, PHOTO_NAME, DESCRIPTION, TIME FROM Photo where _Id= " + photoId;
        Cursor cursor = sqliteDB.rawQuery(sql, null);
        GeoPhoto bikeMatePhoto = null;
        GeoPoint geoPoint;
        LocationUtil locationUtil = new LocationUtil();

        while (cursor.moveToNext()) {
            Location dbLocation = new Location("");
            dbLocation.setLatitude(cursor.getDouble(1));
            dbLocation.setLongitude(cursor.getDouble(0));
            geoPoint = locationUtil.getGeoPoint(dbLocation);
            String photoName = cursor.getString(2);
            String description = cursor.getString(3);
            long time = cursor.getLong(4);
            bikeMatePhoto = new GeoPhoto(0, 0, 0, time, description, photoName, geoPoint, 0, 0);

        }
        cursor.close();
        sqliteDB.close();
        return bikeMatePhoto;
    }

    /**
     * Returns the highest Photo _id, or 0 when there are no photos.
     */
    public int checkPhotoId() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("SELECT _id FROM photo ORDER BY _id DESC LIMIT 1", null);
        int photoId = 0;
        while (c.moveToNext()) {
            photoId = c.getInt(0);
        }
        c.close();
        sqliteDB.close();
        return photoId;
    }

    /**
     * Runs the same count as getPhotoCount.
     */
    public int countPhoto() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("SELECT count(_id) FROM photo", null);
        int count = 0;
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        sqliteDB.close();
        return count;
    }

    /**
     * Stores the photo under the _id the caller gives instead of letting AUTOINCREMENT choose. If
     * that id already exists, SQLiteDatabase.insert returns -1 rather than throwing. The helper is
     * closed as well, so the next call reopens it.
     */
    public void insertPhotoTable(int photoId, double longitude, double latitude, long time, String description, String photoName) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("LONGITUDE", longitude);
        row.put("LATITUDE", latitude);
        row.put("TIME", time);
        row.put("DESCRIPTION", description);
        row.put("PHOTO_NAME", photoName);
        row.put("_id", photoId);
        sqliteDB.insert("Photo", null, row);
        sqliteDB.close();
        bikeMateDB.close();
    }

    public void deletePhoto(int photoId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        sqliteDB.execSQL("delete from photo where _id =" + photoId);
        sqliteDB.close();
    }

    /**
     * Replaces the name and description of the Photo row with this _id; location and time are left
     * unchanged.
     */
    public void updatePhoto(String photo_name, String description, int photoId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("photo_name", photo_name);
        row.put("description", description);

        sqliteDB.update("photo", row, "_id=" + photoId, null);
        sqliteDB.close();
    }

    /**
     * Returns the photos referenced by the given track.
     */
    public ArrayList<GeoPhoto> selectGeoPhotoList(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();

        // The join emits one row per Track row that points at a photo, so a photo linked to the
        // ride twice appears twice in the list.
        Cursor c = sqliteDB.rawQuery("select Photo.Longitude, Photo.latitude, photo_name, description, Photo._id from PHOTO, Track" + trackId + 
                "  where Track" + trackId +".PHOTO_ID =PHOTO._id", null);
        GeoPoint geoPoint;
        ArrayList<GeoPhoto> photoList = new ArrayList<GeoPhoto>();
        GeoPhoto geoPhoto;
        while (c.moveToNext()) {
            int _id = c.getInt(4);

            double latitude = c.getDouble(1);
            double longitude = c.getDouble(0);

            String photoName = c.getString(2);
            // The GeoPoint is left at (0, 0); the stored coordinates go into the separate latitude
            // and longitude arguments of GeoPhoto.
            geoPoint = new GeoPoint(0, 0);
            String explain = c.getString(3);

            geoPhoto = new GeoPhoto(_id, 0, 0, 0, explain, photoName, geoPoint, latitude, longitude);
            photoList.add(geoPhoto);

        }
        c.close();
        sqliteDB.close();
        bikeMateDB.close();
        return photoList;
    }

    /**
     * Returns {latitude, longitude} of the highest-_id row whose latitude is not NULL, which skips
     * photo-only rows. When no such row exists, the array stays {0.0, 0.0}.
     */
    public double[] selectTrackPointLastLocation(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("SELECT latitude, longitude FROM Track" + trackId
                + " where latitude is not null ORDER BY _id DESC LIMIT 1",
                null);

        double[] location = new double[2];
        while (c.moveToNext()) {
            location[0] = c.getDouble(0);
            location[1] = c.getDouble(1);
        }
        c.close();
        sqliteDB.close();
        return location;
    }

    /**
     * Creates the per-ride table read and written by every method that builds a Track name from a
     * ride id. TIME is INTEGER to hold epoch milliseconds. Without IF NOT EXISTS, calling this
     * twice for the same id throws SQLException.
     */
    public void creatTrackPointTable(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        String sql = "CREATE TABLE Track" + trackId + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " TRACKID INTEGER, LONGITUDE REAL, LATITUDE REAL, TIME INTEGER, ALTITUDE INTEGER, SPEED INTEGER "
                + ",PHOTO_ID INTEGER,CAL INTEGER,DISTANCE REAL, STEP INTEGER);";
        sqliteDB.execSQL(sql);
        sqliteDB.close();
    }

    /**
     * Writes a row with only TRACKID and PHOTO_ID. The pre-increment runs before both uses, so the
     * stored TRACKID and the target table are both one above the argument: for trackId 4 the row
     * goes into Track5 with TRACKID 5.
     */
    public void insertTrackPoint(int trackId, int photoId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("TRACKID", ++trackId);
        row.put("PHOTO_ID", photoId);
        sqliteDB.insert("Track" + trackId, null, row);
        row.clear();
        sqliteDB.close();
    }
    
    /**
     * Forces CAL to 0 and leaves DISTANCE, STEP and PHOTO_ID NULL, while
     * insertTrackPoint(TrackPoint, int) copies CAL and distance from the point.
     */
    public void insertTrackPoint(int trackId, TrackPoint trackPoint) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("TRACKID", trackId);
        row.put("LONGITUDE", trackPoint.getLongitude());
        row.put("LATITUDE", trackPoint.getLatitude());
        row.put("TIME", trackPoint.getTime());
        row.put("ALTITUDE", trackPoint.getAltitude());
        row.put("SPEED", trackPoint.getSpeed());
        row.put("CAL", 0);
        sqliteDB.insert("Track" + trackId, null, row);
        sqliteDB.close();
    }

    /**
     * Inserts a complete summary in one step and stores the given int in the GPX column; rows
     * created by insertTrackInfo(long) leave GPX at its default.
     */
    public void insertTrackInfo(TrackInfo trackInfo, int isGpx) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("NAME", trackInfo.getName());
        row.put("DESCRIPTION", trackInfo.getDescription());
        row.put("STARTTIME", trackInfo.getStartTime());
        row.put("STOPTIME", trackInfo.getStopTime());
        row.put("TOTALDISTANCE", trackInfo.getDistance());
        row.put("TOTALTIME", trackInfo.getElapseTime());
        row.put("MINLAT", trackInfo.getMinLat());
        row.put("MAXLAT", trackInfo.getMaxLat());
        row.put("MINLON", trackInfo.getMinLon());
        row.put("MAXLON", trackInfo.getMaxLon());
        row.put("AVGMOVINGSPEED", trackInfo.getAvgMovingSpeed());
        row.put("MAXSPEED", trackInfo.getMaxSpeed());
        row.put("MINELEVATION", trackInfo.getMinElevation());
        row.put("MAXELEVATION", trackInfo.getMaxElevation());
        row.put("ELEVATIONGAIN", trackInfo.getElevationGain());
        row.put("CALORIE", trackInfo.getCalorie());
        row.put("GPX", isGpx);
        sqliteDB.insert(TRACK_INFO, null, row);
        row.clear();
        sqliteDB.close();
    }

    /**
     * The value is matched against _id. The method returns the first two columns of the last
     * matching row, and both entries are null if nothing matches.
     */
    public String[] selData(String trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        // String.valueOf returns a String argument unchanged, and a null trackId becomes the text
        // "null", which is then bound as the _id to match.
        Cursor c = sqliteDB.rawQuery("select * from trackInfo where _id = ?;", new String[] { String.valueOf(trackId) });
        String[] data = new String[2];
        while (c.moveToNext()) {
            for (int i = 0; i < data.length; i++) {
                data[i] = c.getString(i);

            }
        }
        c.close();
        bikeMateDB.close();
        return data;
    }

    /**
     * Reports whether any ride has a stoptime equal to the trimmed text; the break stops at the
     * first match. For the input "  123 " the bound value is "123".
     */
    public boolean selectTrackInfo(String selDay) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        boolean result = false;
        Cursor c = sqliteDB.rawQuery("select * from trackInfo where stoptime=?;", new String[] { selDay.trim() });
        while (c.moveToNext()) {
            result = true;
            break;
        }
        c.close();
        bikeMateDB.close();
        return result;
    }

    /**
     * Returns the ride's name, or an empty string when no TrackInfo row has this _id.
     */
    public String getTrackName(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("SELECT name from trackinfo where _id = " + trackId, null);
        String name = "";
        while (c.moveToNext()) {
            name = c.getString(0);
        }
        c.close();
        sqliteDB.close();
        return name;
    }

    /**
     * COUNT(photo_id) skips NULLs, so only rows written with a PHOTO_ID, such as those from
     * insertTrackPhoto, are counted; GPS fixes from insertTrackPoint(Location, ...) are not.
     */
    public int getTrackCount(int trackId) {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("select count(photo_id) from track" + trackId, null);
        int count = 0;
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        sqliteDB.close();
        return count;
    }

    /**
     * COUNT(stoptime) skips NULLs, so rides whose STOPTIME has not been set yet, for example those
     * started by insertTrackInfo(long), are not counted.
     */
    public int getTrackCount() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("select count(stoptime) from trackinfo", null);
        int count = 0;
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        sqliteDB.close();
        return count;
    }

    public int getPhotoCount() {
        sqliteDB = bikeMateDB.getWritableDatabase();
        Cursor c = sqliteDB.rawQuery("select count(_id) from photo", null);
        int count = 0;
        while (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        sqliteDB.close();
        return count;
    }

    // select할 수 있도록 List에 저장해서 리턴
    public ArrayList<TrackInfo> selectAllTrackInfo(double stopTime) {
        sqliteDB = bikeMateDB.getWritableDatabase();

        String qur = "select name, totaldistance, totaltime, calorie, _id from trackinfo where stoptime = "
                + stopTime;
        Cursor c = sqliteDB.rawQuery(qur, null);
        TrackInfo trackInfo;
        ArrayList<TrackInfo> alTrackInfo = new ArrayList<TrackInfo>();

        while (c.moveToNext()) {
            // name, totaldistance, totaltime, calorie, _id
            String name = c.getString(0);
            float totaldistance = c.getFloat(1);
            int elapseTime = c.getInt(2);
            int calorie = c.getInt(3);
            trackInfo = new TrackInfo(0, calorie, name, "", elapseTime, 0, 0, totaldistance, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            alTrackInfo.add(trackInfo);
        }
        c.close();
        sqliteDB.close();
        return alTrackInfo;
    }
    
    
}
