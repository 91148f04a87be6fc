package geo;

import java.util.Locale;

/**
 * A rectangular geographical range, given by its UTM corners in one zone.
 */
public class GeoRange {

	// corners in metres, in the UTM zone below
	double xMin, yMin, xMax, yMax;
	int zone;
	private boolean empty;

	/**
	 * The empty range: it holds no position.
	 */
	public GeoRange() {
		// The corners stay 0 in an empty range; callers check isEmpty before reading them.
		empty = true;
	}

	/**
	 * @param x1 UTM easting of a corner.
	 * @param y1 UTM northing of that corner.
	 * @param x2 UTM easting of the opposite corner.
	 * @param y2 UTM northing of the opposite corner.
	 * @param zone UTM zone of the corners.
	 */
	public GeoRange(double x1, double y1, double x2, double y2, int zone) {
		// Corners are sorted here, so min never exceeds max whatever order the caller gives them
		// in.
		xMin = Math.min(x1, x2);
		xMax = Math.max(x1, x2);
		yMin = Math.min(y1, y2);
		yMax = Math.max(y1, y2);
		this.zone = zone;
		empty = false;
	}

	/**
	 * @return True if the range holds no position.
	 */
	public boolean isEmpty() {
		return empty;
	}

	/**
	 * The share of this range that lies inside the given range. A range without area
	 * (one point, a line along an axis) counts 1.0 inside and 0.0 outside.
	 *
	 * @param gr Argument-GeoRange
	 * @return 0.0 (outside or empty) to 1.0 (completely inside)
	 */
	public double coveredByRange(GeoRange gr) {
		if (empty || gr == null || gr.empty)
			return 0.0;
		// The other range is converted into this range's zone, so both are compared in the same
		// grid.
		GeoRange other = gr.inZone(zone);
		return share(xMin, xMax, other.xMin, other.xMax) * share(yMin, yMax, other.yMin, other.yMax);
	}

	// share of the interval min..max inside otherMin..otherMax
	private static double share(double min, double max, double otherMin, double otherMax) {
		// An interval of zero length counts as fully inside or fully outside, with the borders
		// included.
		if (max <= min)
			return (min >= otherMin && min <= otherMax) ? 1.0 : 0.0;
		double overlap = Math.min(max, otherMax) - Math.max(min, otherMin);
		// Example: 0..100 against 50..200 gives an overlap of 50 and a share of 0.5. When fully
		// inside, the overlap equals max - min, so the result is exactly 1.0.
		return overlap <= 0 ? 0.0 : overlap / (max - min);
	}

	/**
	 * The range in another UTM zone: the bounding box of its corners there.
	 */
	GeoRange inZone(int otherZone) {
		// Returns this object itself, not a copy.
		if (empty || otherZone == zone)
			return this;
		// All four corners are converted because the edges are not parallel to the grid of another
		// zone; the box around them may be larger than the original area.
		double[] a = new GeoPos(xMin, yMin, zone).getUtm(otherZone);
		double[] b = new GeoPos(xMax, yMax, zone).getUtm(otherZone);
		double[] c = new GeoPos(xMin, yMax, zone).getUtm(otherZone);
		double[] d = new GeoPos(xMax, yMin, zone).getUtm(otherZone);
		return new GeoRange(Math.min(Math.min(a[0], b[0]), Math.min(c[0], d[0])),
				Math.min(Math.min(a[1], b[1]), Math.min(c[1], d[1])),
				Math.max(Math.max(a[0], b[0]), Math.max(c[0], d[0])),
				Math.max(Math.max(a[1], b[1]), Math.max(c[1], d[1])), otherZone);
	}

	/**
	 * @return The north-west corner.
	 */
	public GeoPos getUpperLeftCorner() {
		return new GeoPos(xMin, yMax, zone);
	}

	/**
	 * @return The south-east corner.
	 */
	public GeoPos getLowerRightCorner() {
		return new GeoPos(xMax, yMin, zone);
	}

	/**
	 * @return East-west size in metres.
	 */
	public double getXExpansion() {
		return xMax - xMin;
	}

	/**
	 * @return The corners of the range.
	 */
	public String toString() {
		if (empty)
			return "empty GeoRange";
		// The corners are printed north-west first, then south-east.
		return String.format(Locale.US, "GeoRange (zone %d): %.0f / %.0f - %.0f / %.0f", zone, xMin, yMax, xMax, yMin);
	}
}
