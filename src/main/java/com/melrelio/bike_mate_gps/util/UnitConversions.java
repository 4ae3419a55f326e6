package com.melrelio.bike_mate_gps.util;

/**
 * Conversion factors only. It is abstract with a protected constructor, so it cannot be
 * instantiated directly.
 */
public abstract class UnitConversions {

	/** Number of statute miles in a kilometer. */
	public static final double KM_TO_MI = 0.621371192;
	
    /** Factor from kilometers per hour to miles per hour. */
	
	public static final double KMH_TO_MPH = 0.6213711931818182;
	
	/** Number of Feet in a statute mile. */
	public static final double MI_TO_FEET = 5280;
	
	/** Number of meters in a statute miles. */
	
	public static final double MI_TO_M = 1609.344;
	
	/**
	 * 100 m is 328.08 ft.
	 */
	public static final double M_TO_FT = 3.2808399;
	
	/** Number of radians in a degree. */
	public static final double TO_RADIANS = Math.PI / 180.0;
	
	/**
	 * Protected constructor for static utility class.
	 */
	protected UnitConversions() {
		super();
	}
}
