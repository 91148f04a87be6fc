package gpx;

import geo.GeoCalc;
import geo.GeoRange;

import java.util.Iterator;

/**
 * A TrackSegment is just a piece of a track, which could be physically interrupted.
 */
public class TrackSegment extends TreeableGpxObject {
	
	private int numberInTrack;

	/**
	 * Constructor.
	 * 
	 * @param numberInTrack Number of the segment.
	 */
	public TrackSegment(int numberInTrack) {
		super();
		this.numberInTrack = numberInTrack;
		this.setObjectType(TRACK_SEGMENT);
		isLeaf = false;
	}
	
	public String toString() {
		return ("Track segment " + numberInTrack);
	}
	
	public String toString(char flag) {
		return ("Track segment " + numberInTrack);
	}

	public int getNumberInTrack() {
		return numberInTrack;
	}

	public void setNumberInTrack(int numberInTrack) {
		this.numberInTrack = numberInTrack;
	}
	
	public GeoRange getGeoRange() {
		
		// Stays null for a segment without track points, so callers must allow for a null range.
		GeoRange gr = null;
		Object o;
		
		Iterator it = children.listIterator();
		// The first point seeds the range, so no empty range takes part in the union. All children
		// are assumed to be TrackPoints.
		if(it.hasNext())
			gr = ((TrackPoint) it.next()).getGeoRange();
		
		while(it.hasNext()) {
			o = it.next();
			gr = GeoCalc.unifyGeoRanges(gr, ((TrackPoint) o).getGeoRange());
		}
		
		return gr;
	}
	
	/**
	 * Reduces the track-segment to get a new element which contains only track-points in the given geographical range.
	 * 
	 * @param gr Range to which object is reduced.
	 * @return The segment itself if it is completely in the range, otherwise a new segment with only the track-points in the range.
	 */
	public Object reduceToGeoRange(GeoRange gr) {
		
		// A segment lying wholly in range is returned itself rather than copied.
		if(this.inGeoRange(gr))
			return this;
		
		// The new segment keeps the same number, so it still matches its place in the track.
		TrackSegment out = new TrackSegment(numberInTrack);
		TrackPoint trkPt;
		Iterator it = children.listIterator();
		
		while(it.hasNext() ) {
			trkPt = (TrackPoint) it.next();
			// Points that are kept stay in their original order.
			if(trkPt.inGeoRange(gr))
				out.appendChild(trkPt);
		}
		
		return out;
	}
	
	/**
	 * The GpxFile containing the current element.
	 * 
	 * @return The GpxFile containing the current TrackSegment.
	 */
	public GpxFile getContainingFile() {
		// The file is expected two levels up, above the segment's parent. Otherwise the result is
		// null.
		if(this.getParent().getParent() instanceof GpxFile)
			return (GpxFile) this.getParent().getParent();
		else
			return null;
	}
	
}
