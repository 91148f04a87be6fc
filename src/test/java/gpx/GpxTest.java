/*
 * Checks gpx parsing, saving and track editing. A fixed GPX text with one waypoint and one track
 * of two segments, three and two points, is written to a temporary file and parsed into a data
 * list and a tree. Track edits run on tracks built by trackAt, whose points lie at one northing in
 * zone 32, and are read back by eastings rounded to the metre, so results compare as plain arrays.
 */
package gpx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geo.GeoPos;
import geo.GeoRange;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GpxTest {

    @TempDir
    Path dir;

    /**
     * Only the waypoint and the first track point carry elevation and time; the other points keep
     * the default elevation -1000.
     */
    static final String GPX = "<?xml version=\"1.0\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
            + " <wpt lat=\"47.5\" lon=\"8.5\"><ele>512.5</ele><time>2012-06-10T09:00:00Z</time>"
            + "<name>Gipfel</name><desc>view</desc><sym>Summit</sym></wpt>\n"
            + " <trk><name>Tour</name>\n"
            + "  <trkseg><trkpt lat=\"47.50\" lon=\"8.50\"><ele>500</ele><time>2012-06-10T09:01:00Z</time></trkpt>"
            + "<trkpt lat=\"47.51\" lon=\"8.51\"/><trkpt lat=\"47.52\" lon=\"8.52\"/></trkseg>\n"
            + "  <trkseg><trkpt lat=\"47.60\" lon=\"8.60\"/><trkpt lat=\"47.61\" lon=\"8.61\"/></trkseg>\n"
            + " </trk>\n</gpx>\n";

    /**
     * The parsed file is taken as the last child of the data list, the one parseTo added.
     */
    private GpxFile parse(File file, JTree tree, GpxDataList gdl) throws Exception {
        new GpxParser(file).parseTo(tree, gdl);
        return (GpxFile) gdl.getChildren().get(gdl.getChildren().size() - 1);
    }

    private static JTree newTree() {
        return new JTree(new DefaultTreeModel(new DefaultMutableTreeNode("Root")));
    }

    @Test
    void parsesGpxIntoDataListAndTree() throws Exception {
        File file = dir.resolve("tour.gpx").toFile();
        Files.writeString(file.toPath(), GPX);
        JTree tree = newTree();
        GpxDataList gdl = new GpxDataList();
        GpxFile gpxFile = parse(file, tree, gdl);

        // The file's text is its file name without the .gpx ending.
        assertEquals("tour", gpxFile.toString());
        assertEquals(file, gpxFile.getFile());
        assertEquals(2, gpxFile.getChildren().size());
        WayPoint wpt = (WayPoint) gpxFile.getChildren().get(0);
        assertEquals("Gipfel", wpt.getName());
        assertEquals("view", wpt.getDescription());
        assertEquals("Summit", wpt.getSymbol());
        assertEquals(512.5, wpt.getElevation());
        assertEquals(47.5, wpt.getPosition().getLat(), 1e-9);
        assertSame(gpxFile, wpt.getContainingFile());
        Track trk = (Track) gpxFile.getChildren().get(1);
        assertEquals("Tour", trk.getName());
        assertEquals(2, trk.getChildren().size());
        TrackSegment seg = (TrackSegment) trk.getChildren().get(0);
        TrackPoint first = (TrackPoint) seg.getChildren().get(0);
        assertEquals(500, first.getElevation());
        assertEquals("2012-06-10T09:01:00Z", first.getTime());
        assertEquals(-1000, ((TrackPoint) seg.getChildren().get(1)).getElevation());
        assertSame(gpxFile, first.getContainingFile());

        // the tree holds the file with all its objects
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        DefaultMutableTreeNode fileNode = (DefaultMutableTreeNode) root.getChildAt(0);
        assertSame(gpxFile, fileNode.getUserObject());
        // Leaves are 1 waypoint plus 3 and 2 track points; tracks and segments have children and
        // so are no leaves.
        assertEquals(1 + 3 + 2, fileNode.getLeafCount());
    }

    @Test
    void savedFileReadsBackTheSame() throws Exception {
        File file = dir.resolve("tour.gpx").toFile();
        Files.writeString(file.toPath(), GPX);
        GpxFile original = parse(file, newTree(), new GpxDataList());
        File saved = dir.resolve("saved.gpx").toFile();
        // saveFileAs gives true on success; reading back must give the same waypoint fields and,
        // point by point, the same lat, lon, elevation and time in both segments.
        assertTrue(original.saveFileAs(saved));

        GpxFile read = parse(saved, newTree(), new GpxDataList());
        assertEquals(2, read.getChildren().size());
        WayPoint wpt = (WayPoint) read.getChildren().get(0);
        assertEquals("Gipfel", wpt.getName());
        assertEquals("view", wpt.getDescription());
        assertEquals(512.5, wpt.getElevation());
        assertEquals("2012-06-10T09:00:00Z", wpt.getTime());
        assertEquals("Summit", wpt.getSymbol());
        Track trk = (Track) read.getChildren().get(1);
        Track was = (Track) original.getChildren().get(1);
        assertEquals("Tour", trk.getName());
        for (int s = 0; s < 2; s++) {
            ArrayList points = ((TrackSegment) trk.getChildren().get(s)).getChildren();
            ArrayList before = ((TrackSegment) was.getChildren().get(s)).getChildren();
            assertEquals(before.size(), points.size());
            for (int i = 0; i < points.size(); i++) {
                assertEquals(((TrackPoint) before.get(i)).getPosition().getLat(), ((TrackPoint) points.get(i)).getPosition().getLat(), 1e-9);
                assertEquals(((TrackPoint) before.get(i)).getPosition().getLon(), ((TrackPoint) points.get(i)).getPosition().getLon(), 1e-9);
                assertEquals(((TrackPoint) before.get(i)).getElevation(), ((TrackPoint) points.get(i)).getElevation());
                assertEquals(((TrackPoint) before.get(i)).getTime(), ((TrackPoint) points.get(i)).getTime());
            }
        }
    }

    // a track of one segment whose points lie at the given eastings, northing 5300000, zone 32
    static Track trackAt(double... eastings) {
        // Each child is linked both ways: its parent is set and it is appended to the parent's
        // children.
        Track trk = new Track("t");
        TrackSegment seg = new TrackSegment(1);
        seg.setParent(trk);
        trk.appendChild(seg);
        for (int i = 0; i < eastings.length; i++) {
            // The UTM position is turned into lat/lon for the TrackPoint constructor; eastings()
            // converts back and rounds, which hides the small round-trip error.
            GeoPos gp = new GeoPos(eastings[i], 5300000.0, 32);
            TrackPoint trkPt = new TrackPoint(gp.getLat(), gp.getLon());
            trkPt.setParent(seg);
            seg.appendChild(trkPt);
        }
        return trk;
    }

    // eastings of the points of the track's first segment, to the metre
    static double[] eastings(Track trk) {
        ArrayList points = ((TrackSegment) trk.getChildren().get(0)).getChildren();
        double[] out = new double[points.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = Math.round(((TrackPoint) points.get(i)).getPosition().getX());
        return out;
    }

    @Test
    void reduceKeepsEveryStepthPointAndTheLast() {
        // reduce(3) on 7 points keeps indices 0, 3 and 6; on 5 points it keeps 0 and 3 and then
        // the last point, index 4, although that is not a full step.
        Track trk = trackAt(400000, 400010, 400020, 400030, 400040, 400050, 400060);
        trk.reduce(3);
        assertEquals("[400000.0, 400030.0, 400060.0]", java.util.Arrays.toString(eastings(trk)));
        trk = trackAt(400000, 400010, 400020, 400030, 400040);
        trk.reduce(3);
        assertEquals("[400000.0, 400030.0, 400040.0]", java.util.Arrays.toString(eastings(trk)));
    }

    @Test
    void removeStandstillDropsPointsCloseToBothNeighbours() {
        // 400001, 400002 and 400021 lie within 5 m of both neighbours and are dropped; 400003 is
        // 17 m from 400020 and 400022 is 18 m from 400040, so they stay.
        Track trk = trackAt(400000, 400001, 400002, 400003, 400020, 400021, 400022, 400040);
        trk.removeStandstill(5);
        assertEquals("[400000.0, 400003.0, 400020.0, 400022.0, 400040.0]", java.util.Arrays.toString(eastings(trk)));
    }

    @Test
    void removeRunnawaysDropsPointsFarFromBothNeighbours() {
        // 400900 is 880 and 870 m from its neighbours while every other step is 10 m, so only it
        // is dropped; removeRunnaways takes no limit.
        Track trk = trackAt(400000, 400010, 400020, 400900, 400030, 400040, 400050);
        trk.removeRunnaways();
        assertEquals("[400000.0, 400010.0, 400020.0, 400030.0, 400040.0, 400050.0]", java.util.Arrays.toString(eastings(trk)));
    }

    @Test
    void trackHalfInRangeIsReducedToThatHalf() {
        // The range spans eastings 399990..400015 around northing 5300000, so 400000 and 400010
        // lie inside and 400020 and 400030 outside: partly, not fully in range.
        Track trk = trackAt(400000, 400010, 400020, 400030);
        GeoRange gr = new GeoRange(399990, 5299990, 400015, 5300010, 32);
        assertTrue(trk.partlyInGeoRange(gr));
        assertFalse(trk.inGeoRange(gr));
        // The reduced track holds only the inside points; when every point lies inside, here up to
        // 400100, reduceToGeoRange returns the track itself.
        Track reduced = (Track) trk.reduceToGeoRange(gr);
        assertEquals("[400000.0, 400010.0]", java.util.Arrays.toString(eastings(reduced)));
        assertSame(trk, trk.reduceToGeoRange(new GeoRange(399990, 5299990, 400100, 5300010, 32)));
    }
}
