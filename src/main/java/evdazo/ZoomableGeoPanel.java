package evdazo;

import geo.CalibratedMap;
import geo.GeoPos;
import geo.GeoRange;

import gpx.GpxDataList;
import gpx.TrackPoint;
import gpx.TrackSegment;
import gpx.TreeableGpxObject;
import gpx.TreeableObject;
import gpx.WayPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import zoomableImage.ZoomableImagePanel;
import zoomableImage.ZoomableLayeredPane;

/**
 * Shows a calibrated map, zoomable and shiftable, and draws the gpx data
 * (tracks and waypoints) where they lie on the map.
 */
public class ZoomableGeoPanel extends ZoomableLayeredPane {

    private CalibratedMap calMap;
    private GpxDataList gpxDataList;
    private Stroke stroke = new BasicStroke(1.0f);
    private int diameterWayPoint = 6;

    /**
     * @param dim Initial size.
     * @param gpxDataList The gpx data to draw.
     */
    public ZoomableGeoPanel(Dimension dim, GpxDataList gpxDataList) {
        // A panel not yet laid out has size 0; at least 1 × 1 pixel is passed on.
        super(Math.max(dim.width, 1), Math.max(dim.height, 1));
        this.gpxDataList = gpxDataList;
    }

    /**
     * Shows the given map, zoomed so that it fits into the panel.
     *
     * @param calMap The map to show.
     */
    public void setCalMap(CalibratedMap calMap) {
        this.calMap = calMap;
        // the gpx data are painted over the map; the draw panel stays empty
        ZoomableImagePanel imgPanel = getImgPanel();
        imgPanel.setImg(calMap.getImg());
        // The zoom is reset to 1 about the current centre before the image is fitted to the panel.
        imgPanel.zoom(1.0, imgPanel.getZoomCentre());
        imgPanel.zoomToImgSize();
        repaint();
    }

