package gpx;

import geo.GeoCalc;
import geo.GeoRange;

import java.util.Iterator;

/**
 * A Track can contain track-segment children
 */
public class Track extends TreeableGpxObject {

	String name;
	private String comment;
	private String description;
	
	/**
	 * Constructor.
	 * 
	 * @param name Name of the track.
	 */
	public Track(String name) {
		super();
		this.name = name;
		setObjectType(TRACK);
		isLeaf = false;
	}
	
	public String toString() {
		if(name == null)
			return "unnamed";
		else
			return name;
	}
	
	public String toString(char flag) {
		if(flag == 'v') {
			if(name == null)
				return "unnamed Track";
			else
				return "Track: "+name;
		} else {
			return this.toString();
		}
	}

	public String getName() {
		return name;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public GeoRange getGeoRange() {
		
		GeoRange gr = null;
		Object o;
		
		Iterator it = children.listIterator();
		if(it.hasNext())
			gr = ((TrackSegment) it.next()).getGeoRange();
		
		while(it.hasNext()) {
			o = it.next();
			gr = GeoCalc.unifyGeoRanges(gr, ((TrackSegment) o).getGeoRange());
		}
		
		return gr;
	}
	
	/**
	 * Reduces the track to get a new element which contains only the parts in the given geographical range.
	 * Segments completely in the range are taken over, segments partly in the range are reduced.
	 * 
	 * @param gr Range to which object is reduced.
	 * @return The track itself if it is completely in the range, otherwise a new track with the segments in the range.
	 */
	public Object reduceToGeoRange(GeoRange gr) {
		
		if(this.inGeoRange(gr))
			return this;
		
		Track out = new Track(name);
		TrackSegment trkSeg;
		Iterator it = children.listIterator();
		
		while(it.hasNext() ) {
			trkSeg = (TrackSegment) it.next();
			if(trkSeg.inGeoRange(gr))
				out.appendChild(trkSeg);
			else if(trkSeg.partlyInGeoRange(gr)) {
				trkSeg = (TrackSegment) trkSeg.reduceToGeoRange(gr);
				out.appendChild(trkSeg);
			}
		}
		
		return out;
	}
	
	/**
	 * The GpxFile containing the current element.
	 * 
	 * @return The GpxFile containing the current Track.
	 */
	public GpxFile getContainingFile() {
		if(getParent() instanceof GpxFile) 
			return (GpxFile) getParent();
		else
			return null;
	}
	
}
