/*
 * Draws a trip's speed and altitude as two series over one shared grid, with speed labels on the
 * left and altitude labels on the right. setLocationArray loads the track points for a track id,
 * converts them to display units, stores them in the static arrays and calls invalidate; onDraw
 * then reads those arrays. The min and max helpers return the extremes and also write them into
 * the top and bottom labels, so drawing refreshes the labels as a side effect. The value and label
 * arrays are static, so every instance of this view shares the last track loaded and the labels
 * set by the last constructor.
 */
package com.melrelio.bike_mate_gps.ui.trip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrelio.bike_mate_gps.provider.io.DatabaseManager;
import com.melrelio.bike_mate_gps.ui.TripView;
import com.melrelio.bike_mate_gps.util.UnitConversions;
import com.melrelio.bike_mate_gps.vo.TrackPoint;

import java.util.ArrayList;

public class CustomView extends View {

	private Paint paint ;
	private Paint linePaint ;
	private Paint altLinePaint ;
	private  String[] horlabels ;
	/**
	 * Index 0 is drawn on the top grid line and index 4 on the bottom one; only those two entries
	 * are rewritten, by getMaxSpeed and getMinSpeed.
	 */
	private static String[] verlabels ;
	private static String[] altVerlabels ;
	private DatabaseManager dbManager;
	/**
	 * Defaults to false, which equals LINE, so the series are drawn as lines unless this is set to
	 * BAR.
	 */
	private boolean type;
	private String title;

	private TripView trip;
	/**
	 * Static, so it is shared across instances; it is read from a new TripView on each
	 * setLocationArray call.
	 */
	private static boolean isKm;
	private static float[] speedValues;
	private static float[] altValues;
	
	public final static boolean BAR = true ;
	public final static boolean LINE = false ;
	private ArrayList<Float> altList;
	private ArrayList<Float> speedList;
	
	
	
	/**
	 * Every constructor ends in the three-argument one, which sets up the database access, the
	 * point lists, the paints and the labels.
	 */
	public CustomView(Context context) {
		this(context, null, 0);
	}
	
	public CustomView(Context context,AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public CustomView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		dbManager = new DatabaseManager(context);
		speedList = new ArrayList<Float>();
		altList = new ArrayList<Float>();
		paint = new Paint();
		linePaint = new Paint() ;
		altLinePaint = new Paint() ;
    	verlabels = new String[] { "min", " ","AVG"," ","max" };
    	altVerlabels = new String[] { "min", " ","AVG"," ","max" };
        horlabels = new String[] { "start"," "," "," ","current" };
        title = "Graph";
    
	}

