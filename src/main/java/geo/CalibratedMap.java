package geo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A map image calibrated by two points. Image pixels and UTM coordinates are related by
 * one scale for both axes, a rotation and a shift (a similarity transformation).
 */
public class CalibratedMap {

	private String name;
	private BufferedImage img;
	private File imgFile;
	private File kmzFile;
	private int zone;
	// pixel (x, y) lies at easting a*x + b*y + e0 and northing b*x - a*y + n0
	private double a, b, e0, n0;

	/**
	 * Reads the image and calibrates it in the UTM zone of the first point.
	 *
	 * @param imgPath Path of the image file.
	 * @param gp1 Position of the image pixel (x1, y1).
	 * @param gp2 Position of the image pixel (x2, y2).
	 * @throws Exception if the image can't be read
	 */
	public CalibratedMap(String imgPath, GeoPos gp1, GeoPos gp2, int x1, int y1, int x2, int y2) throws Exception {
		this(imgPath, gp1, gp2, x1, y1, x2, y2, gp1.getZone());
	}

	/**
	 * Reads the image and calibrates it in the given UTM zone.
	 *
	 * @param imgPath Path of the image file.
	 * @param gp1 Position of the image pixel (x1, y1).
	 * @param gp2 Position of the image pixel (x2, y2).
	 * @param zone UTM zone of the calibration.
	 * @throws Exception if the image can't be read
	 */
	public CalibratedMap(String imgPath, GeoPos gp1, GeoPos gp2, int x1, int y1, int x2, int y2, int zone) throws Exception {
		imgFile = new File(imgPath);
		BufferedImage read;
		try {
			read = ImageIO.read(imgFile);
		} catch (Exception ex) {
			throw new Exception("could not read image file " + imgPath + ": " + ex);
		}
		if (read == null)
			throw new Exception("could not read image file " + imgPath);
		img = toRgb(read);
		// Drops only the last extension: "a.b.jpg" gives "a.b".
		name = imgFile.getName().replaceFirst("\\.[^.]*$", "");
		this.zone = zone;
		double[] w1 = gp1.getUtm(zone);
		double[] w2 = gp2.getUtm(zone);
		// complex numbers: (e + i n) = (a + i b) * (x - i y) + (e0 + i n0)
		double dx = x2 - x1, dy = -(y2 - y1), de = w2[0] - w1[0], dn = w2[1] - w1[1];
		// d is the squared pixel distance of the two points; zero would divide by zero below.
		double d = dx * dx + dy * dy;
		if (d == 0)
			throw new Exception("the two calibration points lie on the same pixel");
		// The complex quotient (de + i dn) / (dx + i dy). For example, points 100 pixels apart in
		// x and 200 m apart in easting give a = 2, b = 0: 2 m per pixel, no rotation.
		a = (de * dx + dn * dy) / d;
		b = (dn * dx - de * dy) / d;
		// The shift makes pixel (x1, y1) land exactly on gp1.
		e0 = w1[0] - a * x1 - b * y1;
		n0 = w1[1] - b * x1 + a * y1;
	}

	// a map of an image in memory with a given transformation
	private CalibratedMap(String name, BufferedImage img, int zone, double a, double b, double e0, double n0) {
		this.name = name;
		this.img = img;
		this.zone = zone;
		this.a = a;
		this.b = b;
		this.e0 = e0;
		this.n0 = n0;
	}

