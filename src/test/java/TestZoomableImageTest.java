import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import geo.GeoPos;

import org.junit.jupiter.api.Test;

class TestZoomableImageTest {

    @Test
    void viewerShowsCalibratedTestbild() {
        // run from the repository root: the viewer opens testbild.jpg there
        TestZoomableImage viewer = new TestZoomableImage();
        GeoPos gp = viewer.cm.getPosAtPixel(3443, 40);
        assertEquals(433167, gp.getX(), 0.5);
        assertEquals(5306204, gp.getY(), 0.5);
        assertSame(viewer.cm.getImg(), viewer.imageDisplayPanel.getImg());
        viewer.dispose();
    }
}
