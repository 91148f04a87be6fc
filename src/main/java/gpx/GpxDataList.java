package gpx;

import geo.GeoCalc;
import geo.GeoRange;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The list of gpx-data, a data container holding gpx-files and gpx-objects.
 */
public class GpxDataList extends TreeableObject implements Gpx {
	
	/**
	 * Sets objectType (final) and the property that a data list is a branch
	 */
	public GpxDataList() {
		super();
		// A data list is always a branch, so it can hold gpx-files and gpx-objects as children.
		setObjectType(GPX_DATA_LIST);
		isLeaf = false;
	}
	
	public String toString() {
		return "List of gpx-data";
	}
	
	public String toString(char flag) {
		return "List of gpx-data";
	}
	
	/**
	 * 
	 * @return Union of the geographical ranges of all child-objects, or empty GeoRange, if data list doesn't offer any object containing a GeoRange
	 */
	public GeoRange getGeoRange() {
		
		// Starts empty, so a list without gpx children yields an empty range. Children of other
		// types, such as maps or photos, add nothing to the union.
		GeoRange out = new GeoRange();
		
		Iterator it = this.getChildren().iterator();
		Object child;
		while(it.hasNext()) {
			child = it.next();
			if(child instanceof GpxFile)
				out = GeoCalc.unifyGeoRanges(out, ((GpxFile) child).getGeoRange());
			if(child instanceof TreeableGpxObject)
				out = GeoCalc.unifyGeoRanges(out, ((TreeableGpxObject)child).getGeoRange());
		}
		
		return out;
	}
	
	/**
	 * 
	 * @param gr Argument-GeoRange
	 * @return Returns true if object is (practically) complete in the given range, false otherwise
	 */
	public boolean inGeoRange(GeoRange gr) {
		// True only when the coverage ratio is exactly 1.0.
		return (this.getGeoRange().coveredByRange(gr) == 1.0);	
	}
	
	/**
	 * 
	 * @param gr Argument-GeoRange
	 * @return Returns true if object at last partly in the given range, false otherwise
	 */
	public boolean partlyInGeoRange(GeoRange gr) {
		// Any coverage above zero counts, so overlapping the range only slightly is enough.
		return (this.getGeoRange().coveredByRange(gr) > 0.0);
		
	}
	
	/**
	 * Reduces the data list to what is in the given geographical
	 * range. The children of contained gpx-files are taken over
	 * directly, without the gpx-files themselves.
	 *  
	 * @param gr Range to which object is reduced
	 * @return The reduced object
	 */
	public GpxDataList reduceToGeoRange(GeoRange gr) {
		
		GpxDataList ListCopy = new GpxDataList();
		Iterator it;
		ArrayList childrenList;
		if(this.hasChildren()) {
			childrenList = this.getChildren();
			it = childrenList.iterator();
			while(it.hasNext())
				ListCopy.appendChild((TreeableObject) it.next());
		}
		
		// A list lying wholly inside the range is returned itself, not the copy built above.
		if(this.inGeoRange(gr))
			return this;
		
		Object child;
		TreeableGpxObject tgo;
		GpxDataList returnList = new GpxDataList();
		if(ListCopy.hasChildren()) {
			childrenList = ListCopy.getChildren();
			it = childrenList.iterator();
			while(it.hasNext()) {
				child = it.next();
				// Gpx-files are flattened: their children go straight into the result list, and
				// the file itself is dropped.
				if(child instanceof GpxFile) {
					Iterator it2 = ((GpxFile)child).getChildren().iterator();
					tgo = null;
					while(it2.hasNext()) {
						tgo = (TreeableGpxObject) it2.next();
						tgo.reduceToGeoRange(gr);
						returnList.appendChild(tgo);
					}
				} else {
					((TreeableGpxObject)child).reduceToGeoRange(gr);
					returnList.appendChild((TreeableGpxObject)child);
				}
				
			}
		}
		// Whenever the list is not wholly in range, the result is a new list.
		return returnList;
	}
	
	/**
	 * Makes a dupe of the data list.
	 * 
	 * @return Copy of the data list
	 */
	public GpxDataList getCopy() {
		// The new list gets the same children in the same order.
		GpxDataList listCopy = new GpxDataList();
		Iterator it;
		ArrayList childrenList;
		if(this.hasChildren()) {
			childrenList = this.getChildren();
			it = childrenList.iterator();
			while(it.hasNext())
				listCopy.appendChild((TreeableObject) it.next());
		}
		
		return listCopy;
	}

}
