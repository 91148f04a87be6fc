/*
 * Checks the main frame and its drawing panel without showing either on screen. The first test
 * builds the frame, which loads Huehnerchopf.gpx from the working directory. It then reaches the
 * tree and the split pane through reflection and paints the right-hand panel into an image. The
 * second test builds a panel over three one-waypoint files and reads its private displayed area to
 * check the margin.
 */
package zenleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geo.GeoRange;

import gpx.GpxDataList;
import gpx.GpxFile;
import gpx.WayPoint;

import java.awt.BasicStroke;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class ZenleRiaFrameTest {

    @Test
    void frameShowsHuehnerchopfInTreeAndDrawing() throws Exception {
        // run from the repository root: the frame opens Huehnerchopf.gpx there
        ZenleRiaFrame frame = new ZenleRiaFrame();
        Field treeField = ZenleRiaFrame.class.getDeclaredField("tree");
        JTree tree = (JTree) treeField.get(frame);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // The first child of the tree root holds the loaded GpxFile as its user object.
        GpxFile gpxFile = (GpxFile) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject();
        assertEquals("Huehnerchopf", gpxFile.toString());

        Field split = ZenleRiaFrame.class.getDeclaredField("jSplitPane1");
        split.setAccessible(true);
        GpxDrawPanel gdp = (GpxDrawPanel) ((JSplitPane) split.get(frame)).getRightComponent();
        // The panel gets the image's size so that painting has an area to scale the track into.
        gdp.setSize(400, 300);
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        gdp.paint(img.getGraphics());
        int drawn = 0;
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++)
                if (img.getRGB(x, y) == gdp.getForeground().getRGB() || img.getRGB(x, y) == Color.BLACK.getRGB())
                    drawn++;
        assertTrue(drawn > 100, "pixels drawn: " + drawn);
        // Disposes the frame so its window resources are released after the test.
        frame.dispose();
    }

    @Test
    void drawPanelAddsOneMarginAroundSeveralFiles() throws Exception {
        GpxDataList gdl = new GpxDataList();
        for (int i = 0; i < 3; i++) {
            GpxFile gpxFile = new GpxFile("f" + i);
            // Each waypoint is 0.01 degrees further north and east, so the three files together
            // span a range larger than any single one.
            WayPoint wpt = new WayPoint(47.5 + i * 0.01, 8.5 + i * 0.01, "w" + i);
            // Each waypoint is linked both ways, to its file as parent and as the file's child.
            wpt.setParent(gpxFile);
            gpxFile.appendChild(wpt);
            gdl.appendChild(gpxFile);
        }
        Field area = GpxDrawPanel.class.getDeclaredField("displayedArea");
        area.setAccessible(true);
        GeoRange displayed = (GeoRange) area.get(new GpxDrawPanel(gdl, 6, new BasicStroke(1f)));
        // The displayed width is 1.2 times the combined range of all three files, so the margin is
        // added once to the whole list rather than per file.
        assertEquals(1.2 * gdl.getGeoRange().getXExpansion(), displayed.getXExpansion(), 1e-6);
    }
}
