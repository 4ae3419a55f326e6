/*
 * Stores the app's ride data as plain files in one fixed app data directory. A GPX track is built
 * in three steps: StartRecordingGpx creates or empties GpxFile.gpx and writes the header,
 * saveLocation appends one trkpt per call, and StopRecordingGpx appends the closing tags. Route,
 * photo, restore and settings records are comma-separated text lines, which readCSVFiles splits
 * back into arrays; free-text fields have commas and newlines replaced by [c] and [n] so each
 * record stays on one line. Counters and flags are one-integer files that read back as 0 when
 * missing or unparsable. saveToFile writes only to a file that already exists, so a creating or
 * emptying call must come before any append.
 */
package com.melrelio.bike_mate_gps.provider.io;

import android.location.Location;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.FileHandler;

import com.melrelio.bike_mate_gps.util.LocationUtil;

/**
 * Nearly every member is static, with only the constructor and closeFile needing an instance, so
 * most callers use the class without constructing it.
 */
public class WriteGpx extends FileHandler {
	private static final String FILE_PATH = "/data/data/com.melrelio.bike_mate_gps";
	private static final String GPXFOTER = "</trkseg></trk></gpx>";
	
	/**
	 * Sequence number for GPX point names (TP0, TP1, ...); it is only ever incremented, in
	 * saveLocation, so numbering continues across recordings within one process.
	 */
	private static int pointsCount = 0;
	/**
	 * Together with the time format below, this yields "yyyy/MM/dd HH:mm:ss", the exact layout
	 * StoreTempRouteInfo writes and perserStringTimeToLongTime parses.
	 */
	private static SimpleDateFormat date =new SimpleDateFormat("yyyy/MM/dd");
	private static SimpleDateFormat time =new SimpleDateFormat("HH:mm:ss");
	
	
	
	/**
	 * Shared calendar that each timestamping method replaces with the current time before reading
	 * it.
	 */
	static Calendar cal = null;

	/**
	 * The implicit super() call to FileHandler's no-argument constructor may throw IOException, so
	 * this constructor declares it. The header goes through saveToFile, so it is appended after
	 * any existing content and is written only if GpxFile.gpx already exists, unlike
	 * StartRecordingGpx, which truncates.
	 */
	WriteGpx() throws IOException {
		cal=Calendar.getInstance();
		
		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<gpx\n" +
		" version=\"1.0\"\n" +
		"creator=\"GPS Logger\"\n" +
		"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
		"xmlns=\"http://www.topografix.com/GPX/1/0\"\n" +
		"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 " +
		"http://www.topografix.com/GPX/1/0/gpx.xsd\">\n" +
		"<time>"+new LocationUtil().getDateForGPX(cal.getTimeInMillis())+"</time>\n"+
        "<trk>\n" +
        "<trkseg>\n";
		
		saveToFile(header, "GpxFile.gpx");
	}
	
	/**  
	 * saves GPX file footer information and closes the file. 
	 */
	public void closeFile() throws IOException {
		// Only appends the footer through saveToFile; no stream is held open between calls.
		saveToFile(GPXFOTER, "GpxFile.gpx");
	}
	
	/**  
	 * Start recording gpx file
	 */ 
	public static void StartRecordingGpx() {
		cal=Calendar.getInstance();
		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<gpx\n" +
		" version=\"1.0\"\n" +
		"creator=\"GPS Logger\"\n" +
		"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
		"xmlns=\"http://www.topografix.com/GPX/1/0\"\n" +
		"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 " +
		"http://www.topografix.com/GPX/1/0/gpx.xsd\">\n" +
		"<time>"+new LocationUtil().getDateForGPX(cal.getTimeInMillis())+"</time>\n"+
        "<trk>\n" +
        "<trkseg>\n";
		
		// saveHeader creates or truncates the file. That makes the later saveLocation and
		// StopRecordingGpx appends possible, since saveToFile skips missing files.
		saveHeader(header,"GpxFile.gpx");
	}
	
	/**  
	 * saves GPX file footer information and closes the file. 
	 */
	public static void StopRecordingGpx() {
		saveToFile(GPXFOTER, "GpxFile.gpx");
	}

