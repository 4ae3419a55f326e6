/*
 * Wraps SOAP web-service calls for login, member and password lookups, photo and route uploads,
 * and a service-status check, each built as a flat name/value array and sent through UploadMashup
 * or checkVersion. Most wrappers turn failures into an empty string or false, while the route
 * header and body steps rethrow so the caller can abort. A route is uploaded in order: existence
 * check, photos, header, paged point bodies, then a footer whose reply is handed back.
 * UploadMashup and checkVersion are both static synchronized on the class, so only one of these
 * SOAP calls runs at a time.
 */
package com.melrelio.bike_mate_gps.provider.io;

import com.melrelio.bike_mate_gps.util.LocationUtil;
import com.melrelio.bike_mate_gps.util.Utility;
import com.melrelio.bike_mate_gps.vo.GeoPhoto;
import com.melrelio.bike_mate_gps.vo.TrackInfo;
import com.melrelio.bike_mate_gps.vo.TrackPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class SoapService {
	
	/**
	 * Hashes the platform-default-charset bytes of input with MD5 and renders them as lowercase
	 * hex; the digest is read as a positive BigInteger, so leading zero bytes vanish and the loop
	 * pads back to 32 characters.
	 */
	public static String getMd5Hash(String input)
	{      
	    try {     
	        MessageDigest md = MessageDigest.getInstance("MD5");     
	        byte[] messageDigest = md.digest(input.getBytes());         
	        BigInteger number = new BigInteger(1,messageDigest);         
	        String md5 = number.toString(16);
	        while (md5.length() < 32)
	            md5 = "0" + md5;         
	        return md5;     
	    } catch (NoSuchAlgorithmException e) { 
	    	// Returns null if the runtime lacks an MD5 provider, so callers then send a null
	    	// password field.
	    	return null;
	    } 
	} 
	
	/**
	 * Photo files are named by plain concatenation with no separator, so photo id 7 maps to
	 * ".../Photo7.jpeg" in the app's data directory; THUMB_FILE_PATH works the same way.
	 */
	static final String FILE_PATH = "/data/data/com.melrelio.bike_mate_gps/Photo";
	static final String THUMB_FILE_PATH = "/data/data/com.melrelio.bike_mate_gps/ThumbPhoto";
	
	/**
	 * Returns the server's login reply text, or "" when the call fails or the reply is null.
	 */
	public static String LoginCheck(String sId, String sPwd) {

		String sResult = "";

		String[] aLoginCheck = { "loginID", sId, "password", sPwd };

		try {
			sResult = UploadMashup(aLoginCheck,
					"http://tempuri.org/Login", "Login",
					"http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// Keeps the contract that callers never receive null, only the reply or "".
		if (sResult == null)
			sResult = "";
		
		return sResult;
	}

	public static String IdExistCheck(String sId) {

		String sResult = "";

		String[] aIdCheck = { "loginID", sId };

		try {
			sResult = UploadMashup(aIdCheck,
					"http://tempuri.org/ExistCheckLoginID", "ExistCheckLoginID",
					"http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
			System.out.println("id check :: "+sResult);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		if (sResult == null)
			sResult = "";
		
		return sResult;
	}	
	
	public static String EmailExistCheck(String sEmail) {

		String sResult = "";

		String[] aEmailCheck = { "email", sEmail };

		try {
			sResult = UploadMashup(aEmailCheck,
					"http://tempuri.org/ExistCheckEmail", "ExistCheckEmail",
					"http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		if (sResult == null)
			sResult = "";
		
		return sResult;
	}
	
	public static String FindId(String sFirstName, String sLastName,
			String sEmail) {

		String sResult = "";
		String[] aFindId = { "firstName", sFirstName, "lastName", sLastName,
				"email", sEmail };

		try {
			sResult = UploadMashup(aFindId,
					"http://tempuri.org/AndroidFindMiaID", "AndroidFindMiaID",
					"http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		if (sResult == null)
			sResult = "";
		
		return sResult;
	}
	
	/**
	 * True only when the reply equals "Y" ignoring case; any other reply or a network/parse
	 * failure gives false.
	 */
	public static boolean PasswordQnAConfirm(String sUserId, String sEmail,
			String sQuestion, String sAnswer) {

		boolean result = false;

		String[] aBody = { "miaID", sUserId, "email", sEmail, "question",
				sQuestion, "answer", sAnswer };

		try {
			result = UploadMashup(aBody, "http://tempuri.org/CheckPasswordQnA",
					"CheckPasswordQnA", "http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx")
					.equalsIgnoreCase("Y");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return result;
	}	
	
	/**
	 * Unlike the lookup wrappers, failures are logged and rethrown so the caller can tell that the
	 * change did not happen.
	 */
	public static void PasswordChange(String sUserId, String sEmail,
			String sQuestion, String sAnswer, String sPwd)
			throws IOException, XmlPullParserException {

		String[] aBody = { "miaID", sUserId, "email", sEmail,
				"question", sQuestion, "answer", sAnswer, "pwd", sPwd };

		try {
			UploadMashup(aBody, "http://tempuri.org/ChangePassword",
					"ChangePassword", "http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		}

	}	
	
	/**
	 * Targets a different namespace and endpoint from the other member calls; the SOAP action must
	 * match that namespace plus the method name.
	 */
	public static String Join01Mashup(String sUserId, String sPassword,
			String sEmail, String sPasswordQuestion, String sPasswordAnswer,
			String sRequestEmail, String appName) {

		String sResult = "";

		String[] aJoin = { "loginID", sUserId, "loginPWD", sPassword, "email",
				sEmail, "question", sPasswordQuestion, "answer",
				sPasswordAnswer, "requestEmail", sRequestEmail, "joinapp",
				appName };

		try {
			sResult = UploadMashup(aJoin, "http://portal.example/JoinMember",
					"JoinMember", "http://portal.example/",
					"https://portal.example/memberWebService/Service.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		if (sResult == null)
			sResult = "";
		
		return sResult;
	}	
	
	/**
	 * Expects a reply shaped "md5:<key>" and returns the key, e.g. "md5:ab12" gives "ab12"; a
	 * reply like "error" or "md5:a:b" gives "", a failed call gives "", and a null reply is
	 * returned as null.
	 */
	public static String PhotoUpload(String sBase64Data, String sLoginID, String sLoginPWD,
			String sLatitude, String sLongitude, String sBase64ThumbData, String title, String comment) {

		String md5key = "";
		String[] aBody = { "loginID", sLoginID, "loginPWD", sLoginPWD,
								  "base64Data", sBase64Data,
								  "base64ThumbData", sBase64ThumbData,
								  "latitude", sLatitude, "longitude", sLongitude, "title", title, "comment", comment };

		try {
			// md5 key
			md5key = UploadMashup(aBody, "http://tempuri.org/PhotoUpload",
					"PhotoUpload", "http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
			
			if(md5key!=null){
				// Splitting on ':' and requiring exactly two parts with the "md5" tag rejects any
				// other reply shape.
				String[] arr = md5key.split(":");
				if(arr.length==2 && arr[0].equals("md5")){
					md5key = arr[1];
				}else{
					md5key="";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		return md5key;
	}	
	
	/**
	 * First of the three route upload steps; it registers the route key so the later body pages
	 * and footer can refer to it.
	 */
	public static void RouteHeaderUpload(String sRouteKey, String sFileName,
			String sComment, String sStartTime, String sEndTime,
			String sElapsedTime, String sTotalDistance, String sMaxSpeed,
			String sAvgSpeed, String sPhotoId, String sAlbumId,
			String sUserId, String sUserPassword)
			throws IOException, XmlPullParserException {

		// The distance is multiplied by 0.001, so "12500" is sent as about 12.5, and a non-numeric
		// distance throws NumberFormatException out of this method. The password travels as its
		// MD5 hex, and sAlbumId carries the comma-joined photo keys when called from
		// trackInfoUpload.
		String[] aRouteHeader = { "routekey", sRouteKey, "routename",
				sFileName, "description", sComment, "starttime",
				sStartTime, "endtime", sEndTime, "elapsedtime",
				sElapsedTime, "totaldistance", String.valueOf(Float.parseFloat(sTotalDistance)*0.001), "maxspeed",
				sMaxSpeed, "avgspeed", sAvgSpeed, "picasaID", sPhotoId, "picasaAlbumID",
				sAlbumId, "maxAltitude", "324.234", "minAltitude", "224.23", "miaID", 
				sUserId,"miaPWD",getMd5Hash(sUserPassword) };

		try {
			UploadMashup(aRouteHeader, "http://tempuri.org/RouteDataUploadStep1",
					"RouteDataUploadStep1", "http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		}

	}	
	
	/**
	 * Second upload step, called once per page; sRouteDataIDX is the 1-based page number and
	 * sRouteCoordinates one page of encoded points.
	 */
	public static void RouteBodyUpload(String sRouteKey, String sRouteDataIDX, String sRouteCoordinates, String sUserId, String sUserPassword)
			throws IOException, XmlPullParserException {

		String[] aRouteBody = { "routekey", sRouteKey, "idx", sRouteDataIDX,
				"routedata", sRouteCoordinates, "miaID", sUserId, "miaPWD",getMd5Hash(sUserPassword) };

		try {
			UploadMashup(aRouteBody, "http://tempuri.org/RouteDataUploadStep2",
					"RouteDataUploadStep2", "http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		}

	}	
	
	/**
	 * Final upload step; its reply is what trackInfoUpload returns to its caller, or "" on
	 * failure.
	 */
	public static String RouteFooterUpload(String sRouteKey,
			String sUserId, String sUserPassword, String appInfo) {

		String result = "";

		String[] aRouteFooter = { "routekey", sRouteKey, "miaID", sUserId, "miaPWD",getMd5Hash(sUserPassword), "appInfo", appInfo };

		try {
			result = UploadMashup(aRouteFooter, "http://tempuri.org/AndroidRouteDataUploadStep3_appInfoVer",
					"AndroidRouteDataUploadStep3_appInfoVer", "http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		if (result == null)
			result = "";

		return result;
	}

	/**
	 * Uploads a finished track unless the server already knows it; lastLocation must hold latitude
	 * at index 0 and longitude at index 1. Returns the existing-check reply when the route exists,
	 * the footer reply after a new upload, or "" if any photo, header or body step throws.
	 */
	public static String trackInfoUpload(double[] lastLocation, ArrayList<GeoPhoto> photoList, TrackInfo trackInfo, String loginId, String loginPwd, ArrayList<TrackPoint> alTrackPoint)
	{
		LocationUtil util = new LocationUtil();
		String startTime = util.getDateTimeMashup(trackInfo.getStartTime());
		String endTime = util.getDateTimeMashup(trackInfo.getStopTime());
		String lastLatitude = Double.toString(lastLocation[0]);
		String lastLongitude = Double.toString(lastLocation[1]);
		
		// The exist check is sent with the same start/end time format that the header later uses.
		String md5 = RouteExistCheck(loginId, startTime, endTime, lastLatitude, lastLongitude);
		// Only the exact reply "[[none]]", in any case, starts a new upload; a failed check yields
		// "", which skips the upload and is returned as is.
		if(md5.equalsIgnoreCase("[[none]]"))
		{
			// The key is the track name, a random 0–999 and the elapsed time, e.g. "Ride" + "42" +
			// elapsed; it ties the header, body pages and footer together.
			int randomValue = (int) (Math.random()*1000);
			String trackInfoKey = trackInfo.getName() + String.valueOf(randomValue) + trackInfo.getElapseTime();
			
			try
			{
				// add Photo
				String containedPhotoMd5 = "";
				for(GeoPhoto geoPhoto : photoList)
				{
					int photoId = geoPhoto.get_id();
					String description = geoPhoto.getDescription();
					
					// get a original photo
					File originPhotoFile = new File(FILE_PATH + photoId + ".jpeg");
					// Buffers are sized from the file length, so each whole photo and thumbnail is
					// held in memory before Base64 encoding.
					byte[] data = new byte[(int)originPhotoFile.length()];
					try (FileInputStream fs = new FileInputStream(originPhotoFile)) {
						fs.read(data);
					}
					
					File smallPhotoFile = new File(THUMB_FILE_PATH + photoId + ".jpeg");
					byte[] smalldata = new byte[(int) smallPhotoFile.length()];
					try (FileInputStream smallfs = new FileInputStream(smallPhotoFile)) {
						smallfs.read(smalldata);
					}
					
					String sBase64Data = Base64.encode(data);
					String sBase64ThumbData = Base64.encode(smalldata);
					
					// Builds a comma-separated list of the keys PhotoUpload returns, e.g. "k1,k2";
					// a photo whose upload failed adds an empty entry.
					if(containedPhotoMd5.length() != 0)
					{
						containedPhotoMd5 += ",";
					}
					containedPhotoMd5 += PhotoUpload(sBase64Data, loginId, loginPwd, geoPhoto.getLat()+"", geoPhoto.getLon()+"", sBase64ThumbData, geoPhoto.getPhotoName(), description);
				}
				// photo upload end
				
				String strAVGSpeed = String.format("%.0f", trackInfo.getAvgMovingSpeed());
				String strMaxSpeed = String.format("%.0f", trackInfo.getMaxSpeed());
				String strDistance = trackInfo.getDistance()+"";
				String elsTime = Utility.getElapseTimeString(trackInfo.getElapseTime());

				// Header goes before the points because the body pages refer to trackInfoKey.
				RouteHeaderUpload(trackInfoKey, trackInfo.getName(), trackInfo.getDescription(), util.getDateTimeMashup(trackInfo.getStartTime()), 
						util.getDateTimeMashup(trackInfo.getStopTime()), elsTime, strDistance, strMaxSpeed, strAVGSpeed, "", containedPhotoMd5, loginId, loginPwd);
				
				// This empties alTrackPoint, so the caller's list has no points afterwards.
				trackPointBodyUpload(trackInfoKey, alTrackPoint, loginId, loginPwd);
			}
			catch (Exception e)
			{
				// Without its header or points on the server the route is not closed with a footer.
				e.getMessage();
				return "";
			}
			
			// Runs only after header and body succeeded, because the catch above returns early.
			md5 = trackInfoFooterUpload(trackInfoKey, loginId, loginPwd);
		}
		return md5;
	}
	
	/**
	 * Encodes each point as "altitude,latitude,longitude,cal,speed,time", joins points with "|",
	 * and sends a page whenever 700 points are collected or the list runs out. For 1500 points it
	 * sends pages 1 and 2 with 700 each and page 3 with 100; an empty list sends nothing.
	 */
	public static void trackPointBodyUpload(String trackInfoKey, ArrayList<TrackPoint> alTrackPoint, String loginId, String loginPwd)
			throws IOException, XmlPullParserException
	{
		String bodyString = "";
		int page = 1;
		int cnt = 0;
		LocationUtil util = new LocationUtil();
		while (alTrackPoint.size() != 0)
		{
			if (bodyString.length() != 0)
			{
				bodyString += "|";
			}
			
			// Points are taken from the front and removed, so if a page upload throws, points sent
			// in earlier pages are already gone from the list.
			TrackPoint data = alTrackPoint.get(0);
			
			bodyString += Double.toString(data.getAltitude()) +",";
			bodyString += Double.toString(data.getLatitude()) +",";
			bodyString += Double.toString(data.getLongitude()) +",";
			
			bodyString += Integer.toString(data.getCal()) +",";
			bodyString += Integer.toString(Utility.getCurrentSpeed(data.getSpeed())) +",";
			bodyString += util.getDateTimeMashup(data.getTime());
		
			cnt++;
			alTrackPoint.remove(0);
			// points are sent in pages of 700
			if (cnt == 700 || alTrackPoint.size() == 0) 
			{
				RouteBodyUpload(trackInfoKey, page+"", bodyString, loginId, loginPwd);
				page++;
				cnt = 0;
				bodyString = "";
			}
		}
	}
	
	/**
	 * Sends the footer with a fixed app-info string; failures come back as "".
	 */
	public static String trackInfoFooterUpload(String trackInfoKey, String loginId, String loginPwd)
	{
		String md5 = "";
		// footer upload
		try
		{
			md5 = RouteFooterUpload(trackInfoKey, loginId, loginPwd, "Android_BikeMateGPS_Ver_1.0");
		}
		catch (Exception e)
		{
			e.getMessage();
		}
		
		return md5;
	}
	

	/**
	 * Returns the server reply unchanged, or "" when the call fails; trackInfoUpload compares it
	 * with "[[none]]".
	 */
	public static String RouteExistCheck(String loginID,
			String startTime, String endTime, String lastLatitude,
			String lastLongitude) {

		String result = "";

		String[] aBody = { "loginID", loginID, "startTime", startTime, "endTime", endTime, "lastLatitude", lastLatitude, "lastLongitude", lastLongitude };

		try {
			result = UploadMashup(aBody, "http://tempuri.org/ExistsRouteCheck",
					"ExistsRouteCheck", "http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	
		return result;
	}	
	
	/**
	 * Splits the reply on "::" into route fields; a failed call gives a one-element array holding
	 * "", and a null reply returns the request array itself.
	 */
	public static String[] GetRouteInfo(String idxmd5) {

		String result = "";

		String[] aBody = { "routeIDXmd5", idxmd5 };

		try {
			result = UploadMashup(aBody, "http://tempuri.org/GetRouteInfo2",
					"GetRouteInfo2", "http://tempuri.org/",
					"https://portal.example/webService/BikemateMashupWebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return result!=null ? result.split("::"): aBody;
	}

	/**
	 * aBody must alternate property name and value; an odd length throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	public static synchronized String UploadMashup(String[] aBody,
			String sSoapAction, String sMethodName, String sNameSpace, String sURL)
			throws IOException, XmlPullParserException {

		String s = "";
	
		// The namespace and method name form the request element, and the .NET flag below makes
		// ksoap2 write the body in the form an ASMX service expects.
		SoapObject request = new SoapObject(sNameSpace, sMethodName);
		
		for (int i = 0; i < aBody.length; i=i+2) {
			request.addProperty(aBody[i], aBody[i + 1]);
		}
	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
	
		envelope.dotNet = true;
		envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
	
		AndroidHttpTransport ht = new AndroidHttpTransport(sURL);
	
		try {
			ht.call(sSoapAction, envelope);
			// The cast assumes a simple-valued reply; a complex reply throws ClassCastException,
			// which neither catch clause handles. A missing response becomes the literal "failed".
			SoapPrimitive results = (SoapPrimitive) envelope.getResponse();
			s = (results != null) ? results.toString() : "failed";
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw e;
		}
	
		return s;
	}
	
	
	public static String EmailCheck(String sEmail) {

		String sResult = "";

		String[] aEmailCheck = { "email", sEmail };

		try {
			sResult = UploadMashup(aEmailCheck,
					"http://portal.example/EmailCheck", "EmailCheck",
					"http://portal.example/",
					"https://portal.example/Hikemate/WebService/WebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	
		if (sResult == null)
			sResult = "";
			
		return sResult;
	}
	
	public static String findQuestion(String sEmail) {

		String sResult = "";

		String[] aEmailCheck = { "email", sEmail };

		try {
			sResult = UploadMashup(aEmailCheck,
					"http://portal.example/FindQuestion", "FindQuestion",
					"http://portal.example/",
					"https://portal.example/Hikemate/WebService/WebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	
		if (sResult == null)
			sResult = "";
	
		return sResult;
	}
	
	public static String answerConfirm(String sEmail, String answer) {

		String sResult = "";

		String[] aEmailCheck = { "email", sEmail, "answer", answer };

		try {
			sResult = UploadMashup(aEmailCheck,
					"http://portal.example/AnswerConfirm", "AnswerConfirm",
					"http://portal.example/",
					"https://portal.example/Hikemate/WebService/WebService.asmx");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	
		if (sResult == null)
			sResult = "";
	
		return sResult;
	}
	
	/**
	 * Sends a request like UploadMashup but returns the whole response object for structured
	 * replies, and it swallows network and parse errors by returning null rather than throwing.
	 */
	public static synchronized SoapObject checkVersion(String[] aBody,
			String sSoapAction, String sMethodName, String sNameSpace, String sURL)
			throws IOException, XmlPullParserException {
		
		SoapObject response = null;
	
		SoapObject request = new SoapObject(sNameSpace, sMethodName);
		for (int i = 0; i < aBody.length; i=i+2) {
			request.addProperty(aBody[i], aBody[i + 1]);
			// Writes every name and value to standard output.
			System.out.println(aBody[i]+"  "+aBody[i + 1]);
		}
	
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
	
		envelope.dotNet = true;
		// This variant sets a different encodingStyle than UploadMashup and also sets the body
		// through setOutputSoapObject.
		envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema-instance";
		envelope.setOutputSoapObject(request);
		
		AndroidHttpTransport ht = new AndroidHttpTransport(sURL);
	
		try {
			ht.call(sSoapAction, envelope);
			response = (SoapObject)envelope.getResponse();
		} catch (IOException e) {
			System.out.println(e.getMessage());
			response = null;
		} catch (XmlPullParserException e) {
			System.out.println(e.getMessage());
			response = null;
		}
	
		return response;
	}
	
	/**
	 * Asks a separate status endpoint about the given app version; a failed call yields null, so
	 * callers must check for null before reading fields.
	 */
	public static SoapObject getServiceActivity(String version) {
		SoapObject result = null;
		String[] contents = { "version", version};
		try {
			result = checkVersion(contents,
					"http://tempuri.org/GetServiceActivity", "GetServiceActivity",
					"http://tempuri.org/",
					"http://status.example/servicestatus/healthcheck.asmx");		
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} catch (XmlPullParserException e) {
			System.out.println(e.getMessage());
		}
		return result;
	}
}