	@Override
	protected void onFinishInflate() {

		this.setClickable(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		int height = 0;
		int width = 0;
		

		// Get the width based on the measure specs
		int widthMode = MeasureSpec
				.getMode(widthMeasureSpec);
		switch (widthMode) {
		case MeasureSpec.EXACTLY:
			// Must be this size
			width = MeasureSpec.getSize(widthMeasureSpec);
			break;
		case MeasureSpec.AT_MOST:
			// Can be at most the size we specified
			width = MeasureSpec.getSize(widthMeasureSpec);
			break;
		case MeasureSpec.UNSPECIFIED:
			width = widthMeasureSpec;
			break;
		}

		// Get the height based on the measureSpec
		int heightMode = MeasureSpec
				.getMode(heightMeasureSpec);
		switch (heightMode) {
		case MeasureSpec.EXACTLY:
			// Must be this size
			height = MeasureSpec
					.getSize(heightMeasureSpec);
			break;
		case MeasureSpec.AT_MOST:
			// Use a third of the available height
			height = MeasureSpec
					.getSize(heightMeasureSpec) / 3;
			break;
		case MeasureSpec.UNSPECIFIED:
			height = heightMeasureSpec;
			break;
		}

		

		// MUST CALL THIS
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {

	}

	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

	}
	
	public void cleanList(){
		
			speedList.clear();
			altList.clear();
		
	}

	/**
	 * Speeds are multiplied by 3.6 (m/s to km/h); when the unit flag is off they go on to mph and
	 * altitudes to feet, truncated to whole numbers. For example, 5 m/s gives 18 km/h, then
	 * (int)(18 * 0.621371192) = 11 mph.
	 */
	public void setLocationArray(int trackId) {
		
		
		ArrayList<TrackPoint> alTrackPoint = dbManager.selectAllTrackPoints(trackId);
		
		trip = new TripView();
		
		isKm = trip.getIskm();
		
		float speeds[] ;
		float altitudes[] ;
		
		// The lists are members, so without clearing them a second call would append its points to
		// the previous track's.
		cleanList();
		
		for (TrackPoint trackPoint : alTrackPoint) {
			
			speedList.add(trackPoint.getSpeed());
			altList.add((float) trackPoint.getAltitude());
			
		}
		
		int length =speedList.size();
		
		
		// With zero or one point both arrays become {0}, so max equals min in onDraw and neither
		// series is drawn; only the grid and labels appear.
		if(length>1){
			
			speeds = new float[length];
			altitudes	= new float[length];
		
		if(isKm){

			for (int i = 0; i < length; i++) {

				speeds[i] = getCurrentSpeed(speedList.get(i));
				altitudes[i] = altList.get(i);

			}
		}
		
		else{
			
			for (int i = 0; i < length; i++) {
				
				speeds[i] = (int) (getCurrentSpeed(speedList.get(i)) * UnitConversions.KM_TO_MI);
				altitudes[i] = (int) (altList.get(i) * UnitConversions.M_TO_FT);

			}
			
		}
		
		
		}
		else {
			
            speeds = new float[] {0};
			altitudes	= new float[] {0};
			
			
			
		}
		
		speedValues = speeds;
		altValues = altitudes;
	   
	    this.invalidate() ;
	}


	public float getCurrentSpeed(float speed) {


        return (float) (speed * 3.6);
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// A 20 px border on each side, a 40 px left start for the speed labels, and 40 px taken
		// off the width for the altitude labels on the right. On a 400 by 300 view, width is 360,
		// graphwidth 320 and graphheight 260.
		float border = 20 ;
	    float horstart = border * 2;
	    float height = getHeight();
	    float width = getWidth() - 40 ;
	    // Calling these also updates verlabels[0] and verlabels[4], before the labels are drawn
	    // further down.
	    float max = getMaxSpeed();
	    float min = getMinSpeed();
	    float diff = max - min ;
	    float graphheight = height - (2 * border) ;
	    float graphwidth = width - (2 * border) ;
	   
	    paint.setTextAlign(Paint.Align.LEFT);
	    int vers = verlabels.length - 1 ;
	  
	    paint.setStrokeWidth(1);
	    Paint txtColor = new Paint();
	    paint.setColor(Color.rgb(66, 66, 66));
	    
	    int hors = horlabels.length - 1 ;
	    
	    txtColor.setColor(Color.rgb(66, 66, 66));

	  for (int i = 0; i < horlabels.length; i++) {
	    	
	    	 // Five labels give four gaps, so with graphwidth 320 the vertical lines fall at x =
	    	 // 40, 120, 200, 280 and 360.
	    	 float x = ((graphwidth / hors) * i) + horstart ;
	         canvas.drawLine( x, height - border, x, border, paint) ;
	         txtColor.setTextAlign(Paint.Align.CENTER);

	         
	         
	         // The last label is right-aligned and the first left-aligned, so the end labels do
	         // not run past the grid edges.
	         if (i == horlabels.length - 1){
	            txtColor.setTextAlign(Paint.Align.RIGHT);
	            
	         }
	         
	         if (i == 0){
		            txtColor.setTextAlign(Paint.Align.LEFT);
		            
		         }
	        
	       
	         canvas.drawText(horlabels[i], x-15, height - 4, txtColor);
	    	
	    }
	   
	    
	    paint.setTextAlign(Paint.Align.CENTER);
	    
	    canvas.drawText(title,  (graphwidth / 2) + horstart, border - 4, paint);
	   
	    // A flat series would make diff zero and every ratio a division by zero, so the speed
	    // series is skipped and only the grid is drawn.
	    if (max != min) {
	    linePaint.setColor(Color.rgb(216, 255, 0));
	    linePaint.setStrokeWidth(4);
	    linePaint.setAntiAlias(true);
	    
	    if (type == BAR) {
	        float datalength = speedValues.length ;
	        float colwidth = (width - (2 * border)) / datalength ;
	        for (int i = 0; i < speedValues.length; i++) {
	           float val = speedValues[i] - min ;
	        	// The ratio puts a value between 0 at min and 1 at max; the top of the bar is then
	        	// border + graphheight - h. With min 10, max 30 and value 20, rat is 0.5, h is 130
	        	// and the top y is 20 + 260 - 130 = 150.
	        	float rat = val / diff ;
	           float h = graphheight * rat ;
	           
	           canvas.drawRect((i * colwidth) + horstart, (border - h) + graphheight, 
	                 (i * colwidth) + horstart + (colwidth - 1) , height - (border - 1) , linePaint) ;
	        }
	     } else {
	        float datalength = speedValues.length ;
	        	float colwidth = (width - (2 * border)) / datalength ;
	           float halfcol = colwidth / 2 ;
	           float lasth = 0 ;
	           // Each sample gets a column of equal width, and each segment joins the centres of
	           // two neighbouring columns, so n points give n - 1 segments.
	           for (int i = 0; i < speedValues.length; i++) {
	              float val = speedValues[i] - min ;
	              float rat = val / diff ;
	              float h = graphheight * rat ;
	              if (i > 0)   {
	                 canvas.drawLine(((i - 1) * colwidth) + (horstart + 1) + halfcol, (border - lasth) + graphheight, 
	                       (i * colwidth) + (horstart + 1) + halfcol, (border - h) + graphheight, linePaint) ;
	              }
	              lasth = h ;
	           }
	     }
	    }
	float maxAlt = getMaxAlt();
    float minAlt = getMinAlt();
    float diffAlt = maxAlt - minAlt ;
	Paint altTxtColor = new Paint();
	Paint speedTxtColor = new Paint();
    altTxtColor.setColor(Color.rgb(45, 129, 255));
    speedTxtColor.setColor(Color.rgb(216, 255, 0));
    
    // The horizontal grid lines and both label columns share the same five y positions, so the top
    // line carries both maxima and the bottom line both minima.
    for (int i = 0; i < altVerlabels.length; i++) {
    	
    	
    	 float y = ((graphheight / vers) * i) + border ;
        canvas.drawLine( horstart, y, width , y, paint) ;
       
        canvas.drawText(altVerlabels[i], width+5, y, altTxtColor);
        canvas.drawText(verlabels[i], 0, y, speedTxtColor);
    		
    }

    // Returns before the altitude series for the same reason the speed series is skipped when max
    // equals min.
    if (maxAlt == minAlt)
        return;
    altLinePaint.setColor(Color.rgb(45, 129, 255));
    altLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    altLinePaint.setStrokeWidth(4);
    altLinePaint.setAntiAlias(true) ;
    
    if (type == BAR) {
       float datalength = altValues.length ;
       float colwidth = (width - (2 * border)) / datalength ;
       for (int i = 0; i < altValues.length; i++) {
          float val = altValues[i] - min ;
       	float rat = val / diffAlt ;
          float h = graphheight * rat ;
          
          canvas.drawRect((i * colwidth) + horstart, (border - h) + graphheight, 
                (i * colwidth) + horstart + (colwidth - 1) , height - (border - 1) , linePaint) ;
       }
    } else {
       // The altitude line uses the same column geometry as the speed line, with its own min and
       // range, so both series span the full graph height independently.
       float datalength = altValues.length ;
       float colwidth = (width - (2 * border)) / datalength ;
       float halfcol = colwidth / 2 ;
       float lasth = 0 ;
       for (int i = 0; i < altValues.length; i++) {
          float val = altValues[i] - minAlt ;
          float rat = val / diffAlt ;
          float h = graphheight * rat ;
          if (i > 0)
             canvas.drawLine(((i - 1) * colwidth) + (horstart + 1) + halfcol, (border - lasth) + graphheight, 
                   (i * colwidth) + (horstart + 1) + halfcol, (border - h) + graphheight, altLinePaint) ;
          lasth = h ;
       }
    }
}
	/**
	 * Starts from Integer.MIN_VALUE so the first sample always replaces it; the label gets the
	 * value truncated to an int. Returns 0 and leaves the label unchanged while no track has been
	 * loaded.
	 */
	private float getMaxSpeed() {
	      
        float largest = Integer.MIN_VALUE;
         
        if(speedValues!=null){
        for (int i = 0; i < speedValues.length; i++)
           if (speedValues[i] > largest)
              largest = speedValues[i];
        
        verlabels[0] = ""+(int) largest;
        return largest;
        }
        else
        	return 0;
     }

  private float getMinSpeed() {

        float smallest = Integer.MAX_VALUE;
        if(speedValues!=null){
        for (int i = 0; i < speedValues.length; i++)
           if (speedValues[i] < smallest)
              smallest = speedValues[i];
        
        verlabels[4] = ""+(int) smallest;
        return smallest;}
        else
        	return 0;
     }

  /**
   * Mirrors getMaxSpeed for altitude and writes to the right-hand labels.
   */
  private float getMaxAlt() {
      
       float largest = Integer.MIN_VALUE;
        
       if(altValues!=null){
       for (int i = 0; i < altValues.length; i++)
          if (altValues[i] > largest)
             largest = altValues[i];
       
       altVerlabels[0] = ""+(int) largest;
       return largest;}
       else
    	   
    	   return 0;
    }

 private float getMinAlt() {

       float smallest = Integer.MAX_VALUE;
       if(altValues!=null){
       for (int i = 0; i < altValues.length; i++)
          if (altValues[i] < smallest)
             smallest = altValues[i];
       
       altVerlabels[4] = ""+(int) smallest;
       return smallest;
       }
       else
    	   
    	   return 0;
    }

	
} // end class
