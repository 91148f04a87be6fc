/*
 * Exercises the main frame and its helpers through reflection. Private fields and action handlers
 * of OpenMapTrack20Frame are reached with setAccessible, the frame is built on the event thread,
 * and dialogs raised by a handler are answered by a background thread that polls the open windows.
 * Gpx data comes from a small file written into the temporary folder and parsed into a tree and
 * data list. Static state in Globals and GeoPos is reset after each test, since several tests
 * change it.
 */
package evdazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geo.CalibratedMap;
import geo.GeoPos;
import geo.GeoRange;

import gpx.GpxDataList;
import gpx.GpxFile;
import gpx.GpxParser;
import gpx.Track;
import gpx.TrackSegment;
import gpx.TreeableCalMap;
import gpx.WayPoint;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenMapTrackTest {

    /**
     * JUnit gives each test a fresh temporary folder, and written gpx files and saved maps land
     * there.
     */
    @TempDir
    Path dir;

    /**
     * One waypoint and one track with a single segment of three points, so the parsed file has the
     * waypoint at child index 0 and the track at index 1.
     */
    static final String GPX = "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"47.5\" lon=\"8.5\"><name>A</name></wpt>"
            + "<trk><name>T</name><trkseg><trkpt lat=\"47.50\" lon=\"8.50\"/><trkpt lat=\"47.51\" lon=\"8.51\"/>"
            + "<trkpt lat=\"47.52\" lon=\"8.52\"/></trkseg></trk></gpx>";

    /**
     * Restores the static state the tests change: output coordinate system 1, an empty selection
     * and no edited object. Without it a later test would start with another test's settings.
     */
    @AfterEach
    void resetGlobals() {
        GeoPos.setOutputCoordSys(1);
        Globals.gpxSelection = new GpxSelection(null);
        Globals.currentlyEditedGpxObject = null;
    }

    /**
     * Reads a declared field of the frame class by name, private ones included; an unknown name
     * throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = OpenMapTrack20Frame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // the frame is built on the event thread, as main() does
    private static OpenMapTrack20Frame newFrame() throws Exception {
        // The one-element array lets the lambda hand the frame back, and invokeAndWait returns
        // only after the constructor has run on the event thread.
        OpenMapTrack20Frame[] frame = new OpenMapTrack20Frame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new OpenMapTrack20Frame());
        return frame[0];
    }

    private GpxFile parseInto(JTree tree, GpxDataList gdl) throws Exception {
        return parseInto(tree, gdl, "tour.gpx");
    }

    /**
     * Writes the GPX text to the named file in the temporary folder and parses it into the given
     * tree and data list; the returned file object is the parser's.
     */
    private GpxFile parseInto(JTree tree, GpxDataList gdl, String name) throws Exception {
        File file = dir.resolve(name).toFile();
        Files.writeString(file.toPath(), GPX);
        GpxParser parser = new GpxParser(file);
        parser.parseTo(tree, gdl);
        return parser.getGpxFile();
    }

    // runs the frame's handler while the dialogs that show are answered: a file chooser with
    // the given file (cancelled when null), a question with yes, a message with OK
    private static void runAnswering(OpenMapTrack20Frame frame, String handler, File chosen) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds, for showing dialogs; each answer is
        // posted to the event thread with invokeLater, where Swing components are to be changed.
        Thread answerer = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        java.util.List<java.awt.Component> choosers = find((JDialog) w, JFileChooser.class);
                        java.util.List<java.awt.Component> panes = find((JDialog) w, JOptionPane.class);
                        SwingUtilities.invokeLater(() -> {
                            // A chooser gets the given file and is approved, or is cancelled when
                            // no file is given. A dialog without a chooser but with an option pane
                            // gets YES_OPTION, which has the same value 0 as OK_OPTION, so it also
                            // answers a message.
                            if (!choosers.isEmpty() && chosen != null) {
                                ((JFileChooser) choosers.get(0)).setSelectedFile(chosen);
                                ((JFileChooser) choosers.get(0)).approveSelection();
                            } else if (!choosers.isEmpty()) {
                                ((JFileChooser) choosers.get(0)).cancelSelection();
                            } else if (!panes.isEmpty()) {
                                ((JOptionPane) panes.get(0)).setValue(JOptionPane.YES_OPTION);
                            }
                        });
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the polling early.
                    return;
                }
            }
        });
        // The answerer starts before the handler, because the handler may block in a modal dialog
        // until that dialog is answered.
        answerer.start();
        try {
            // The handler is looked up by name as a private method taking an ActionEvent and is
            // called with a null event.
            Method m = OpenMapTrack20Frame.class.getDeclaredMethod(handler, java.awt.event.ActionEvent.class);
            m.setAccessible(true);
            m.invoke(frame, (Object) null);
        } finally {
            // Interrupting in finally stops the answerer even when the handler throws, so it
            // cannot answer dialogs of later tests.
            answerer.interrupt();
        }
    }

    // fills the properties dialog of a waypoint, coordinates in lat/lon
    private static void fillWaypointDialog(OpenMapTrack20Frame frame, String name, String lat, String lon) throws Exception {
        // System 2 is the one whose output is latitude / longitude, so the x and y fields are
        // filled with lat and lon; resetGlobals sets system 1 again.
        GeoPos.setOutputCoordSys(2);
        ((JTextField) field(frame, "nameTextField")).setText(name);
        ((JTextField) field(frame, "commentTextField")).setText("");
        ((JTextField) field(frame, "elevationTextField")).setText("1200");
        ((JTextField) field(frame, "xTextField")).setText(lat);
        ((JTextField) field(frame, "yTextField")).setText(lon);
    }

    @Test
    void frameStartsWithZoomableGeoPanelInDisplayPanel() throws Exception {
        OpenMapTrack20Frame frame = newFrame();
        JPanel displayPanel = (JPanel) field(frame, "displayPanel");
        // The display panel's first component must be the very object held in the zgp field.
        assertTrue(displayPanel.getComponent(0) instanceof ZoomableGeoPanel);
        assertSame(field(frame, "zgp"), displayPanel.getComponent(0));
        frame.dispose();
    }

    @Test
    void zoomableGeoPanelShowsPositionsWhereTheMapHasThem() throws Exception {
        File imgFile = dir.resolve("map.jpg").toFile();
        // A black 400 by 300 JPEG is enough for a calibrated map.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", imgFile);
        // 2 m per pixel, rotated by 5 degrees
        CalibratedMap cm = new CalibratedMap(imgFile.getPath(), new GeoPos(430000.0, 5300000, 32),
                new GeoPos(430000 + 2 * 399 * Math.cos(0.0873), 5300000 + 2 * 399 * Math.sin(0.0873), 32), 0, 0, 399, 0);
        ZoomableGeoPanel zgp = new ZoomableGeoPanel(new Dimension(400, 300), new GpxDataList());
        zgp.setCalMap(cm);
        // Zooming by 2.5 around the centre and shifting by 37, -21 makes panel and map pixels
        // differ, so the checks below test the whole transform and not the identity.
        zgp.zoom(2.5, new Point(200, 150));
        zgp.shift(37, -21);

        GeoPos gp = cm.getPosAtPixel(180, 140);
        // The position of map pixel 180,140 must appear within one panel pixel of where the panel
        // shows that map pixel, and the rounded panel point must lead back to the position within
        // 2 m.
        Point2D.Double p = zgp.getPanelPointForGeoPos(gp);
        Point expected = zgp.getPanePixel(new Point(180, 140));
        assertEquals(expected.x, p.x, 1.0);
        assertEquals(expected.y, p.y, 1.0);
        GeoPos back = zgp.getGeoPosForPanelPixel(new Point((int) Math.round(p.x), (int) Math.round(p.y)));
        assertEquals(gp.getX(), back.getX(), 2.0);
        assertEquals(gp.getY(), back.getY(), 2.0);
        // The position must also lie in the geo range the panel currently shows.
        assertTrue(gp.inRange(zgp.getCurrentDisplayGeoRange()));

        // zoom to a range: its centre comes to the panel's centre
        GeoRange gr = new GeoRange(gp.getX() - 50, gp.getY() - 50, gp.getX() + 50, gp.getY() + 50, 32);
        zgp.zoomToGeoRange(gr);
        Point2D.Double centre = zgp.getPanelPointForGeoPos(gp);
        // After fitting, the centre of the square must be within 2 pixels of 200,150, the middle
        // of the 400 by 300 panel.
        assertEquals(200, centre.x, 2.0);
        assertEquals(150, centre.y, 2.0);
        // the range fills the panel's height: 50 pixels of the map, 5 degrees rotated
        assertEquals(300 / (50 * (Math.cos(0.0873) + Math.sin(0.0873))), zgp.getZoomFactor(), 0.05);
        // The zoom asserted above: 100 m at 2 m per pixel is 50 map pixels, and turned by 0.0873
        // rad the square's bounding height is 50 · (0.9962 + 0.0872) ≈ 54.2 map pixels, so 300
        // panel pixels give about 5.54. The share is 1.0 only when no part of the square is cut
        // off.
        assertEquals(1.0, gr.coveredByRange(zgp.getCurrentDisplayGeoRange()));
    }

    @Test
    void gpxSelectionKnowsWhetherOnlyTrackPointsAreSelected() throws Exception {
        // The root's first child is the file node, whose children are the waypoint node and the
        // track node; the track's first child is the segment with three track point nodes.
        JTree tree = new JTree(new DefaultMutableTreeNode("gpx data"));
        parseInto(tree, new GpxDataList());
        DefaultMutableTreeNode fileNode = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
        DefaultMutableTreeNode wptNode = (DefaultMutableTreeNode) fileNode.getChildAt(0);
        DefaultMutableTreeNode segNode = (DefaultMutableTreeNode) fileNode.getChildAt(1).getChildAt(0);
        TreePath pt1 = new TreePath(((DefaultMutableTreeNode) segNode.getChildAt(0)).getPath());
        TreePath pt2 = new TreePath(((DefaultMutableTreeNode) segNode.getChildAt(2)).getPath());
        TreePath wpt = new TreePath(wptNode.getPath());

        // Two track points count as only track points, a waypoint among them or a null selection
        // does not, and contains finds a selected node by its user object.
        assertTrue(new GpxSelection(new TreePath[] { pt1, pt2 }).onlyTrackPointsSelected());
        assertFalse(new GpxSelection(new TreePath[] { pt1, wpt }).onlyTrackPointsSelected());
        assertFalse(new GpxSelection(null).onlyTrackPointsSelected());
        assertTrue(new GpxSelection(new TreePath[] { wpt }).contains(wptNode.getUserObject()));
    }

    @Test
    void trimThroughUndoListKeepsTheOriginalTrack() throws Exception {
        GpxFile gpxFile = parseInto(new JTree(), new GpxDataList());
        Track track = (Track) gpxFile.getChildren().get(1);
        TrackTrimUndoList undoList = new TrackTrimUndoList();
        // The version is stored before trimming; reduce(2) keeps points 0 and 2 of the three.
        undoList.addVersion(track);
        track.reduce(2);
        // The stored version still has three points and the same containing file, so it is not the
        // trimmed object itself.
        Track original = undoList.getLastVersion();
        assertEquals(2, ((TrackSegment) track.getChildren().get(0)).getChildren().size());
        assertEquals(3, ((TrackSegment) original.getChildren().get(0)).getChildren().size());
        assertSame(gpxFile, original.getContainingFile());
        // After clearList no version is left, and getLastVersion gives null.
        undoList.clearList();
        assertEquals(null, undoList.getLastVersion());
    }

    @Test
    void newWaypointIntoAnOpenFileTakesTheDialogsValues() throws Exception {
        OpenMapTrack20Frame frame = newFrame();
        JTree tree = (JTree) field(frame, "gpxTree");
        // a file whose name starts like the edited one's
        GpxFile other = parseInto(tree, (GpxDataList) field(frame, "gpxDataList"), "tour2.gpx");
        GpxFile gpxFile = parseInto(tree, (GpxDataList) field(frame, "gpxDataList"));
        // The waypoint belongs to no file yet; the test sets it as the edited object in Globals
        // and selects the target file in the combo box before calling the handler.
        WayPoint wpt = new WayPoint(47.0, 8.0, "new Waypoint");
        Globals.currentlyEditedGpxObject = wpt;
        JComboBox files = (JComboBox) field(frame, "gpxFilesComboBox");
        files.addItem(gpxFile);
        files.setSelectedItem(gpxFile);
        fillWaypointDialog(frame, "Hut", "47.25", "8.75");
        // With no file given, any chooser would be cancelled; questions are answered yes.
        runAnswering(frame, "OkButtonActionPerformed", null);

        // the tree holds each file once
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // The files keep parse order: tour2.gpx at index 0, tour.gpx at index 1.
        assertEquals(2, root.getChildCount());
        assertSame(other, ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject());
        assertSame(gpxFile, ((DefaultMutableTreeNode) root.getChildAt(1)).getUserObject());
        // The waypoint joins the chosen file and takes the name, elevation and lat/lon typed into
        // the dialog, and the file is marked changed.
        assertSame(gpxFile, wpt.getContainingFile());
        assertTrue(gpxFile.getChildren().contains(wpt));
        assertEquals("Hut", wpt.getName());
        assertEquals(1200, wpt.getElevation());
        assertEquals(47.25, wpt.getPosition().getLat(), 1e-9);
        assertEquals(8.75, wpt.getPosition().getLon(), 1e-9);
        assertTrue(gpxFile.isChanged());
        frame.dispose();
    }

    @Test
    void newWaypointWaitsInItsDialogWhenTheNewFileIsNotChosen() throws Exception {
        OpenMapTrack20Frame frame = newFrame();
        WayPoint wpt = new WayPoint(47.0, 8.0, "new Waypoint");
        Globals.currentlyEditedGpxObject = wpt;
        JComboBox files = (JComboBox) field(frame, "gpxFilesComboBox");
        // The combo box entry is the string "new file", not a gpx file; the answerer cancels the
        // file chooser because no file is passed.
        files.addItem("new file");
        files.setSelectedItem("new file");
        fillWaypointDialog(frame, "Hut", "47.25", "8.75");
        runAnswering(frame, "OkButtonActionPerformed", null);

        // After the cancel the waypoint is still the edited object, and the data list holds no
        // file.
        assertSame(wpt, Globals.currentlyEditedGpxObject);
        assertEquals(0, ((GpxDataList) field(frame, "gpxDataList")).getChildren().size());
        frame.dispose();
    }

    @Test
    void editedTrackTakesTheDialogsNameAndComment() throws Exception {
        OpenMapTrack20Frame frame = newFrame();
        GpxFile gpxFile = parseInto((JTree) field(frame, "gpxTree"), (GpxDataList) field(frame, "gpxDataList"));
        Track track = (Track) gpxFile.getChildren().get(1);
        Globals.currentlyEditedGpxObject = track;
        ((JTextField) field(frame, "nameTextField")).setText("Ridge");
        ((JTextField) field(frame, "commentTextField")).setText("steep");
        // The track takes the name field as its name and the comment field as its description.
        runAnswering(frame, "OkButtonActionPerformed", null);

        assertEquals("Ridge", track.getName());
        assertEquals("steep", track.getDescription());
        assertTrue(gpxFile.isChanged());
        frame.dispose();
    }

    @Test
    void gpxFileThatCannotBeWrittenStaysOpen() throws Exception {
        OpenMapTrack20Frame frame = newFrame();
        JTree tree = (JTree) field(frame, "gpxTree");
        GpxDataList gdl = (GpxDataList) field(frame, "gpxDataList");
        GpxFile gpxFile = parseInto(tree, gdl);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // The gpx file node is selected; these tests use context menu mode 2 for the gpx tree and
        // mode 1 for the map tree.
        tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
        Globals.contextMenuMode = 2;

        // save as into a folder that isn't there
        runAnswering(frame, "cmSaveAsMenuItemActionPerformed", dir.resolve("missing/tour.gpx").toFile());
        // Saving into a folder that does not exist fails, and the file stays in the data list and
        // at index 0 of the tree.
        assertTrue(gdl.getChildren().contains(gpxFile));
        assertSame(gpxFile, ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject());

        // close it changed, while a folder stands where it is saved
        gpxFile.setChanged(true);
        // The saved file is replaced by a folder with a subfolder, so writing to that path fails;
        // closing the changed file answers yes to its dialogs and must still keep the file, with
        // one file node left in the tree.
        Files.delete(gpxFile.getFile().toPath());
        Files.createDirectories(gpxFile.getFile().toPath().resolve("sub"));
        tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
        runAnswering(frame, "cmDeleteMenuItemActionPerformed", null);
        assertTrue(gdl.getChildren().contains(gpxFile));
        assertEquals(1, root.getChildCount());
        frame.dispose();
    }

    @Test
    void mapIsSavedAsKmzUnderTheChosenName() throws Exception {
        String operatingSystem = Globals.operatingSystem;
        // The operating system name is set to linux for building the frame and the save, and
        // restored right after the save-as, before the checks.
        Globals.operatingSystem = "linux";
        OpenMapTrack20Frame frame = newFrame();
        // An empty calibrated map made from a 1000 by 500 m range in zone 32.
        CalibratedMap cm = CalibratedMap.createEmptyMap(new GeoRange(430000, 5300000, 431000, 5300500, 32));
        Method affiliate = OpenMapTrack20Frame.class.getDeclaredMethod("affiliateMap", TreeableCalMap.class);
        affiliate.setAccessible(true);
        // affiliateMap is private and is called on the event thread; reflection exceptions are
        // rethrown unchecked because the lambda may not throw checked ones.
        SwingUtilities.invokeAndWait(() -> {
            try {
                affiliate.invoke(frame, new TreeableCalMap(cm));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Globals.contextMenuMode = 1;
        // The chosen name has no extension, yet the kmz must be written as saved.kmz, and the map
        // must then refer to that file.
        runAnswering(frame, "cmSaveAsMenuItemActionPerformed", dir.resolve("saved").toFile());
        Globals.operatingSystem = operatingSystem;

        File kmz = dir.resolve("saved.kmz").toFile();
        assertTrue(kmz.exists());
        assertEquals(kmz, cm.getKmzFile());

        // right clicks while nothing is selected: on the root it shows the menu, on the map it selects the map first
        JTree mapTree = (JTree) field(frame, "mapTree");
        JPopupMenu menu = (JPopupMenu) field(frame, "jPopupMenu1");
        // The frame is made visible first, since a popup menu can only be shown for a component on
        // screen.
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        // Row 0 is the root and row 1 the map: for the root the menu shows with save-as disabled,
        // for the map it shows with save-as enabled, and the map row stays selected afterwards.
        for (int r = 0; r < 2; r++) {
            mapTree.clearSelection();
            Rectangle row = mapTree.getRowBounds(r);
            // A MOUSE_CLICKED event of button 3 with popupTrigger true, 5 pixels inside the row,
            // sent on the event thread.
            SwingUtilities.invokeAndWait(() -> mapTree.dispatchEvent(new MouseEvent(mapTree, MouseEvent.MOUSE_CLICKED, 0, 0,
                    row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3)));
            assertTrue(menu.isVisible());
            assertEquals(r == 1, ((JMenuItem) field(frame, "cmSaveAsMenuItem")).isEnabled());
            menu.setVisible(false);
        }
        assertEquals(1, mapTree.getSelectionRows()[0]);
        frame.dispose();
    }

    @Test
    void fileThatIsNoImageIsNotCalibrated() throws Exception {
        // A file with a jpg name but plain text content.
        File notAnImage = dir.resolve("scan.jpg").toFile();
        Files.writeString(notAnImage.toPath(), "no image");
        // The message is also passed as the failure text, so a different message shows in the
        // report.
        Exception ex = assertThrows(Exception.class, () -> new CalibrationDialog(notAnImage));
        assertTrue(ex.getMessage().startsWith("could not read file"), ex.getMessage());
    }

    @Test
    void settingsDialogStoresNumbersAndRefusesOthers() throws Exception {
        // Kept so the static value can be restored at the end.
        int pixels = Globals.maxKmzPixelNumber;
        SettingsDialog dialog = new SettingsDialog(null, false);
        // The dialog's first text field is the maximum pixel number and its first combo box the
        // coordinate system; the OK button is found by its text.
        JTextField maxPixel = (JTextField) find(dialog, JTextField.class).get(0);
        JComboBox coordSys = (JComboBox) find(dialog, JComboBox.class).get(0);
        JButton ok = (JButton) find(dialog, JButton.class).stream().filter(b -> "OK".equals(((JButton) b).getText())).findFirst().get();

        // A non-number together with index 2: the refusal must leave both the pixel number and
        // output system 1 unchanged, so nothing is stored when one value is refused.
        maxPixel.setText("many");
        coordSys.setSelectedIndex(2);
        // the refusal's message dialog is closed as soon as it shows
        Thread closer = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w != dialog && w.isShowing()) {
                        w.dispose();
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.start();
        // doClick blocks while the modal refusal is showing, until the closer disposes it; join
        // then waits for the closer to end.
        ok.doClick();
        closer.join();
        assertEquals(pixels, Globals.maxKmzPixelNumber);
        assertEquals(1, GeoPos.getOutputCoordSys());

        // With a number both values are stored, and here combo index 2 gives output system 3.
        maxPixel.setText("250000");
        ok.doClick();
        assertEquals(250000, Globals.maxKmzPixelNumber);
        assertEquals(3, GeoPos.getOutputCoordSys());
        // The pixel number is restored here, the output system by resetGlobals.
        Globals.maxKmzPixelNumber = pixels;
    }

    // the components of the given type in the container, in their order
    private static java.util.List<java.awt.Component> find(java.awt.Container c, Class type) {
        // Depth-first: a matching component is added before its own children are searched, and a
        // matching container is searched too, so nested hits follow their container.
        java.util.List<java.awt.Component> found = new java.util.ArrayList<>();
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(child);
            if (child instanceof java.awt.Container)
                found.addAll(find((java.awt.Container) child, type));
        }
        return found;
    }
}