	// ImageIO writes no jpg of an image with alpha channel
	private static BufferedImage toRgb(BufferedImage in) {
		// An image already RGB without alpha is returned as it is, not copied.
		if (in.getType() == BufferedImage.TYPE_INT_RGB || in.getType() == BufferedImage.TYPE_3BYTE_BGR)
			return in;
		BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		// Transparent areas turn white instead of black.
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, in.getWidth(), in.getHeight());
		g.drawImage(in, 0, 0, null);
		g.dispose();
		return out;
	}

	/**
	 * A plain white map covering the given range, named "emptyMap".
	 * An empty range gives a square kilometre at lat 0, lon 0.
	 *
	 * @param gr The range to cover.
	 * @return The map, its image in memory.
	 */
	public static CalibratedMap createEmptyMap(GeoRange gr) {
		if (gr == null || gr.isEmpty()) {
			GeoPos origin = new GeoPos(0.0, 0.0);
			gr = new GeoRange(origin.getX(), origin.getY(), origin.getX() + 1000, origin.getY() + 1000, origin.getZone());
		}
		// a margin around the data, at least 500 m each side
		double width = Math.max(gr.xMax - gr.xMin, 500) * 1.2;
		double height = Math.max(gr.yMax - gr.yMin, 500) * 1.2;
		double metresPerPixel = Math.max(width, height) / 1000;
		int w = (int) Math.ceil(width / metresPerPixel) + 1;
		int h = (int) Math.ceil(height / metresPerPixel) + 1;
		BufferedImage white = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = white.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.dispose();
		// These west and north edges centre the range on the image; with b = 0 the image is
		// north-up and y runs south.
		double west = (gr.xMin + gr.xMax - width) / 2;
		double north = (gr.yMin + gr.yMax + height) / 2;
		return new CalibratedMap("emptyMap", white, gr.zone, metresPerPixel, 0, west, north);
	}

	/**
	 * @return The position at the given image pixel.
	 */
	public GeoPos getPosAtPixel(int x, int y) {
		return new GeoPos(a * x + b * y + e0, b * x - a * y + n0, zone);
	}

	/**
	 * @return The position at the given image pixel.
	 */
	public GeoPos getPosAtPixel(Point p) {
		return getPosAtPixel(p.x, p.y);
	}

	/**
	 * @return The image pixel at the given position, with fractions.
	 */
	public Point2D.Double getPixelAtPos(GeoPos gp) {
		double[] w = gp.getUtm(zone);
		double de = w[0] - e0, dn = w[1] - n0;
		double s = a * a + b * b;
		// The inverse divides by (a + i b); s is the square of the metres per pixel.
		return new Point2D.Double((de * a + dn * b) / s, (de * b - dn * a) / s);
	}

	/**
	 * @return The UTM range around the four corner pixels.
	 */
	public GeoRange getMapGeoRange() {
		// The corner pixels are the last indices, not the width and height.
		int xMax = img.getWidth() - 1, yMax = img.getHeight() - 1;
		GeoPos[] corners = { getPosAtPixel(0, 0), getPosAtPixel(xMax, 0), getPosAtPixel(0, yMax), getPosAtPixel(xMax, yMax) };
		GeoRange out = null;
		for (int i = 0; i < corners.length; i++) {
			GeoPos c = corners[i];
			out = GeoCalc.unifyGeoRanges(out, new GeoRange(c.getX(), c.getY(), c.getX(), c.getY(), zone));
		}
		return out;
	}

	/**
	 * @return Latitude of the north edge of the map range, in degrees.
	 */
	public double getNorth() {
		return getMapGeoRange().getUpperLeftCorner().getLat();
	}

	/**
	 * @return Latitude of the south edge of the map range, in degrees.
	 */
	public double getSouth() {
		return getMapGeoRange().getLowerRightCorner().getLat();
	}

	/**
	 * @return Longitude of the east edge of the map range, in degrees.
	 */
	public double getEast() {
		return getMapGeoRange().getLowerRightCorner().getLon();
	}

	/**
	 * @return Longitude of the west edge of the map range, in degrees.
	 */
	public double getWest() {
		return getMapGeoRange().getUpperLeftCorner().getLon();
	}

	/**
	 * @return Angle of the image's x axis from east in degrees, counter-clockwise positive.
	 */
	public double getRotation() {
		// atan2(b, a) gives the angle; the scale is sqrt(a² + b²).
		return Math.toDegrees(Math.atan2(b, a));
	}

	/**
	 * Splits the map into parts of at most maxPixel pixels each that together cover the image.
	 * The parts are named name_1, name_2, ... and hold their images in memory.
	 *
	 * @param maxPixel Maximal number of pixels of a part.
	 * @return The parts; a map within the limit is its only part.
	 */
	public CalibratedMap[] splitMap(int maxPixel) {
		int w = img.getWidth(), h = img.getHeight();
		// The product is taken as long so that very large images don't overflow int.
		if ((long) w * h <= maxPixel)
			return new CalibratedMap[] { this };
		// the fewest parts, of those the squarest: try each number of columns
		int bestColumns = 0, bestRows = 0, bestSide = 0;
		// Example: 3000 × 2000 pixels with maxPixel 1,000,000. One column needs 7 rows, two
		// columns 4 rows, three columns 2 rows, which gives 3 × 2 parts of 1000 × 1000. Six
		// columns × 1 row also makes 6 parts, but its side is 2000, so it loses the tie.
		for (int columns = 1; columns <= w; columns++) {
			// Ceiling division: 3000 over 7 columns gives 429.
			int partWidth = (w + columns - 1) / columns;
			// A part wider than maxPixel can't hold even one row.
			if (maxPixel / partWidth < 1)
				continue;
			int rows = (h + maxPixel / partWidth - 1) / (maxPixel / partWidth);
			int side = Math.max(partWidth, (h + rows - 1) / rows);
			long parts = (long) columns * rows, bestParts = (long) bestColumns * bestRows;
			if (bestColumns == 0 || parts < bestParts || (parts == bestParts && side < bestSide)) {
				bestColumns = columns;
				bestRows = rows;
				bestSide = side;
			}
		}
		// maxPixel must be at least 1, since then columns = w always fits. Otherwise bestColumns
		// stays 0 and this divides by zero.
		int partWidth = (w + bestColumns - 1) / bestColumns;
		int partHeight = (h + bestRows - 1) / bestRows;
		CalibratedMap[] parts = new CalibratedMap[bestColumns * bestRows];
		int n = 0;
		for (int row = 0; row < bestRows; row++) {
			for (int column = 0; column < bestColumns; column++) {
				int x0 = column * partWidth, y0 = row * partHeight;
				// The parts in the last column and row are cut to what remains of the image.
				BufferedImage partImg = new BufferedImage(Math.min(partWidth, w - x0), Math.min(partHeight, h - y0),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = partImg.createGraphics();
				// Drawing at (-x0, -y0) copies the part's region into its image.
				g.drawImage(img, -x0, -y0, null);
				g.dispose();
				// Same a and b, with the offset moved to the position of pixel (x0, y0), so the
				// parts line up. The numbers run row by row from 1.
				parts[n] = new CalibratedMap(name + "_" + (n + 1), partImg, zone, a, b,
						e0 + a * x0 + b * y0, n0 + b * x0 - a * y0);
				n++;
			}
		}
		return parts;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The map image, kept in memory.
	 */
	public BufferedImage getImg() {
		return img;
	}

	/**
	 * @return The image file, null when the image lives only in memory.
	 */
	public File getImgFile() {
		// Also null when the file no longer exists.
		if (imgFile == null || !imgFile.exists())
			return null;
		return imgFile;
	}

	public File getKmzFile() {
		return kmzFile;
	}

	public void setKmzFile(File kmzFile) {
		this.kmzFile = kmzFile;
	}
}
