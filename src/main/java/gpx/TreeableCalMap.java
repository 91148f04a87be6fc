package gpx;

import geo.CalibratedMap;
import geo.GeoRange;

/**
 * Wrapper class for CalibratedMap, so that maps can be placed in the tree.
 */
public class TreeableCalMap extends TreeableObject {

	private CalibratedMap calMap;
	
	/**
	 * Constructor.
	 * @param cm CalibratedMap that is wrapped in a TreeableCalMap.
	 */
	public TreeableCalMap(CalibratedMap cm) {
		super();
		
		this.calMap = cm;
		
		this.setObjectType(CALIBRATED_MAP);
	}
	
	public String toString() {
		return this.getCalMap().getName();
	}

	public String toString(char flag) {
		// Whatever the flag, the flagged form adds the map's range to its name.
		return "Calibrated Map: "+this.getCalMap().getName() + this.getCalMap().getMapGeoRange();
	}

	public CalibratedMap getCalMap() {
		return calMap;
	}

	public void setCalMap(CalibratedMap calMap) {
		this.calMap = calMap;
	}
	
	public GeoRange getGeoRange() {
		// The range comes straight from the wrapped map, so replacing the map with setCalMap
		// changes it.
		return calMap.getMapGeoRange();
	}
	
}