	/**  
	 * saves location information at gpx file. 
	 */
	public static void saveLocation(Location loc) {
		// The point's time is the moment of writing, not loc.getTime(); speed and fix are fixed
		// literals.
		cal=Calendar.getInstance();
		
		StringBuilder builder = new StringBuilder();
		builder.append("<trkpt lat=\"")
		.append(loc.getLatitude())
		.append("\" lon=\"")
		.append(loc.getLongitude())
		.append("\">\n<time>")
		.append(new LocationUtil().getDateForGPX(cal.getTimeInMillis()))
		.append("</time>\n")
		.append("<speed>0.000000</speed>\n <name>TP")
		.append(pointsCount++)
		.append("</name>\n")
		.append("<fix>none</fix>\n")                                    
		.append("</trkpt>\n");
		
		saveToFile(builder.toString(), "GpxFile.gpx");
	}

	public static void writeMashupInfo(String sId,String sPassword,int sRouteId) throws IOException {
		// Appends with no trailing newline, so repeated calls run together on one line; for
		// example "a", "b", 3 adds "a,b,3".
		saveToFile(sId+","+ sPassword+","+sRouteId, "MashupInfo");
	}
	
	public static void writeTwitterInfo(String sId,String sPassword) throws IOException {
		saveToFile(sId+","+ sPassword, "TwitterInfo");
	}
	
	public static void StartRecordingTempRoute() {
		// Writing an empty header empties or creates TempRoute, so the StoreTempRouteInfo appends
		// start from a blank file.
		saveHeader("", "TempRoute");
	}
	
	/**  
	 * saves location information at TempRoute file. 
	 */
	public static void StoreTempRouteInfo(Location loc, int iElapsedTime, int iCalorie, String sPhotoName) {
		cal=Calendar.getInstance();
		// Eight fields in order: latitude, longitude, speed, altitude, the write time as
		// "yyyy/MM/dd HH:mm:ss", elapsed time, calorie and photo name. The photo name is written
		// as given.
		String data = loc.getLatitude() + ","												
				+ loc.getLongitude()+","
				+ loc.getSpeed()+","
				+ loc.getAltitude()+","
				+ date.format(cal.getTime())+" "+ time.format(cal.getTime())+","
					+ Integer.toString(iElapsedTime)+","
					+ Integer.toString(iCalorie)+","
					+ sPhotoName+ "\n";
		
		saveToFile(data, "TempRoute");
	}

	public static void StoreTempRouteInfo(Location loc) {
		String data = loc.getLatitude() + ","												
		+ loc.getLongitude()+"\n";
		
		// Two-field line into TempRoute1; like every saveToFile target, the file must already
		// exist for anything to be written.
		saveToFile(data, "TempRoute1");
	}
		
	/**  
	 * storing photo header information to PhotoHeader file. 
	 */
	public static void StorePhotoHeader(Location loc, String sTime,
			String sPhotoName, String sComment, String sPhotoIndexName) {
		// String.replace replaces every occurrence, so each loop finishes in one pass, and the
		// replacements contain no comma or newline, so it stops. For example, "a,b\nc" becomes
		// "a[c]b[n]c", which keeps the line at six fields for readCSVFiles.
		while (sPhotoName.indexOf(",")!=-1)
		{
			sPhotoName = sPhotoName.replace(",", "[c]");
		}
		while (sComment.indexOf(",")!=-1)
		{
			sComment = sComment.replace(",", "[c]");
		}
		while (sPhotoName.indexOf("\n")!=-1)
		{
			sPhotoName = sPhotoName.replace("\n", "[n]");
		}
		while (sComment.indexOf("\n")!=-1)
		{
			sComment = sComment.replace("\n", "[n]");
		}
		
		// Without a location, the two coordinate fields hold fixed placeholder text, so the record
		// still has six fields.
		if (loc!=null)
			saveToFile(loc.getLatitude()
			+ ","
			+ loc.getLongitude()
			+ ","
			+ sTime
			+ ","
			+ sPhotoName
			+ ","
			+ sComment
			+ ","
			+ sPhotoIndexName
			+ "\n", "PhotoHeader");
		else
			saveToFile("GPS 정보가 존재하지 않습니다"
					+ ","
					+ "GPS 정보가 존재하지 않습니다"
					+ ","
					+ sTime
					+ ","
					+ sPhotoName
					+ ","
					+ sComment
					+ ","
					+ sPhotoIndexName
					+ "\n", "PhotoHeader");
	}
	
