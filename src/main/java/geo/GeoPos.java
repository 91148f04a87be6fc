package geo;

import java.util.HashMap;
import java.util.Locale;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * A geographical position. It is kept in WGS84 degrees and offered in UTM,
 * lat/lon and swiss grid (CH1903/LV03) coordinates.
 */
public class GeoPos {

	// output coordinate system: 1 = UTM, 2 = lat/lon, 3 = swiss grid
	private static int outputCoordSys = 1;

	private static final CRSFactory crsFactory = new CRSFactory();
	private static final CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();
	private static final CoordinateReferenceSystem wgs84 = crsFactory.createFromParameters("WGS84",
			"+proj=longlat +datum=WGS84 +no_defs");
	/**
	 * Swiss grid on the Bessel ellipsoid with a shift to the WGS84 datum; x_0 and y_0 are the
	 * false easting and northing in metres.
	 */
	private static final CoordinateReferenceSystem swissGrid = crsFactory.createFromParameters("CH1903",
			"+proj=somerc +lat_0=46.95240555555556 +lon_0=7.439583333333333 +k_0=1 +x_0=600000 +y_0=200000 +ellps=bessel +towgs84=674.374,15.056,405.346,0,0,0,0 +units=m +no_defs");
	/**
	 * Both swiss grid transforms are built once, when the class is loaded, and shared by all
	 * positions.
	 */
	private static final CoordinateTransform toSwissGrid = ctFactory.createTransform(wgs84, swissGrid);
	private static final CoordinateTransform fromSwissGrid = ctFactory.createTransform(swissGrid, wgs84);
	// per UTM zone: the transformation to UTM and the one back to WGS84
	private static final HashMap utmTransforms = new HashMap();

	private double lat;
	private double lon;
	private int zone;
	// UTM coordinates in the zone above
	private double x;
	private double y;

	/**
	 * @param lat Latitude in WGS84 degrees.
	 * @param lon Longitude in WGS84 degrees.
	 */
	public GeoPos(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
		// The zone follows from the longitude alone; the latitude plays no part in choosing it.
		setUtmOfStandardZone();
	}

	/**
	 * @param x UTM easting in metres.
	 * @param y UTM northing in metres (northern hemisphere).
	 * @param zone UTM zone.
	 */
	public GeoPos(double x, double y, int zone) {
		this.x = x;
		this.y = y;
		this.zone = zone;
		// The given zone is kept even if it is not the standard zone of the longitude, so getUtm
		// in this zone gives x and y back unchanged.
		ProjCoordinate ll = transform(getUtmTransforms(zone)[1], x, y);
		lat = ll.y;
		lon = ll.x;
	}

