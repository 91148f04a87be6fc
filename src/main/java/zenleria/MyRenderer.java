/*
 * A tree cell renderer that keeps the default label rendering. It then picks an icon by the class
 * of the node's user object, sets a tooltip from that object's flagged toString, and colours the
 * text of GPX objects with each object's own colour. The icons are loaded once into shared static
 * fields from file names relative to the working directory.
 */
package zenleria;

import gpx.GpxFile;
import gpx.JpgFile;
import gpx.KmzFile;
import gpx.Track;
import gpx.TrackPoint;
import gpx.TrackSegment;
import gpx.TreeableCalMap;
import gpx.TreeableGpxObject;
import gpx.TreeableObject;
import gpx.WayPoint;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MyRenderer extends DefaultTreeCellRenderer{

	/**
	 * One renderer instance serves every cell, so this field only reflects the cell rendered most
	 * recently.
	 */
	TreeableObject trObj;
    public static ImageIcon trackPointIcon = new ImageIcon("icon_trackpoint.gif");
    public static ImageIcon wayPointIcon = new ImageIcon("icon_waypoint.gif");
    public static ImageIcon gpxIcon = new ImageIcon("icon_gpx.gif");
    public static ImageIcon jpgIcon = new ImageIcon("icon_jpg.gif");
    public static ImageIcon kmzIcon = new ImageIcon("icon_kmz.gif");
    public static ImageIcon mapIcon = new ImageIcon("icon_map.gif");
    public static ImageIcon trackIcon = new ImageIcon("icon_track.gif");
    public static ImageIcon trackSegIcon = new ImageIcon("icon_trackseg.gif");
    
    public MyRenderer(){
    }
    
    public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean sel,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) {
        
        // The superclass call sets the text, the selection colours and a default icon for this
        // cell. The checks below then override the icon and colour on every call, so nothing
        // carries over from the previous cell.
        super.getTreeCellRendererComponent(
                        tree, value, sel,
                        expanded, leaf, row,
                        hasFocus);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        // The root is skipped because its user object is a plain label. Every other node must
        // carry a TreeableObject, or the cast fails.
        if(!node.isRoot()) {
            Object userObject = node.getUserObject();
            trObj = ((TreeableObject)userObject);
            
            // The checks are separate ifs rather than else-ifs, so if an object matched more than
            // one class, the last match would win.
            if(trObj instanceof TrackPoint){
                this.setIcon(trackPointIcon);
            }
            if(trObj instanceof GpxFile){
                this.setIcon(gpxIcon);
            }
            if(trObj instanceof JpgFile){
                this.setIcon(jpgIcon); 
            }
            if(trObj instanceof KmzFile){
                this.setIcon(kmzIcon); 
            }
            if(trObj instanceof TrackSegment){
                this.setIcon(trackSegIcon);
            }
            if(trObj instanceof TreeableCalMap){
                this.setIcon(mapIcon);
            }
            if(trObj instanceof WayPoint){
                this.setIcon(wayPointIcon);
            }
            if(trObj instanceof Track){
                this.setIcon(trackIcon);
            }
            
            // The tooltip only appears because the tree is registered with the shared
            // ToolTipManager.
            this.setToolTipText(trObj.toString('v'));
            if(trObj instanceof TreeableGpxObject){
            	// Set after the superclass call, so the object's colour replaces the selection
            	// text colour even on selected rows.
            	this.setForeground(((TreeableGpxObject) trObj).getColor());
            }
            
        }
        return this;
    }
}
