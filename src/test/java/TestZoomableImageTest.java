/*
 * Checks the image viewer and its zoomable panes. The viewer's calibrated map must give a known
 * UTM position at a pixel and share its image with the display panel, and a square painted through
 * the drawing graphics must appear at the same panel pixel. A zoomed layered pane must pass its
 * zoom factor to its drawing layer. Each viewer test builds its own viewer and disposes it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import geo.GeoPos;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import zoomableImage.ZoomableImagePanel;
import zoomableImage.ZoomableLayeredPane;

class TestZoomableImageTest {

    @Test
    void viewerShowsCalibratedTestbild() {
        // run from the repository root: the viewer opens testbild.jpg there
        TestZoomableImage viewer = new TestZoomableImage();
        // Both coordinates may differ by half a metre.
        GeoPos gp = viewer.cm.getPosAtPixel(3443, 40);
        assertEquals(433167, gp.getX(), 0.5);
        assertEquals(5306204, gp.getY(), 0.5);
        assertSame(viewer.cm.getImg(), viewer.imageDisplayPanel.getImg());
        viewer.dispose();
    }

    @Test
    void drawingStaysWhereItIsDrawnWhenTheViewerFitsItsMap() {
        TestZoomableImage viewer = new TestZoomableImage();
        ZoomableImagePanel drawPanel = viewer.imageDisplayPanel.getDrawPanel();
        Graphics2D g = viewer.imageDisplayPanel.getDrawingGraphics();
        g.setColor(Color.RED);
        g.fillRect(700, 500, 10, 10);
        g.dispose();
        BufferedImage shown = new BufferedImage(drawPanel.getWidth(), drawPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // Painting the draw panel into an ARGB image of its own size lets the test read the centre
        // of the 10 by 10 square, 700 + 5 and 500 + 5.
        drawPanel.paint(shown.getGraphics());
        assertEquals(Color.RED.getRGB(), shown.getRGB(705, 505));
        viewer.dispose();
    }

    @Test
    void zoomedPanesShowTheImageFromItsCorner() {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // the drawing layer takes the pane's zoom factor from the start
        ZoomableLayeredPane pane = new ZoomableLayeredPane(img, 200, 150, 2.0);
        assertEquals(2.0, pane.getDrawPanel().getZoomFactor());

        ZoomableImagePanel panel = pane.getImgPanel();
        // Fitting the 400 by 300 image into the 200 by 150 pane gives 200 / 400 = 0.5, and image
        // pixel 0,0 then lands on pane pixel 0,0.
        panel.zoomToImgSize();
        assertEquals(0.5, panel.getZoomFactor());
        assertEquals(new Point(0, 0), panel.getPanePixel(new Point(0, 0)));
    }
}
