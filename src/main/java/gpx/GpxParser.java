package gpx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Parser for gpx-files. Places element as new-built GpxObjects into the data-tree.
 */
public class GpxParser {
	
	File gpxSourceFile;
	Document domDoc;
	int trkSegCounter;
	GpxFile gpxFile;
	
	/**
	 * @param file The gpx-file to be parsed.
	 */
	public GpxParser(File file) throws Exception {
		
		gpxFile = null;
		gpxSourceFile = file;
		SAXBuilder saxBuilder = new SAXBuilder();
		// external entities and DTDs are not loaded
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The whole file is parsed here; XML errors are thrown by the constructor, not by parseTo.
		domDoc= saxBuilder.build(file);
		trkSegCounter = 0;
		
	}
	
	/**
	 * Add gpx-track-data to the trackTree.
	 * 
	 * @param tree TackTree to which data are added
	 * @param gdl Data list to which the parsed gpx-file is appended, may be null
	 */
	public void parseTo(JTree tree, GpxDataList gdl) throws DataConversionException {
		
		// Reset so segment numbers start at 1 for each parse.
		trkSegCounter = 0;
		Element element = domDoc.getRootElement();
		DefaultTreeModel treeModel;
		treeModel = (DefaultTreeModel)tree.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
				
		// Null when the root element is not gpx; then no node is added to the tree below.
		GpxFile gpxFile = (GpxFile) createGpxObject(element);
		if(gdl != null)
			gdl.appendChild(gpxFile);
		DefaultMutableTreeNode treeNode;
		this.gpxFile = gpxFile;
		
		treeNode = new DefaultMutableTreeNode(gpxFile);
		if(treeNode.getUserObject() != null)
			treeModel.insertNodeInto(treeNode, root, root.getChildCount());
		
		// Expands the tree down to the new node so it can be seen.
		TreeNode[] path = treeModel.getPathToRoot(treeNode);
		tree.makeVisible(new TreePath(path));
		
		// The complete data structure is built first, and the tree nodes are built from it
		// afterwards.
		TreeableObject to = buildDataStructure(element, gpxFile);		

		writeChildrenToJTree(to, tree, treeNode);
	}

	/**
	 * Inserts the children of the given object recursively as nodes below the given parent node.
	 */
	public static void writeChildrenToJTree(TreeableObject to, JTree tree, DefaultMutableTreeNode parent) {
		
		DefaultMutableTreeNode treeNode;
		DefaultTreeModel treeModel;
		treeModel = (DefaultTreeModel)tree.getModel();
		ArrayList childrenList;
		if(to.hasChildren()) {
			childrenList = to.getChildren();
			TreeableObject child;
			for(int i = 0; i < childrenList.size(); i++) {
				child = (TreeableObject) childrenList.get(i);
				treeNode = new DefaultMutableTreeNode(child);
				// insertNodeInto fires the model events, so the shown tree is updated.
				treeModel.insertNodeInto(treeNode, parent, parent.getChildCount());
				writeChildrenToJTree(child, tree, treeNode);
			}
		}
	}
	
	/**
	 * Getting the children of the related gpx-DOM-element and creating gpxObjects from them recursively.
	 * 
	 * @param element Related gpx-DOM-element of the parent Object.
	 * @param treeableObject Parent object.
	 * @return Returns the data structure as branch of the given parent object.
	 * @throws DataConversionException 
	 */
	private TreeableObject buildDataStructure(Element element, TreeableObject treeableObject) throws DataConversionException {
		
		List childrenList;
		TreeableObject newTreeableObject;
		
		if(!(element.getChildren().isEmpty())) {
			childrenList = element.getChildren();
			Element child;
			
			for(int i  = 0; i < childrenList.size(); i++) {
				child = (Element) childrenList.get(i);
				newTreeableObject = createGpxObject(child);
				// Unknown elements give null and fail both tests, so they are skipped together
				// with everything below them.
				if (newTreeableObject instanceof TreeableGpxObject || newTreeableObject instanceof GpxFile) {
					treeableObject.appendChild(newTreeableObject);
					newTreeableObject.setParent(treeableObject);
					buildDataStructure(child, newTreeableObject);
				}
			}
		}
		 return treeableObject;
	}
	
