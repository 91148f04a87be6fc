package gpx;

import org.apache.xerces.dom.DocumentImpl;

import geo.GeoCalc;
import geo.GeoRange;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.jdom2.input.DOMBuilder;

import selnenex.XmlKmzHelper;

/**
 * A file containing gpx-data
 */
public class GpxFile extends TreeableFileObject implements Gpx {
	
	/**
	 * Replaced by a new document on every save; no state is carried between saves.
	 */
	Document dom;
	
	private boolean changed;
	int recursionCounter;
	
	/**
	 * Contructor, if parent file is given
	 * 
	 * @param file File containing the gpx-data.
	 * @param name Name of the gpx-file.
	 */
	public GpxFile(File file, String name) {
		super();
		this.dom = new DocumentImpl();
		this.changed = false;
		this.file = file;
		this.name = name;
		setObjectType(GPX_FILE);
		isLeaf = false;
	}
	
	/**
	 * Constructor, if gpx-file doesn't seem to have a parent file.
	 * 
	 * @param name Name of the gpx-file.
	 */
	public GpxFile(String name) {
		super();
		this.dom = new DocumentImpl();
		this.changed = false;
		file = null;
		this.name = name;
		setObjectType(GPX_FILE);
		isLeaf = false;
	}
	
	/**
	 * Check for the parent file of the gpx-file
	 * 
	 * @return True if there is a parent file, false otherwise
	 */
	public boolean hasFile() {
		if(file != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Stores the gpx-file being a DOM-structure data to the given file
	 * 
	 * @param file File to which data are stored
	 * @return true once the data are written
	 * @throws Exception
	 */
	public boolean saveFileAs(File file) throws Exception {
		
		// An existing file is replaced, not added to.
		file.delete();
		file.createNewFile();
		
		// A fresh document, so elements written by an earlier save do not appear twice.
		dom = new DocumentImpl();
		
		Element gpxElement = dom.createElement("gpx");
		gpxElement.setAttribute("version", "1.1");
		gpxElement.setAttribute("creator", "OpenMapTrack");
		// The namespaces are written as plain attributes on the root element.
		gpxElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		gpxElement.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
		Element metadataElement = dom.createElement("metadata");
		// name is written as CDATA
		Element descElement = dom.createElement("desc");
		// CDATA lets characters such as & and < in the name be written without escaping.
		CDATASection nameSection = dom.createCDATASection(name);
		descElement.appendChild(nameSection);
		metadataElement.appendChild(descElement);
		gpxElement.appendChild(metadataElement);
		dom.appendChild(gpxElement);
		
		int numOfChildren = children.size();
		for(int i = 0; i < numOfChildren; i++) {
			// Reset for each top-level child, so it counts the elements written below that child.
			recursionCounter = 0;
			appendChild((TreeableGpxObject)children.get(i), gpxElement);
		}
		// The W3C DOM is converted to a JDOM document for writing.
		XmlKmzHelper.writeKmlFile(new DOMBuilder().build(dom), file);
		
		return true;
	}

	/**
	 * Adds a tree-able object and its children as a new element to the DOM-structure. The object to be added is given by
	 * the first argument. The parent argument stands for the parent DOM-element to which the new element is given.
	 * 
	 * @param child Tree-able object to add.
	 * @param parent Parent to which the new element is given.
	 */
	private void appendChild(TreeableGpxObject child, Element parent) {
		
		recursionCounter++;
		Element childElement = createDomElement(child);
		
		// The children are placed into the child element before it is added to the parent, so the
		// order of the children list is kept in the file.
		if(child.hasChildren()) {
			ArrayList childrenList = child.getChildren();
			for(int i = 0; i < childrenList.size(); i++)
				appendChild((TreeableGpxObject)childrenList.get(i), childElement);
			parent.appendChild(childElement);
		} else
			parent.appendChild(childElement);
	}
	
	/**
	 * Contruction of the DOM-element from a tree-able object. Only tree-able objects of types Track, TrackSegment, TrackPoint, and WayPoint are accepted.
	 * 
	 * @param child The tree-able object to add as a DOM-element.
	 * @return Returns the new DOM-element.
	 */
	private Element createDomElement(TreeableObject child) {
		
		Element returnObject = null;
		
		if(child.getObjectType() == TRACK) {
			Track trk = (Track) child;
			Element trkElement = dom.createElement("trk");
			Element nameElement = dom.createElement("name");
			nameElement.setTextContent(trk.getName());
			trkElement.appendChild(nameElement);
			// cmt repeats the name.
			Element cmtElement = dom.createElement("cmt");
			cmtElement.setTextContent(trk.getName());
			trkElement.appendChild(cmtElement);
			// desc is left out when the description is null or empty.
			if(trk.getDescription() != null && (!trk.getDescription().equals(""))) {
				Element descElement = dom.createElement("desc");
				descElement.setTextContent(trk.getDescription());
				trkElement.appendChild(descElement);
			}
			returnObject = trkElement;
		}
		
		if(child.getObjectType() == TRACK_SEGMENT) {
			Element trksegElement = dom.createElement("trkseg");
			returnObject = trksegElement;
		}
		
		if(child.getObjectType() == TRACKPOINT) {
			TrackPoint trkpt = (TrackPoint) child;
			Element trkptElement = dom.createElement("trkpt");
			// Double.toString uses a point as the decimal separator in every locale and keeps full
			// precision.
			trkptElement.setAttribute("lat", (new Double(trkpt.getPosition().getLat())).toString());
			trkptElement.setAttribute("lon", (new Double(trkpt.getPosition().getLon())).toString());
			// -1000 marks an unknown elevation; the exact comparison works because the marker is
			// always set as that literal.
			if(trkpt.getElevation() != -1000.0) {
				Element eleElement = dom.createElement("ele");
				eleElement.setTextContent((new Double(trkpt.getElevation())).toString());
				trkptElement.appendChild(eleElement);
			}
			// The time is written as the stored string, unchanged.
			if(trkpt.getTime() != null) {
				Element timeElement = dom.createElement("time");
				timeElement.setTextContent(trkpt.getTime());
				trkptElement.appendChild(timeElement);
			}
			returnObject = trkptElement;
		}
		
		if(child.getObjectType() == WAYPOINT) {
			WayPoint wpt = (WayPoint) child;
			Element wptElement = dom.createElement("wpt");
			wptElement.setAttribute("lat", (new Double(wpt.getPosition().getLat())).toString());
			wptElement.setAttribute("lon", (new Double(wpt.getPosition().getLon())).toString());
			Element nameElement = dom.createElement("name");
			nameElement.setTextContent(wpt.getName());
			wptElement.appendChild(nameElement);
			Element cmtElement = dom.createElement("cmt");
			cmtElement.setTextContent(wpt.getName());
			wptElement.appendChild(cmtElement);
			if(wpt.getDescription() != null && (!wpt.getDescription().equals(""))) {
				Element descElement = dom.createElement("desc");
				descElement.setTextContent(wpt.getDescription());
				wptElement.appendChild(descElement);
			}
			if(wpt.getElevation() != -1000.0) {
				Element eleElement = dom.createElement("ele");
				eleElement.setTextContent((new Double(wpt.getElevation())).toString());
				wptElement.appendChild(eleElement);
			}
			if(wpt.getTime() != null) {
				Element timeElement = dom.createElement("time");
				timeElement.setTextContent(wpt.getTime());
				wptElement.appendChild(timeElement);
			}
			// sym is written for every waypoint, even when no symbol was read.
			Element symElement = dom.createElement("sym");
			symElement.setTextContent(wpt.getSymbol());
			wptElement.appendChild(symElement);
			returnObject = wptElement;

		}
		return returnObject;
	}
	 
	/**
	 * 
	 * @return GeoRange covered by all child-objects, if there are any, empty GeoRange otherwise.
	 */
	public GeoRange getGeoRange() {
		
		Iterator it = this.getChildren().iterator();
		GeoRange out = new GeoRange();
		while(it.hasNext()) {
			// Starts from the empty range; unifyGeoRanges then returns the first child range as it
			// is, so the union ends up in the zone of the first child that has a range.
			out = GeoCalc.unifyGeoRanges(out, ((TreeableGpxObject) it.next()).getGeoRange());
		}
		
		return out;
	}
	
	/**
	 * 
	 * @param gr Argument-GeoRange
	 * @return Return true if object is (practically) complete in the given range, false otherwise
	 */
	public boolean inGeoRange(GeoRange gr) {
		// A file without children has an empty range and covers 0.0, so it is never in range.
		return (this.getGeoRange().coveredByRange(gr) == 1.0);
	}
	
	/**
	 * 
	 * @param gr Argument-GeoRange
	 * @return Return true if object at last partly in the given range, false otherwise
	 */
	public boolean partlyInGeoRange(GeoRange gr) {
		return (this.getGeoRange().coveredByRange(gr) > 0.0);
		
	}
	
	/**
	 * 
	 * @return Return true if object was changed since last saving, false otherwise
	 */
	public boolean isChanged() {
		return changed;
	}
	
	/**
	 * Sets the object watching on changes to true or false
	 * 
	 * @param fileChanged Status to which the changed flag is set.
	 */
	public void setChanged(boolean fileChanged) {
		// Only the flag is set; saveFileAs does not reset it.
		this.changed = fileChanged;
	}

}
