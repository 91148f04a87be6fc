package gpx;

import geo.GeoRange;

/**
 * Gpx stands for all objects and data containers that might contain gpx-data. This interface defines
 * which methods these classes at least have to have. 
 */
public interface Gpx {
	
	/**
	 * 
	 * @return Return the geographical range covered by the Gpx element
	 */
	GeoRange getGeoRange();
	
	/**
	 * 
	 * @param gr Argument-GeoRange
	 * @return Return true if object at last partly in the given range, false otherwise 
	 */
	boolean partlyInGeoRange(GeoRange gr);
	
	/**
	 * 
	 * @param gr Argument-GeoRange
	 * @return Return true if object is (practically) complete in the given range, false otherwise
	 */
	boolean inGeoRange(GeoRange gr);

}
