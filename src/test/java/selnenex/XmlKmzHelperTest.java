/*
 * Checks that calibrated maps place pixels on the ground correctly and survive a write to a KMZ
 * archive and a read back through XmlKmzHelper. Each test builds its map through makeMap, which
 * writes an image into the temporary directory and calibrates it from two corner pixels whose
 * ground positions come from truePos, so every expected coordinate can be recomputed exactly. The
 * tests also cover a renamed overlay, splitting a big map under a pixel limit, empty maps, and
 * images that cannot be written or read.
 */
package selnenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geo.CalibratedMap;
import geo.GeoPos;
import geo.GeoRange;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import helpers.Helpers;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlKmzHelperTest {

    @TempDir
    Path dir;

    // a map image of the given size, 2 m per pixel, its x axis rotated by the given degrees
    private CalibratedMap makeMap(String name, int w, int h, double rotation) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().setColor(Color.GREEN);
        img.getGraphics().fillRect(w / 4, h / 4, w / 2, h / 2);
        File file = dir.resolve(name + ".jpg").toFile();
        ImageIO.write(img, "jpg", file);
        // The map is calibrated from two opposite corners only, pixel (0, 0) and pixel (w - 1, h -
        // 1), so any other pixel's position has to come from the map's own interpolation.
        return new CalibratedMap(file.getPath(), truePos(0, 0, rotation), truePos(w - 1, h - 1, rotation), 0, 0, w - 1, h - 1);
    }

    // where pixel (x, y) lies: north-west corner at 430000 / 5300000 in zone 32
    private static GeoPos truePos(double x, double y, double rotation) {
        double r = Math.toRadians(rotation);
        // At rotation 0 the x axis runs east and y runs south, so pixel (10, 5) lies at 430020 /
        // 5299990; at 90 degrees pixel (1, 0) lies 2 m north of the corner instead.
        return new GeoPos(430000 + 2 * (x * Math.cos(r) + y * Math.sin(r)), 5300000 + 2 * (x * Math.sin(r) - y * Math.cos(r)), 32);
    }

    @Test
    void calibrationPutsPointsWhereTheyBelong() throws Exception {
        CalibratedMap cm = makeMap("cal", 400, 300, 10);
        assertEquals("cal", cm.getName());
        // The rotation is not passed in, so the map must derive the 10 degrees from the two
        // calibration corners alone.
        assertEquals(10, cm.getRotation(), 1e-6);
        GeoPos third = cm.getPosAtPixel(123, 45);
        // Traced by hand: pixel (123, 45) at 10 degrees gives about 430257.89 / 5299954.09.
        GeoPos expected = truePos(123, 45, 10);
        assertEquals(expected.getX(), third.getX(), 0.01);
        assertEquals(expected.getY(), third.getY(), 0.01);
        // Maps the position back to a pixel, so both directions of the calibration are checked
        // against each other.
        Point2D.Double pixel = cm.getPixelAtPos(expected);
        assertEquals(123, pixel.x, 0.01);
        assertEquals(45, pixel.y, 0.01);
    }

    @Test
    void writtenKmzReadsBackAsTheSameMap() throws Exception {
        // both ways of reading the rotation back: <= 0 and > 0
        double[] rotations = { -8, 8 };
        for (int i = 0; i < rotations.length; i++) {
            CalibratedMap cm = makeMap("map" + i, 300, 200, rotations[i]);
            // The archive is written into the directory and named after the map, which is why it
            // is found as map0.kmz and map1.kmz.
            XmlKmzHelper.writeKmzFile(cm, dir.toString(), "linux");
            File kmz = dir.resolve("map" + i + ".kmz").toFile();
            CalibratedMap read = XmlKmzHelper.readKmzFile(kmz, "linux");
            assertEquals("map" + i, read.getName());
            assertEquals(kmz, read.getKmzFile());
            // A map read from a KMZ has no separate image file; its image comes out of the
            // archive.
            assertNull(read.getImgFile());
            assertEquals(300, read.getImg().getWidth());
            // The four corners are compared within 1 m, which allows for whatever precision the
            // archive stores.
            int[][] corners = { { 0, 0 }, { 299, 0 }, { 0, 199 }, { 299, 199 } };
            for (int c = 0; c < corners.length; c++) {
                GeoPos was = cm.getPosAtPixel(corners[c][0], corners[c][1]);
                GeoPos is = read.getPosAtPixel(corners[c][0], corners[c][1]);
                assertEquals(was.getX(), is.getX(), 1.0, "rotation " + rotations[i]);
                assertEquals(was.getY(), is.getY(), 1.0, "rotation " + rotations[i]);
            }
        }
        // The relative path kmzTemp is checked in the working directory, so writing and reading
        // must both have removed their temporary folder there.
        assertTrue(!new File("kmzTemp").exists());
    }

    @Test
    void kmzWhoseImageIsNamedOtherThanItsOverlayIsRead() throws Exception {
        XmlKmzHelper.writeKmzFile(makeMap("pic", 300, 200, 0), dir.toString(), "linux");
        // the same kmz, its overlay renamed
        File kmz = dir.resolve("other.kmz").toFile();
        // Copies every entry under its own name, so the image entry keeps the name pic while the
        // overlay is called My map.
        try (ZipFile in = new ZipFile(dir.resolve("pic.kmz").toFile()); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(kmz))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (entry.getName().equals("doc.kml"))
                    bytes = new String(bytes, "UTF-8").replace("<name>pic</name>", "<name>My map</name>").getBytes("UTF-8");
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
            }
        }
        // Reading succeeds only if the image is located without relying on the overlay name.
        CalibratedMap read = XmlKmzHelper.readKmzFile(kmz, "linux");
        assertEquals(300, read.getImg().getWidth());
    }

    @Test
    void imageThatNoJpgWriterTakesGivesException() throws Exception {
        CalibratedMap cm = makeMap("alpha", 40, 30, 0);
        // Replaces the JPEG file with an ARGB image in PNG format while keeping the .jpg name, so
        // the map now loads an image with an alpha channel.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", cm.getImgFile());
        assertThrows(Exception.class, () -> XmlKmzHelper.writeKmzFile(cm, dir.toString(), "linux"));
        // Removes kmzTemp in case the failed write left it behind, since the round-trip test
        // asserts that the folder is absent.
        Helpers.delete(new File("kmzTemp"));
    }

    @Test
    void bigMapIsExportedInPartsWithinThePixelLimit() throws Exception {
        CalibratedMap cm = makeMap("big", 500, 300, -3);
        File device = dir.resolve("device").toFile();
        device.mkdir();
        // 500 by 300 is 150000 pixels, and 150000 / 40000 = 3.75, so at least four parts must be
        // written.
        XmlKmzHelper.writeKmzFiles(cm, 40000, device.getPath(), "linux");
        File[] written = device.listFiles();
        assertTrue(written.length >= 4, "parts: " + written.length);
        long pixels = 0;
        for (int i = 0; i < written.length; i++) {
            CalibratedMap part = XmlKmzHelper.readKmzFile(written[i], "linux");
            int w = part.getImg().getWidth(), h = part.getImg().getHeight();
            assertTrue(w * h <= 40000);
            // The total must equal 500 * 300, so together the parts cover the map's pixels exactly
            // once in count.
            pixels += w * h;
            // the part lies on the same ground as the map
            Point2D.Double inMap = cm.getPixelAtPos(part.getPosAtPixel(0, 0));
            // The top-left corner of each part must land within 0.05 of a whole pixel of the big
            // map, so parts are cut on pixel boundaries.
            assertEquals(Math.round(inMap.x), inMap.x, 0.05);
            assertEquals(Math.round(inMap.y), inMap.y, 0.05);
        }
        assertEquals(500 * 300, pixels);
        // a map within the limit is its only part
        assertEquals(1, cm.splitMap(500 * 300).length);
    }

    @Test
    void emptyMapCoversTheRangeAndSurvivesKmz() throws Exception {
        // The range is 4000 m east-west by 2000 m north-south in zone 32.
        GeoRange gr = new GeoRange(430000, 5300000, 434000, 5302000, 32);
        CalibratedMap empty = CalibratedMap.createEmptyMap(gr);
        assertEquals(1.0, gr.coveredByRange(empty.getMapGeoRange()));
        XmlKmzHelper.writeKmzFile(empty, dir.toString(), "linux");
        // The empty map is written under the name emptyMap.
        CalibratedMap read = XmlKmzHelper.readKmzFile(dir.resolve("emptyMap.kmz").toFile(), "linux");
        assertEquals(1.0, gr.coveredByRange(read.getMapGeoRange()));
        // the range of an empty data list gives a map as well
        assertTrue(CalibratedMap.createEmptyMap(new GeoRange()).getImg().getWidth() > 1);
    }

    @Test
    void unreadableImageGivesException() throws Exception {
        File notAnImage = dir.resolve("broken.jpg").toFile();
        Files.writeString(notAnImage.toPath(), "no image");
        GeoPos gp = new GeoPos(0.0, 9.0);
        // A file that is not an image must fail in the constructor, and the message must name the
        // file.
        Exception ex = assertThrows(Exception.class, () -> new CalibratedMap(notAnImage.getPath(), gp, gp, 0, 0, 1, 1));
        assertTrue(ex.getMessage().contains("broken.jpg"));
        assertThrows(Exception.class, () -> new CalibratedMap(dir.resolve("missing.jpg").toString(), gp, gp, 0, 0, 1, 1));
    }
}