	public static void StoreRouteHeader(String sTitle, String sSaveTime, 
			String sStartTime, String sEndTime, String sAverageSpeed, 
			String sMaxSpeed, String sElapsedTime, String sComment, 
			String sTotalDistance, String sFileName, String sCalorie, String sIntegerTime) {
		// Only the title and comment are escaped; the other ten of the twelve fields are written
		// unchanged, so a comma in any of them would add fields when read back.
		while (sTitle.indexOf(",")!=-1)
		{
			sTitle = sTitle.replace(",", "[c]");
		}
		while (sComment.indexOf(",")!=-1)
		{
			sComment = sComment.replace(",", "[c]");
		}
		while (sTitle.indexOf("\n")!=-1)
		{
			sTitle = sTitle.replace("\n", "[n]");
		}
		while (sComment.indexOf("\n")!=-1)
		{
			sComment = sComment.replace("\n", "[n]");
		}
		
		saveToFile(sTitle
			+ ","
			+ sSaveTime
			+ ","
			+ sStartTime 
			+ ","
			+ sEndTime 
			+ ","
			+ sAverageSpeed 
			+ ","
			+ sMaxSpeed 
			+ ","
			+ sElapsedTime 
			+ ","
			+ sComment
			+ ","
			+ sTotalDistance
			+ ","
			+ sFileName
			+ ","
			+ sCalorie
			+ ","
			+ sIntegerTime
			+ "\n", "RouteHeader");
	
	}

	public static void StoreRestoreInfo(String sSpeed, String sAverageSpeed, 
			String sCalorie, String sElapsedTime, String sDistance, String sIntegerTime) {
		// Overwrites rather than appends, so RestoreRoute holds only the latest six-field
		// snapshot.
		saveToFileInternalOverwrite(sSpeed
				+ ","
				+ sAverageSpeed
				+ ","
				+ sCalorie
				+ ","
				+ sElapsedTime
				+ ","
				+ sDistance
				+ ","
				+ sIntegerTime
				+ "\n", "RestoreRoute");
	}

    public static void RenameFile(String sInput,String sOutput)
    {
    	File inputfile = new  File (FILE_PATH, sInput); 
    	File outputfile = new  File (FILE_PATH, sOutput);
    	// After the rename, overWriteFile leaves an empty file under the old name, so later
    	// saveToFile appends to sInput still find an existing file.
    	inputfile.renameTo(outputfile);
    	overWriteFile(sInput);
    }
    
    
	/**
	 * FileWriter without the append flag creates or truncates the file; SmtpSettingSave relies on
	 * this as the create step before saveToFile.
	 */
	public static void overWriteFile(String sFileName) {
		try {
			File gpxfile = new File(FILE_PATH, sFileName);
			FileWriter gpxwriter = new FileWriter(gpxfile);
			BufferedWriter out = new BufferedWriter(gpxwriter);
			
			out.append("");
			out.close();
		} catch (IOException e) {
			
		}
	}
	
	// Appends only to a file that already exists and is writable.
	public static void saveToFile(String sText, String sFileName) {
		try {
			File gpxfile = new File(FILE_PATH, sFileName);
			// canWrite is false for a missing file, so text for a nonexistent file is dropped
			// without any error.
			if (gpxfile.canWrite()) {
				FileWriter gpxwriter = new FileWriter(gpxfile,true);
				BufferedWriter out = new BufferedWriter(gpxwriter);
				
				out.append(sText);
				out.close();
			}
		} catch (IOException e) {
			
		}
	}
	
