/*
 * Splits durations into seconds, minutes and hours and formats them as "HH:mm:ss". getTimeParts
 * takes milliseconds, while getElapseTimeString, formatTimeInternal and getElapseTimeString1 take
 * seconds. In each of them the parts array holds seconds at index 0, minutes at 1 and hours at 2.
 */
package com.melrelio.bike_mate_gps.util;

public class Utility {

	/**
	 * Pads only a single leading zero; 7 gives "07" and 123 gives "123".
	 */
	public static String pad(int part) {

		if (part < 10) {

			return "0" + part;
		}
		else{
	return String.valueOf(part);
	}

	}
	
	public static int[] getTimeParts(long duration)
    {
        int[] parts = new int[3];
     
        // A negative duration is split as its absolute value and then every part is negated, so
        // -61000 ms gives {-1, -1, 0}.
        if (duration < 0)
        {
            parts = getTimeParts(-1 * duration);
            parts[0] *= -1;
            parts[1] *= -1;
            parts[2] *= -1;
        }
        else
        {
            // Integer division drops leftover milliseconds: 3725999 ms gives 3725 s, that is {5,
            // 2, 1}.
            long seconds = duration/1000;
            parts[0] = (int)(seconds%60);
            parts[1] = (int)((seconds/60)%60);
            parts[2] = (int)(seconds/60/60);
        }
     
        return parts;
    }
	
	public static String getElapseTimeString(int time) {
		
		String timeString = "00:00:00";

		if(time<0){

			int duration  = time;

			int[] parts = getTimeParts(duration * -1);
			parts[0] *= -1;
			parts[1] *= -1;
			parts[2] *= -1;
		}
		else{

			int[] parts = new int[3];
			// Here the input is already in seconds, so 3725 gives "01:02:05".
			int seconds = time;
			parts[0] = seconds%60;
			parts[1] = (seconds/60)%60;
			parts[2] = (seconds/60)/60;

			timeString = String.format("%02d:%02d:%02d", parts[2], parts[1], parts[0]);
		}


		return timeString;
	}
	
	public static String formatTimeInternal(long duration)
	{
	    StringBuilder builder = new StringBuilder();
	    String time = "00:00:00";
	    int[] parts;
	    
	    if (duration < 0){
        
	    	parts = getTimeParts(-1 * duration);
            parts[0] *= -1;
            parts[1] *= -1;
            parts[2] *= -1;
            
        }
	    else
	    {
	  
	    	 parts = new int[3];
	         long seconds = duration;
	         parts[0] = (int)(seconds%60);
	         parts[1] = (int)((seconds/60)%60);
	         parts[2] = (int)(seconds/60/60);
	      
	        
	        // Hours are not capped, so 100 hours prints as "100" with no leading zero.
	        if (parts[2] <= 9)
	        {
	            builder.append("0");
	        }
	        builder.append(parts[2]);
	        builder.append(':');
	        
	        if (parts[1] <= 9)
	        {
	            builder.append("0");
	        }
	        builder.append(parts[1]);
	        builder.append(':');
	        
	        if (parts[0] <= 9)
	        {
	            builder.append("0");
	        }
	        builder.append(parts[0]);
	        
	        
	       time = builder.toString();
	        
	    }
	    
	    return time;
	}
	
	public static String getElapseTimeString1(long time) {
		
		String timeString = "00:00:00";
		int[] parts;
		if(time<0){

			long duration  = time;

			 parts = getTimeParts(duration * -1);
			parts[0] *= -1;
			parts[1] *= -1;
			parts[2] *= -1;
		}
		else{

			 parts = new int[3];
			long seconds = time;
			parts[0] = (int)(seconds%60);
			parts[1] = (int)((seconds/60)%60);
			parts[2] = (int)(seconds/60/60);
			timeString = String.format("%02d:%02d:%02d", parts[2], parts[1], parts[0]);
		}


		return timeString;
	}
	
	/**
	 * Multiplies by 3.6 and truncates toward zero, so 4.9 gives 17 rather than 18.
	 */
	public static int getCurrentSpeed(double speed) {


        return (int) ((float) speed * 3.6);
		
	}
	
}