	/**
	 * @param coordSys Coordinate system of x and y; only 3 (swiss grid) is known.
	 * @param x Right (east) value in metres.
	 * @param y Up (north) value in metres.
	 * @throws Exception if the coordinate system is not the swiss grid
	 */
	public GeoPos(int coordSys, double x, double y) throws Exception {
		if (coordSys != 3)
			throw new Exception("unknown coordinate system " + coordSys);
		// proj4j takes x as the east value and y as the north value, and gives x as longitude and
		// y as latitude back.
		ProjCoordinate ll = transform(fromSwissGrid, x, y);
		lat = ll.y;
		lon = ll.x;
		setUtmOfStandardZone();
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * @return The UTM zone given, else the standard zone of the longitude.
	 */
	public int getZone() {
		return zone;
	}

	/**
	 * @return UTM easting in the zone of getZone().
	 */
	public double getX() {
		return x;
	}

	/**
	 * @return UTM northing in the zone of getZone().
	 */
	public double getY() {
		return y;
	}

	/**
	 * @return Swiss grid right (east) value in metres.
	 */
	public double getXSwissGrid() {
		// Computed again on every call; toString in swiss grid calls both getters, so two
		// transformations per output.
		return transform(toSwissGrid, lon, lat).x;
	}

	/**
	 * @return Swiss grid up (north) value in metres.
	 */
	public double getYSwissGrid() {
		return transform(toSwissGrid, lon, lat).y;
	}

	/**
	 * UTM coordinates of the position in the given zone.
	 *
	 * @param utmZone The zone.
	 * @return Easting and northing in metres.
	 */
	double[] getUtm(int utmZone) {
		// In the stored zone the kept values are returned without a transformation, so no
		// round-trip rounding is added.
		if (utmZone == zone)
			return new double[] { x, y };
		// Other zones are computed from lat and lon on each call and not stored.
		ProjCoordinate utm = transform(getUtmTransforms(utmZone)[0], lon, lat);
		return new double[] { utm.x, utm.y };
	}

	/**
	 * @param gr Argument-GeoRange
	 * @return True if the position lies in the given range (borders included), false otherwise.
	 */
	public boolean inRange(GeoRange gr) {
		if (gr == null || gr.isEmpty())
			return false;
		double[] utm = getUtm(gr.zone);
		// Borders count as inside, so a point exactly on a corner is in range.
		return utm[0] >= gr.xMin && utm[0] <= gr.xMax && utm[1] >= gr.yMin && utm[1] <= gr.yMax;
	}

	/**
	 * @param coordSys 1 = UTM, 2 = lat/lon, 3 = swiss grid
	 */
	public static void setOutputCoordSys(int coordSys) {
		// The value is not checked; anything other than 2 or 3 gives UTM output.
		outputCoordSys = coordSys;
	}

	/**
	 * @return 1 = UTM, 2 = lat/lon, 3 = swiss grid
	 */
	public static int getOutputCoordSys() {
		return outputCoordSys;
	}

	/**
	 * @return Name of the output coordinate system.
	 */
	public static String getOutputCoordSysString() {
		if (outputCoordSys == 2)
			return "lat/lon";
		if (outputCoordSys == 3)
			return "swiss grid";
		return "UTM";
	}

	/**
	 * @return The position in the output coordinate system.
	 */
	public String toString() {
		if (outputCoordSys == 2)
			return String.format(Locale.US, "%.6f / %.6f", lat, lon);
		if (outputCoordSys == 3)
			return String.format(Locale.US, "%.0f / %.0f", getXSwissGrid(), getYSwissGrid());
		return String.format(Locale.US, "%.0f / %.0f (zone %d)", x, y, zone);
	}

	/**
	 * @param flag 'v' for a labelled form
	 * @return The position in the output coordinate system.
	 */
	public String toString(char flag) {
		if (flag != 'v')
			return toString();
		if (outputCoordSys == 2)
			return String.format(Locale.US, "lat: %.6f, lon: %.6f", lat, lon);
		if (outputCoordSys == 3)
			return String.format(Locale.US, "right: %.0f m, up: %.0f m", getXSwissGrid(), getYSwissGrid());
		return String.format(Locale.US, "x: %.0f m, y: %.0f m, zone: %d", x, y, zone);
	}

	// sets zone, x and y from lat and lon
	private void setUtmOfStandardZone() {
		// Example: lon 7.4 gives (187.4 / 6) = 31.2, floor 31, plus 1 = zone 32. Lon 180 would
		// give 61 and is clamped to 60; lon -180 gives 1.
		zone = Math.max(1, Math.min(60, (int) Math.floor((lon + 180) / 6) + 1));
		ProjCoordinate utm = transform(getUtmTransforms(zone)[0], lon, lat);
		x = utm.x;
		y = utm.y;
	}

	// the transformations WGS84 -> UTM and UTM -> WGS84 of a zone
	private static synchronized CoordinateTransform[] getUtmTransforms(int utmZone) {
		// The zone is boxed to an Integer key; the cache holds one entry per zone ever asked for
		// and is never cleared.
		CoordinateTransform[] cts = (CoordinateTransform[]) utmTransforms.get(utmZone);
		if (cts == null) {
			// Built only on the first request for a zone; later calls reuse both transforms.
			CoordinateReferenceSystem utm = crsFactory.createFromParameters("UTM" + utmZone,
					"+proj=utm +zone=" + utmZone + " +datum=WGS84 +units=m +no_defs");
			cts = new CoordinateTransform[] { ctFactory.createTransform(wgs84, utm),
					ctFactory.createTransform(utm, wgs84) };
			utmTransforms.put(utmZone, cts);
		}
		return cts;
	}

	/**
	 * Calls are serialised because the transform objects are shared statics; each call returns a
	 * new coordinate object.
	 */
	private static synchronized ProjCoordinate transform(CoordinateTransform ct, double x, double y) {
		ProjCoordinate out = new ProjCoordinate();
		ct.transform(new ProjCoordinate(x, y), out);
		return out;
	}
}
