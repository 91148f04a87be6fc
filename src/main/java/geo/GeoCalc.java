package geo;

/**
 * Calculations on geographical positions and ranges.
 */
public class GeoCalc {

	/**
	 * The smallest range holding both ranges, in the zone of the first one.
	 *
	 * @param a First range, may be null or empty.
	 * @param b Second range, may be null or empty.
	 * @return The union; a null or empty argument gives the other one.
	 */
	public static GeoRange unifyGeoRanges(GeoRange a, GeoRange b) {
		// A null second range gives back the first one as it is, so two nulls give null and an
		// empty first range stays empty.
		if (b == null)
			return a;
		if (a == null || a.isEmpty())
			return b;
		if (b.isEmpty())
			return a;
		// The second range becomes the bounding box of its corners in the first range's zone, so
		// the union can be larger than the two areas when the zones differ.
		GeoRange c = b.inZone(a.zone);
		return new GeoRange(Math.min(a.xMin, c.xMin), Math.min(a.yMin, c.yMin), Math.max(a.xMax, c.xMax),
				Math.max(a.yMax, c.yMax), a.zone);
	}

	/**
	 * A range with the same centre and each side times the given factor.
	 *
	 * @param gr The range, may be null or empty: it is given back as it is.
	 * @param factor Factor for each side.
	 * @return The enlarged range.
	 */
	public static GeoRange enlargeGeoRange(GeoRange gr, double factor) {
		if (gr == null || gr.isEmpty())
			return gr;
		// Example: a range 100 m wide with factor 1.5 gives a half width of 75 m, so 150 m around
		// the same centre; a factor below 1 shrinks it.
		double halfWidth = (gr.xMax - gr.xMin) * factor / 2;
		double halfHeight = (gr.yMax - gr.yMin) * factor / 2;
		double xCentre = (gr.xMin + gr.xMax) / 2;
		double yCentre = (gr.yMin + gr.yMax) / 2;
		return new GeoRange(xCentre - halfWidth, yCentre - halfHeight, xCentre + halfWidth, yCentre + halfHeight,
				gr.zone);
	}

	/**
	 * @param a First position.
	 * @param b Second position.
	 * @return Distance between both positions in metres, measured in the UTM zone of the first one.
	 */
	public static double getDistance(GeoPos a, GeoPos b) {
		// Only b is converted; a's stored UTM values are used unchanged, so the result is a plane
		// distance in a's zone.
		double[] utm = b.getUtm(a.getZone());
		return Math.hypot(utm[0] - a.getX(), utm[1] - a.getY());
	}
}