	public static void SaveToPhotoFile(byte[] data, String sFileName)
	{
		try { 
		// sFileName is used as a full path, not resolved under FILE_PATH; errors are printed, not
		// rethrown.
		FileOutputStream outStream = new FileOutputStream(sFileName); 
		outStream.write(data); 
		outStream.close(); 
		} catch (FileNotFoundException e) { 
		e.printStackTrace(); 
		} catch (IOException e) { 
		e.printStackTrace(); 
		}		
	}
	public static String ReadFromPhotoFile(String sFileName)
	{
		File root = Environment.getDataDirectory();

		// Plain string concatenation with no separator, so the name needs its own leading slash;
		// "/p.jpg" yields the data directory path followed by "/p.jpg".
		return root + sFileName;
	}

	/**
	 * Unlike saveToFile, append mode here creates the file when it is missing.
	 */
	public static void saveToFileInternal(String sText, String sFileName) {
		try {
			File datafile = new File(FILE_PATH, sFileName);
			FileWriter datawriter = new FileWriter(datafile,true);
			BufferedWriter out = new BufferedWriter(datawriter);
			
			out.append(sText);
			out.close();
		} catch (IOException e) {
			
		}
	}

	public static void saveToFileInternalOverwrite(String sText, String sFileName) {
		try {
			File datafile = new File(FILE_PATH, sFileName);
			FileWriter datawriter = new FileWriter(datafile);
			BufferedWriter out = new BufferedWriter(datawriter);
			
			out.append(sText);
			out.close();
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Same as saveToFileInternalOverwrite, except that it catches every Exception, not just
	 * IOException.
	 */
	public static void saveToFileInternalOverwrite1(String sText, String sFileName) {
		try {
			File datafile = new File(FILE_PATH, sFileName);
			FileWriter datawriter = new FileWriter(datafile);
			BufferedWriter out = new BufferedWriter(datawriter);
			
			out.append(sText);
			out.close();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Truncating write; saveHeaderInternal below behaves identically.
	 */
	public static void saveHeader(String sText, String sFileName) {
		try {
			File gpxfile = new File(FILE_PATH, sFileName);
			FileWriter gpxwriter = new FileWriter(gpxfile);
			BufferedWriter out = new BufferedWriter(gpxwriter);
			
			out.append(sText);
			out.close();
		} catch (IOException e) {
			
		}
	}

	public static void saveHeaderInternal(String sText, String sFileName) {
		try{
			File gpxfile = new File(FILE_PATH, sFileName);
			FileWriter gpxwriter = new FileWriter(gpxfile);
			BufferedWriter out = new BufferedWriter(gpxwriter);
			
			out.append(sText);
			out.close();
		} catch (IOException e) {
			
		}
	}
	
	/**
	 * Creates or empties RouteHeader so that StoreRouteHeader appends start fresh.
	 */
	public static void CreateRouteHeader() {
		try{
			File newfile = new File(FILE_PATH, "RouteHeader");
			FileWriter filewriter = new FileWriter(newfile);
			BufferedWriter out = new BufferedWriter(filewriter);
			
			out.append("");
			out.close();
		} catch (IOException e) {
			
		}
	}
	
	public static void DeleteRouteHeader(String sFileName) {
		File newfile = new File(FILE_PATH, sFileName);
		newfile.delete();
	}
	
	public static void selectedRouteList(int iRouteNumber)
	{
		try{
			File routefile = new File(FILE_PATH, "SelectedRouteNumber");
			// Appends the digits with no separator: calls with 3 and then 12 leave "312".
			// resetSelectedRouteList empties the file.
			FileWriter filewriter = new FileWriter(routefile,true);
			BufferedWriter out = new BufferedWriter(filewriter);
			
			out.append(Integer.toString(iRouteNumber));
			out.close();
		} catch (IOException e) {
			
		}
	}
	
	public static void resetSelectedRouteList()
	{
		try{
			File routefile = new File(FILE_PATH, "SelectedRouteNumber");
			FileWriter filewriter = new FileWriter(routefile);
			BufferedWriter out = new BufferedWriter(filewriter);
			
			out.append("");
			out.close();
		} catch (IOException e) {
			
		}		
	}
	
	
	public static void saveTotalPhotoNumber(int iPhotoNumber)
	{
		try{
			File photofile = new File(FILE_PATH, "TotalPhotoNumber");
			FileWriter filewriter = new FileWriter(photofile);
			BufferedWriter out = new BufferedWriter(filewriter);
			
			out.append(Integer.toString(iPhotoNumber));
			out.close();
		} catch (IOException e) {
			
		}
	}
	
	public static int readTotalPhotoNumber()
	{
		int iReturn=0;
		try{
			File photofile = new File(FILE_PATH, "TotalPhotoNumber");
			FileReader filereader = new FileReader(photofile);
			BufferedReader in = new BufferedReader(filereader);
			
			String sTemp = in.readLine();
			in.close();
			
			// readLine returns null for an empty file, and parseInt(null) throws
			// NumberFormatException, so a missing, empty or non-numeric file all yield 0.
			iReturn=Integer.parseInt(sTemp);
		} catch (IOException | NumberFormatException e) {
			
		}
		return iReturn;
	}
	
	
	/**
	 * Returns 1 once writeEula has run, otherwise 0, including when the file is missing or
	 * unparsable.
	 */
	public static int checkEula()
	{
		int iReturn=0;
		try{
			File routefile = new File(FILE_PATH, "EulaCheck");
			FileReader filereader = new FileReader(routefile);
			BufferedReader in = new BufferedReader(filereader);
			
			String sTemp = in.readLine();
			in.close();
			
			iReturn=Integer.parseInt(sTemp);
		} catch (IOException | NumberFormatException e) {
			
		}
		
		return iReturn;
	}
	
	/**
	 * The throws clause is never exercised, since IOException is caught inside.
	 */
	public static void writeEula() throws IOException {
		try{
			File routefile = new File(FILE_PATH, "EulaCheck");
			FileWriter filewriter = new FileWriter(routefile);
			BufferedWriter out = new BufferedWriter(filewriter);
			
			out.append(Integer.toString(1));
			out.close();
		} catch (IOException e) {
			
		}
	}
	
	
	public static void saveTotalRouteNumber(int iRouteNumber)
	{
		try{
			File routefile = new File(FILE_PATH, "TotalRouteNumber");
			FileWriter filewriter = new FileWriter(routefile);
			BufferedWriter out = new BufferedWriter(filewriter);
			
			out.append(Integer.toString(iRouteNumber));
			out.close();
		} catch (IOException e) {
			
		}
	}
	
	public static int readTotalRouteNumber()
	{
		int iReturn=0;
		try{
			File routefile = new File(FILE_PATH, "TotalRouteNumber");
			FileReader filereader = new FileReader(routefile);
			BufferedReader in = new BufferedReader(filereader);
			
			String sTemp = in.readLine();
			in.close();
			
			iReturn=Integer.parseInt(sTemp);
		} catch (IOException | NumberFormatException e) {
			
		}
		return iReturn;	 		
	}
	
	public static void SmtpSettingSave(String loginId, String loginPwd,
									   String serverUrl, String serverPort)
	{
		overWriteFile("smtpInfo");
		saveToFile(loginId+","+ loginPwd+","+ serverUrl+","+serverPort, "smtpInfo");
	}

	/**
	 * Each line becomes one array. split drops trailing empty fields, so "a,b,," gives ["a","b"],
	 * while an empty line gives [""]. The [c] and [n] markers are not restored here. A missing or
	 * unreadable file yields an empty list.
	 */
	public static ArrayList<String[]> readCSVFiles(String sFileName) {
		ArrayList<String[]> strings = new ArrayList<String[]>();
		try{
			File csvfile = new File(FILE_PATH, sFileName);
			if (csvfile.canRead())
			{
				FileReader filereader = new FileReader(csvfile);
				BufferedReader in = new BufferedReader(filereader);
				String sTemp;
				String[] aSplit;
				
				if (csvfile.length()!=0)
				{
					while(true)
					{
						sTemp = in.readLine();
						if(sTemp==null)
						{
							break;
						}
						aSplit=sTemp.split(",");
						strings.add(aSplit);
					}
				}
				in.close();
			}
		} catch (IOException e) {
			
		}
		
		return strings;
	}	

	
	/**
	 * Expects "yyyy/MM/dd HH:mm:ss" and interprets it in the default time zone. A missing space or
	 * a non-numeric part throws an unchecked exception to the caller.
	 */
	public static long perserStringTimeToLongTime(String timeString)
	{		
		String[] fullTime = timeString.split(" ");
		String[] yearMonthDay = fullTime[0].split("/");
		String[] hourMinuteSecond = fullTime[1].split(":");
		
		int year = Integer.parseInt(yearMonthDay[0]);
		int month = Integer.parseInt(yearMonthDay[1]);
		int day = Integer.parseInt(yearMonthDay[2]);
		int hour = Integer.parseInt(hourMinuteSecond[0]);
		int minute = Integer.parseInt(hourMinuteSecond[1]);
		int second = Integer.parseInt(hourMinuteSecond[2]);
		
		// Calendar months are zero-based, the stored "yyyy/MM/dd" month is not.
		GregorianCalendar gc = new GregorianCalendar(year,month - 1,day,hour,
				minute,second);
		return gc.getTime().getTime();
	}
	
	
	public static void DeleteFile(String sFileName)
	{
		File file = new File(FILE_PATH, sFileName);
		
		file.delete();
	}
	

	public static boolean RouteLimitCheck()
	{
		// Uses >=, so with 30 routes already stored this returns true; a missing count file reads
		// as 0 and returns false.
		if (readTotalRouteNumber() >= GetRouteLimit())
			return true;
		else
			return false;
	}
	
	public static boolean PhotoLimitCheck()
	{
		// Same rule for photos: a count of 30 or more returns true.
		if (readTotalPhotoNumber() >= GetPhotoLimit())
			return true;
		else
			return false;
	}
	
	public static int GetRouteLimit()
	{
		return 30;
	}
	
	public static int GetPhotoLimit()
	{
		
		return 30;
	}
	
	/**
	 * ThreeGAgreeWrite stores 100, so this returns 100 after agreement and 0 before, or when the
	 * file is missing or unparsable.
	 */
	public static int ThreeGAgreeCheck() {
		int iReturn=0;
		try{
			File routefile = new File(FILE_PATH, "ThreeGAgree");
			FileReader filereader = new FileReader(routefile);
			BufferedReader in = new BufferedReader(filereader);
			
			String sTemp = in.readLine();
			in.close();
			
			iReturn=Integer.parseInt(sTemp);
		} catch (IOException | NumberFormatException e) {
			
		}
		
		return iReturn;		
	}
	
	public static void ThreeGAgreeWrite() {
		try{
			File routefile = new File(FILE_PATH, "ThreeGAgree");
			FileWriter filewriter = new FileWriter(routefile);
			BufferedWriter out = new BufferedWriter(filewriter);
			
			out.append("100");
			out.close();
		} catch (IOException e) {
			
		}		
	}
	
	/**
	 * Creates or empties a per-route photo list file that StoreRoutePhotoList then appends to.
	 */
	public static void RoutePhotoListWrite(String sFileName)
	{
		try{
			File routefile = new File(FILE_PATH, sFileName);
			FileWriter filewriter = new FileWriter(routefile);
			BufferedWriter out = new BufferedWriter(filewriter);
			
			out.append("");
			out.close();
		} catch (IOException e) {
			
		}		
	}

	public static void StoreRoutePhotoList(String sPhotoName, Location loc, String sFileName)
	{
		// loc is dereferenced, so it must be non-null; the photo name is written unescaped as the
		// first of three fields.
		saveToFile(sPhotoName+","+
				loc.getLatitude()+","+
				loc.getLongitude()+"\n"
				, sFileName);
	}

	public static void DeletePhotoHeader(String sFileName)
	{
		File newfile = new File(FILE_PATH, sFileName);
		// The boolean result of delete() is discarded, so a missing file passes silently, as in
		// DeleteFile and DeleteRouteHeader.
		newfile.delete();
	}
}
