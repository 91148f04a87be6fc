package gpx;

import geo.GeoPos;
import geo.GeoRange;

/**
 * A single point of gpx-data: a track point or a waypoint.
 */
public abstract class GpxPoint extends TreeableGpxObject {

	/**
	 * Set by the subclasses; getGeoRange needs it to be non-null.
	 */
	protected GeoPos position;
	// -1000 stands for an unknown elevation
	private double elevation = -1000;
	// time of measurement, kept as string (ISO)
	private String time;
	private String symbol;

	public GeoPos getPosition() {
		return position;
	}

	public void setPosition(GeoPos position) {
		this.position = position;
	}

	/**
	 * @return Elevation in metres, -1000 stands for unknown.
	 */
	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @return The range of just this point.
	 */
	public GeoRange getGeoRange() {
		// A range of zero size, so coveredByRange gives exactly 1.0 or 0.0 for it.
		return new GeoRange(position.getX(), position.getY(), position.getX(), position.getY(), position.getZone());
	}

}
