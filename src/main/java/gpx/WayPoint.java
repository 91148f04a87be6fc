/*
 * A leaf tree node for one geographic point with elevation, time, name, description and display
 * symbol. Both constructors set the position from latitude and longitude, mark the object type as
 * WAYPOINT and flag the node as a leaf. Range reduction returns either this point or null, and the
 * containing file is found only through a direct parent.
 */
package gpx;

import geo.GeoPos;
import geo.GeoRange;

public class WayPoint extends GpxPoint {

	private String description;
	private String symbol;
	
	// WayPoint-constructor 7 Parameter
	public WayPoint(double lat, double lon, double ele, String time, String name, String description, String symbol) {
		setPosition(new GeoPos(lat,lon));
		setElevation(ele);
		setTime(time);
		// A null symbol falls back to "Waypoint", the same value the three-argument constructor
		// always sets.
		if (symbol==null) {
			setSymbol("Waypoint");
		} else {
			setSymbol(symbol);
		}
		this.name = name;
		this.description = description;
        setObjectType(WAYPOINT);
        isLeaf = true;
	}
	
	// WayPoint-constructor 3 Parameter
	public WayPoint(double lat, double lon, String name) {
		this.setPosition(new GeoPos(lat,lon));
		setElevation(-1000.0);
		setTime(null);
		setSymbol("Waypoint");
		description = null;
		this.name = name;
		this.setObjectType(WAYPOINT);
		isLeaf = true;
	}

        public String toString() {
		return name + ": " + this.getPosition().toString('v');
	}
        public String toString(char flag) {
		// Each of the five labelled lines is right-aligned to at least 15 characters; longer text
		// is not cut. Every line after the first begins with a space that follows the line break.
		String out = String.format(
			"%15s%n %15s%n %15s%n %15s%n %15s%n",
			"Waypoint: " + this.getName(),
			"Position: " + this.getPosition().toString(flag),
			"Elevation: " + this.getElevation(),
			"Time: " + this.getTime(),
			"Description: " + this.getDescription()
		);
		return out;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	// Reduce this TreeableGpxObject to its parts, which are in the given GeoRange
    public Object reduceToGeoRange(GeoRange gr) {
    	// If waypoint is in the given range return this
    	if (position.inRange(gr)) {
    		return this;
    	} else {
    		return null;
    	}
    }
    
    // Returns the GpxFile containing this WayPoint
    public GpxFile getContainingFile() {
        // Only a direct GpxFile parent counts, so a waypoint held under any other kind of parent
        // yields null.
        if (getParent() instanceof GpxFile) {
            return (GpxFile) getParent();
        } else {
            return null;
        }
    }
}
