package gpx;

import geo.GeoRange;

import java.awt.Color;

/**
 * A TreeableGpxObject is a component of trees and lists that contains gpx-data.
 * It's really just a special form of a TreeableObject.
 */
public abstract class TreeableGpxObject extends TreeableObject implements Gpx {
	
	private Color color;
	
	/**
	 * Makes the gpx-object being blue by default.
	 */
	public TreeableGpxObject() {
		super();
		// New objects are blue until setColor changes them.
		color = Color.BLUE;
	}

	/**
	 * 
	 * @param gr Argument-GeoRange
	 * @return Returns true if object is (practically) completely in the given range, false otherwise
	 */
	public boolean inGeoRange(GeoRange gr) {
		// This is an exact comparison: only full coverage, 1.0, counts as in range.
		return (this.getGeoRange().coveredByRange(gr) == 1.0);
	}
	
	/**
	 * 
	 * @param gr Argument-GeoRange
	 * @return Returns true if object at last partly in the given range, false otherwise
	 */
	public boolean partlyInGeoRange(GeoRange gr) {
		// Any coverage above zero counts as partly in range.
		return (this.getGeoRange().coveredByRange(gr) > 0.0);
	
	}
	
	/**
	 * Reduces the object to one with children or elements in a certain geographical range.
	 * 
	 * @param  gr  to which range the object is reduced
	 * @return reduced object
	 */
	public abstract Object reduceToGeoRange(GeoRange gr);
	
	/**
	 * Returns the object's color, blue by default.
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}
	
	/**
	 * Sets the object's color.
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * The GpxFile containing the current element.
	 * 
	 * @return The GpxFile containing the current element.
	 */
	public abstract GpxFile getContainingFile();
	
}
