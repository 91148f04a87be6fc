/*
 * Draws the waypoints and track lines of a GpxDataList on a Swing panel by projecting each
 * position into pixels relative to a displayed GeoRange. The first constructor derives that range
 * once, by unifying the ranges of all top-level children and enlarging the result; the second
 * takes it as given. Painting walks the list's children, and one level further for children that
 * are not TreeableGpxObjects, then recurses through files, tracks and segments. Anything outside
 * the displayed area is skipped. Painting and pixel conversion both read displayedArea, so it must
 * be set before the panel is drawn with data.
 */
package zenleria;

import geo.GeoCalc;
import geo.GeoPos;
import geo.GeoRange;

import gpx.GpxDataList;
import gpx.GpxFile;
import gpx.TrackPoint;
import gpx.TrackSegment;
import gpx.TreeableGpxObject;
import gpx.TreeableObject;
import gpx.WayPoint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.Iterator;

import javax.swing.JPanel;

public class GpxDrawPanel extends JPanel{
    private GpxDataList gdl;
    private GeoRange displayedArea;
    /**
     * Width and height, in pixels, of the oval drawn for each waypoint.
     */
    int diameterWayPoint;
    Stroke stroke;
    
    public GpxDrawPanel(GpxDataList gdl, int diamWpt, Stroke stroke){
        this.gdl = gdl;
        this.diameterWayPoint = diamWpt;
        this.stroke = stroke;
        if(gdl.hasChildren()){
            Iterator it = gdl.getChildren().iterator();
            while(it.hasNext()){
                Object o = it.next();
                if(o instanceof TreeableGpxObject){
                    TreeableGpxObject tgo = (TreeableGpxObject)o;
                    // Each child's range is folded into the running union, which starts as null.
                    displayedArea = GeoCalc.unifyGeoRanges(displayedArea, tgo.getGeoRange());
                }
                if(o instanceof GpxFile){
                    GpxFile gpxFile = (GpxFile)o;
                    displayedArea = GeoCalc.unifyGeoRanges(displayedArea, gpxFile.getGeoRange());
                }
            }
            // The union is passed through enlargeGeoRange with factor 1.2. With no children it
            // stays null, and painting then skips the data anyway.
            displayedArea = GeoCalc.enlargeGeoRange(displayedArea, 1.2);
        }
    }
    
    /**
     * Uses the given area directly instead of deriving it from the data.
     */
    public GpxDrawPanel(GpxDataList gdl, GeoRange dispArea, int diamWpt, Stroke stroke){
        this.gdl = gdl;
        this.diameterWayPoint = diamWpt;
        this.stroke = stroke;
        this.displayedArea = dispArea;
    }
    
    @Override
    public void paintComponent(Graphics g){
        // Lets JPanel clear and fill the background first, so earlier drawings do not remain under
        // the new ones.
        super.paintComponent(g);
        TreeableObject objToPaint;
        
        if(gdl != null && gdl.hasChildren()){
            Iterator it = gdl.getChildren().iterator();
            while(it.hasNext()){
                objToPaint = (TreeableObject)it.next();
                // Any other top-level child is treated as a container. Each of its own children is
                // cast to TreeableGpxObject and painted, so it must hold only such objects.
                if(objToPaint instanceof TreeableGpxObject){
                    paintTreeableGpxObject((TreeableGpxObject)objToPaint, g);
                } else {
                    Iterator it1 = objToPaint.getChildren().iterator();
                    while(it1.hasNext()){
                        paintTreeableGpxObject((TreeableGpxObject)it1.next(), g);
                    }
                }
            }
        }
    }
    
    private void paintTreeableGpxObject(TreeableGpxObject gpxObject, Graphics g){
        // An object lying wholly outside the displayed area is skipped together with all of its
        // descendants, which drops whole files or tracks without visiting their points.
        if(gpxObject.partlyInGeoRange(displayedArea)){
            if(gpxObject.getObjectType() == TreeableGpxObject.WAYPOINT){
                //draw waypoint
                WayPoint wpt = (WayPoint)gpxObject;
                Point pixel;
                pixel = getPixelForGeoPos(wpt.getPosition());
                Graphics2D g2d = (Graphics2D)g;
                // drawOval puts the top-left corner of the bounding box at the pixel, so the
                // circle sits below and to the right of the true position. With diameter 6 its
                // centre is offset by 3 pixels on each axis.
                g2d.drawOval(pixel.x, pixel.y, diameterWayPoint, diameterWayPoint);
            }
            // A GPX file recurses into every child, whatever its type.
            if(gpxObject.getObjectType() == TreeableGpxObject.GPX_FILE && gpxObject.hasChildren()){
                Iterator it = gpxObject.getChildren().iterator();
                while(it.hasNext()){
                    paintTreeableGpxObject((TreeableGpxObject)it.next(),g);
                }
            }
            if(gpxObject.getObjectType() == TreeableGpxObject.TRACK){
                Iterator it = gpxObject.getChildren().iterator();
                while(it.hasNext()){
                    // A track's children must all be TrackSegments for this cast to succeed.
                    paintTreeableGpxObject((TrackSegment)it.next(),g);
                }
            }
            if(gpxObject.getObjectType() == TreeableGpxObject.TRACK_SEGMENT){
                // Consecutive points are joined in pairs. The first point only seeds lastPoint, so
                // a segment with a single point draws nothing.
                TrackPoint lastPoint = null;
                TrackPoint currentPoint = null;
                Graphics2D g2d = (Graphics2D)g;
                Iterator it = gpxObject.getChildren().iterator();
                while(it.hasNext()){
                    lastPoint = currentPoint;
                    currentPoint = (TrackPoint)it.next();
                    if(lastPoint != null && currentPoint != null &&
                            (lastPoint.inGeoRange(displayedArea) || currentPoint.inGeoRange(displayedArea))){
                        Point pixelLast = getPixelForGeoPos(lastPoint.getPosition());
                        Point pixelCurrent = getPixelForGeoPos(currentPoint.getPosition());
                        g2d.drawLine(pixelLast.x,pixelLast.y,pixelCurrent.x,pixelCurrent.y);
                    }
                }
            }
        }          
    }
    
     private Point getPixelForGeoPos(GeoPos position){
        double metersPerPixel, metersX, metersY, pixX, pixY;
        
        // The scale comes from the panel width alone and is reused for both axes, so distances
        // keep the same scale in x and y. Example: an area 1200 units wide on a 600-pixel panel
        // gives 2 units per pixel. A point 300 east and 100 south of the upper-left corner then
        // lands at (150, 50).
        metersPerPixel = displayedArea.getXExpansion()/this.getWidth();
        metersX = position.getX() - displayedArea.getUpperLeftCorner().getX();
        // The difference is taken in reverse order because screen y grows downward while the
        // position's y grows upward.
        metersY = displayedArea.getUpperLeftCorner().getY() - position.getY();
        pixX = metersX/metersPerPixel;
        pixY = metersY/metersPerPixel;
        // The casts truncate toward zero, so fractional pixels are dropped.
        return new Point((int)pixX, (int)pixY);
    }

    public GpxDataList getGdl() {
        return gdl;
    }

    public void setGdl(GpxDataList gdl) {
        this.gdl = gdl;
    }

    public GeoRange getDisplayedArea() {
        return displayedArea;
    }

    public void setDisplayedArea(GeoRange displayedArea) {
        this.displayedArea = displayedArea;
    }
}