	/**
	 * Discriminate between different element types (e.g. trk, trkseg, wpt, ...) and call the right constructor afterwards to make new TreeableObjects.
	 * 
	 * @param element Related gpx-DOM-element.
	 * @return Returns the new TreableObject is possible, null otherwise
	 * @throws DataConversionException
	 */
	private TreeableObject createGpxObject(Element element) throws DataConversionException {
		
		String elementName = element.getName();
		String name = null;
		double lat, lon, ele;
		String time;
		
		if(elementName.equals("gpx")) {
			// Drops the last 4 characters, e.g. "tour.gpx" gives "tour"; a file name shorter than
			// 4 characters throws.
			name = gpxSourceFile.getName().substring(0, gpxSourceFile.getName().length()-4);
			List children = element.getChildren();
			int n = children.size();
			for(int i = 0; i < n; i++) {
				Element child = (Element) children.get(i);
				// Only a desc directly below gpx is read; when there are several, the last one
				// wins.
				if(child.getName().equals("desc"))
					name = child.getValue();
			}
			return new GpxFile(gpxSourceFile, name);
		}
		
		if(elementName.equals("wpt")) {
			// lat and lon stay 0 when the attribute is missing.
			lat = 0;
			lon = 0;
			ele = -1000;	// -1000 stands for an unknown elevation !!
			time = null;
			name = null;
			String description = null;
			String sym = null;
			List attributes = element.getAttributes();
			int n = attributes.size();
			double value;
			for(int i = 0; i < n; i++) {
				// Every attribute is parsed as a number, so a non-numeric attribute of any name
				// throws DataConversionException.
				value = ((Attribute) attributes.get(i)).getDoubleValue();
				if(((Attribute) attributes.get(i)).getName().equals("lat")) {
					lat = value;
				}
				if(((Attribute)attributes.get(i)).getName().equals("lon")) {
					lon = value;
				}
			}
			List childrenList = element.getChildren();
			if(childrenList != null) {
				for(int i = 0; i < childrenList.size(); i++) {
					Element child = (Element) childrenList.get(i);
					if(child.getName().equals("name"))
						name = child.getValue();
					if(child.getName().equals("sym"))
						sym = child.getValue();
					if(child.getName().equals("time"))
						time = child.getValue();
					if(child.getName().equals("desc"))
						description = child.getValue();
					// Non-numeric elevation text throws NumberFormatException.
					if(child.getName().equals("ele"))
						ele = new Double(((Element) childrenList.get(i)).getValue());
				}
			}
			return new WayPoint(lat, lon, ele, time, name, description, sym);
		}
		
		/*
		 * If name is not given, set name null.
		 * Create new tracks.
		 */
		if(elementName.equals("trk")) {
			// A track without a name element gets a null name.
			name = null;
			List childrenList = element.getChildren();
			for(int i = 0; i < childrenList.size(); i++) {
				Element child = (Element) childrenList.get(i);
				if(child.getName().equals("name"))
					name = child.getValue();
			}
			return new Track(name);
		}
		
		if(elementName.equals("trkseg")) {
			// Segments are numbered across all tracks of the file, not per track.
			trkSegCounter++;
			return new TrackSegment(trkSegCounter);
		}
		
		/*
		 * Checks for values of attributes lat and lon.
		 * Checks for the time of the GPS measurement represented by the Point.
		 */
		if(elementName.equals("trkpt")) {
			lat = 0;
			lon = 0;
			ele = -1000;
			time = null;
			List attributes = element.getAttributes();
			int n = attributes.size();
			double value;
			for(int i = 0; i < n; i++) {
				// As for waypoints, every attribute must be numeric or the parse stops with an
				// exception.
				value = ((Attribute) attributes.get(i)).getDoubleValue();
				if(((Attribute) attributes.get(i)).getName().equals("lat")) {
					lat = value;
				}
				if(((Attribute) attributes.get(i)).getName().equals("lon")) {
					lon = value;
				}
			}
			List childrenList = element.getChildren();
			if(childrenList != null) {
				for(int i = 0; i < childrenList.size(); i++) {
					if(((Element) childrenList.get(i)).getName().equals("time")) {
						time = ((Element) childrenList.get(i)).getValue();
					}
					if(((Element) childrenList.get(i)).getName().equals("ele")) {
						ele = new Double(((Element) childrenList.get(i)).getValue());
					}
				}
			}
			
			return new TrackPoint(lat, lon, ele, time);
		}
		
		// Any other element name, such as metadata, gives null.
		return null;
	}
	
	/**
	 * Extracts the value (the String written between the tags) of the element. 
	 * 
	 * @param element Related gpx-DOM-element.
	 * @return The value (the String written between the tags) of the element.
	 */
	private String getValue(Element element) {
		
		String out = null;
		
		for(int i = 0; i < element.getChildren().size(); i++) {
			Element child = (Element) element.getChildren().get(i);
			Content.CType ctype = child.getCType();
			
			if(ctype == Content.CType.Text) {
				out = child.toString();
			}
				
		}
		return out;
	}
	
	/**
	 * 
	 * @return The parsed GpxFile
	 */
	public GpxFile getGpxFile() {
		// Before parseTo has run, or when the root was not gpx, a new placeholder named after the
		// file with "(empty)" is returned each time.
		if(gpxFile == null) {
			GpxFile out = new GpxFile(gpxSourceFile, gpxSourceFile.getName() + "(empty)");
			return out;
		}
		return gpxFile;
	}
	
}