    public CalibratedMap getCalMap() {
        return calMap;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public void setDiameterWayPoint(int diameterWayPoint) {
        this.diameterWayPoint = diameterWayPoint;
    }

    /**
     * @param panelPixel Pixel of the panel.
     * @return The position shown at the pixel.
     */
    public GeoPos getGeoPosForPanelPixel(Point panelPixel) {
        // Needs a map set by setCalMap; before that calMap is null.
        return calMap.getPosAtPixel(getImagePixel(panelPixel));
    }

    /**
     * @param gp A position.
     * @return The panel point (with fractions) where the position is shown.
     */
    public Point2D.Double getPanelPointForGeoPos(GeoPos gp) {
        Point2D.Double imgPixel = calMap.getPixelAtPos(gp);
        // Panel point = pane pixel of the image origin + image pixel × zoom. For example, origin
        // (20, 30), zoom 2 and image pixel (10.5, 4) give (41, 38).
        Point origin = getPanePixel(new Point(0, 0));
        return new Point2D.Double(origin.x + imgPixel.x * getZoomFactor(), origin.y + imgPixel.y * getZoomFactor());
    }

    /**
     * @return The range shown in the panel.
     */
    public GeoRange getCurrentDisplayGeoRange() {
        // All four corners are taken because on a rotated map any of them can hold an extreme
        // coordinate.
        Point[] corners = { new Point(0, 0), new Point(getWidth(), 0), new Point(0, getHeight()), new Point(getWidth(), getHeight()) };
        double xMin = Double.MAX_VALUE, yMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
        for (int i = 0; i < corners.length; i++) {
            GeoPos gp = getGeoPosForPanelPixel(corners[i]);
            xMin = Math.min(xMin, gp.getX());
            yMin = Math.min(yMin, gp.getY());
            xMax = Math.max(xMax, gp.getX());
            yMax = Math.max(yMax, gp.getY());
        }
        // The zone is the map's calibration zone, which every position from getPosAtPixel carries.
        return new GeoRange(xMin, yMin, xMax, yMax, calMap.getPosAtPixel(0, 0).getZone());
    }

    /**
     * Zooms and shifts the map so that the given range fills the panel.
     *
     * @param gr The range to show.
     */
    public void zoomToGeoRange(GeoRange gr) {
        if (gr == null || gr.isEmpty()) {
            return;
        }
        Point2D.Double ul = calMap.getPixelAtPos(gr.getUpperLeftCorner());
        Point2D.Double lr = calMap.getPixelAtPos(gr.getLowerRightCorner());
        // At least 1 pixel, so a range of a single point still gets a finite zoom factor.
        double width = Math.max(Math.abs(lr.x - ul.x), 1);
        double height = Math.max(Math.abs(lr.y - ul.y), 1);
        Point centre = new Point((int) Math.round((ul.x + lr.x) / 2), (int) Math.round((ul.y + lr.y) / 2));
        // The smaller factor makes the whole range fit. A panel of 800 × 600 and a range of 400 ×
        // 100 pixels give min(2, 6) = 2.
        zoom(Math.min(getWidth() / width, getHeight() / height), centre);
        // The centre's pane pixel is known only after zooming; the shift then moves it to the
        // middle of the panel.
        Point shown = getPanePixel(centre);
        shift(getWidth() / 2 - shown.x, getHeight() / 2 - shown.y);
        repaint();
    }

    /**
     * Paints the map and, over it, the gpx data; the selected objects highlighted.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (calMap == null || gpxDataList == null) {
            return;
        }
        // A copy, so the stroke and colours set here don't carry over into later painting.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setStroke(stroke);
        ArrayList children = gpxDataList.getChildren();
        for (int i = 0; i < children.size(); i++) {
            paintGpxObject((TreeableObject) children.get(i), g2d, false);
        }
        g2d.dispose();
    }

    // paints an object and its children
    private void paintGpxObject(TreeableObject to, Graphics2D g2d, boolean selected) {
        // Selection is inherited: a selected track or list draws all its descendants in orange.
        selected = selected || Globals.gpxSelection.contains(to);
        Color color = (to instanceof TreeableGpxObject) ? ((TreeableGpxObject) to).getColor() : Color.BLUE;
        g2d.setColor(selected ? Color.ORANGE : color);
        if (to instanceof WayPoint) {
            Point2D.Double p = getPanelPointForGeoPos(((WayPoint) to).getPosition());
            // A selected waypoint's circle has twice the diameter.
            int d = selected ? diameterWayPoint * 2 : diameterWayPoint;
            g2d.drawOval((int) Math.round(p.x) - d / 2, (int) Math.round(p.y) - d / 2, d, d);
        } else if (to instanceof TrackSegment) {
            ArrayList points = to.getChildren();
            Point2D.Double last = null;
            for (int i = 0; i < points.size(); i++) {
                TrackPoint trkPt = (TrackPoint) points.get(i);
                Point2D.Double current = getPanelPointForGeoPos(trkPt.getPosition());
                // Lines join consecutive points only, so a segment with one point draws no line.
                if (last != null) {
                    g2d.drawLine((int) Math.round(last.x), (int) Math.round(last.y), (int) Math.round(current.x), (int) Math.round(current.y));
                }
                if (Globals.gpxSelection.contains(trkPt)) {
                    g2d.setColor(Color.ORANGE);
                    g2d.drawOval((int) Math.round(current.x) - diameterWayPoint / 2, (int) Math.round(current.y) - diameterWayPoint / 2, diameterWayPoint, diameterWayPoint);
                    // Restores the segment's colour after the orange circle of a selected point.
                    g2d.setColor(selected ? Color.ORANGE : color);
                }
                last = current;
            }
        } else {
            ArrayList children = to.getChildren();
            for (int i = 0; i < children.size(); i++) {
                paintGpxObject((TreeableObject) children.get(i), g2d, selected);
            }
        }
    }
}
