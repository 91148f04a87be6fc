package gpx;

import geo.GeoPos;
import geo.GeoRange;

/**
 * A trackpoint represents a point caught within a single track.
 */
public class TrackPoint extends GpxPoint{
	
	/**
	 * 
	 * @param lat Latitude.
	 * @param lon Longitude.
	 * @param ele Elevation. -1000 stands for unknown.
	 * @param time Time of measurement. Set as string in the usual format (ISO)
	 */
	public TrackPoint(double lat, double lon, double ele, String time) {
		super();
		
		setPosition(new GeoPos(lat, lon));
		setElevation(ele);
		setTime(time);	// Time is kept as string.
		setSymbol("Waypoint");
		setObjectType(TRACKPOINT);
		isLeaf = true;
	}
	
	/**
	 * Simpler constructor, only the position is given; elevation is unknown and time is null.
	 * @param lat Latitude
	 * @param lon Longitude
	 */
	public TrackPoint(double lat, double lon) {
		super();
		
		setPosition(new GeoPos(lat, lon));
		// -1000 marks the elevation as unknown.
		setElevation(-1000);
		setTime(null);
		setSymbol("Waypoint");
		setObjectType(TRACKPOINT);
		isLeaf = true;
	}
	
	public String toString() {
		
		return this.getPosition().toString('v');
	}
	
	public String toString(char flag) {
		
		String out;
		
		if(flag == 'v') {
			// The 'v' flag lists position, elevation and time on separate lines. Any other flag
			// falls back to the short position text.
			out = String.format("%12s%n %12s%n %12s%n", "Position: " +this.getPosition().toString('v'),
				"Elevation: " + this.getElevation(),
				"Time: " + this.getTime());
		} else
			out = this.toString();
			
		return out;
	}
	
	/**
	 * Checks whether the trackpoint lies in the given geographical range.
	 * 
	 * @param gr Range to which object is reduced.
	 * @return NULL, if the given point if not in the given geographical range, otherwise the point itself.
	 */
	public Object reduceToGeoRange(GeoRange gr) {
		
		// Callers must handle null for a point outside the range.
		if(position.inRange(gr))
			return this;
		else
			return null;
	}
	
	/**
	 * The GpxFile containing the current element.
	 * 
	 * @return The GpxFile containing the current TrackPoint.
	 */
	public GpxFile getContainingFile() {
		// The file is expected three levels up, above the segment and its parent. A point placed
		// anywhere else yields null.
		if(this.getParent().getParent().getParent() instanceof GpxFile)
			return (GpxFile) this.getParent().getParent().getParent();
		else
			return null;
	}
	
}
