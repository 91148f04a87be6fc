package gpx;

import geo.GeoCalc;
import geo.GeoPos;
import geo.GeoRange;

import java.util.ArrayList;
import java.util.Arrays;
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
		// A track always holds segments, so it is never marked as a leaf, even while it has none.
		isLeaf = false;
	}
	
	public String toString() {
		if(name == null)
			return "unnamed";
		else
			return name;
	}
	
	/**
	 * 'v' gives the verbose form with a "Track: " prefix; every other flag falls back to the plain
	 * name.
	 */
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
	
	public void setName(String name) {
		this.name = name;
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
		
		// Stays null when the track has no segments; otherwise the first segment's range is
		// widened by each further one.
		GeoRange gr = null;
		Object o;
		
		// Every child is cast to TrackSegment, so a track may hold nothing else.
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
		
		// A track wholly inside is returned as it is, not copied, so changes to the result change
		// this track.
		if(this.inGeoRange(gr))
			return this;
		
		Track out = new Track(name);
		TrackSegment trkSeg;
		Iterator it = children.listIterator();
		
		// Segments wholly outside are dropped, so the result can end up with no segments at all.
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
	 * Reduces the number of track points: keeps every step-th point of each segment,
	 * the first and the last point are always kept.
	 * 
	 * @param step 2 means keep every second point, 10 keep every tenth.
	 */
	public void reduce(int step) {
		Iterator it = children.iterator();
		while(it.hasNext()) {
			TrackSegment trkSeg = (TrackSegment) it.next();
			ArrayList points = trkSeg.getChildren();
			ArrayList kept = new ArrayList();
			for(int i = 0; i < points.size(); i++) {
				// step must be at least 1, since 0 divides by zero. Example: 11 points with step 3
				// keep indices 0, 3, 6, 9 and the last one, 10.
				if(i % step == 0 || i == points.size() - 1)
					kept.add(points.get(i));
			}
			trkSeg.setChildren(kept);
		}
	}
	
	/**
	 * Deletes track points with a distance less than the given value to both of their neighbours,
	 * the neighbour before being the last point kept. The first and the last point of each segment are kept.
	 * 
	 * @param minimalDistance Distance in metres.
	 */
	public void removeStandstill(double minimalDistance) {
		Iterator it = children.iterator();
		while(it.hasNext()) {
			TrackSegment trkSeg = (TrackSegment) it.next();
			ArrayList points = trkSeg.getChildren();
			ArrayList kept = new ArrayList();
			for(int i = 0; i < points.size(); i++) {
				// The order of the tests matters: i == 0 keeps kept.get from reading index -1, and
				// the last-point test keeps points.get(i + 1) inside the list. A point is measured
				// against the last point kept, not its original predecessor.
				if(i == 0 || i == points.size() - 1
						|| distance(kept.get(kept.size() - 1), points.get(i)) >= minimalDistance
						|| distance(points.get(i), points.get(i + 1)) >= minimalDistance)
					kept.add(points.get(i));
			}
			trkSeg.setChildren(kept);
		}
	}
	
	/**
	 * Deletes runaways: track points with more than three times the segment's median distance
	 * between neighbouring points to both of their neighbours. The first and the last point of each segment are kept.
	 */
	public void removeRunnaways() {
		Iterator it = children.iterator();
		while(it.hasNext()) {
			TrackSegment trkSeg = (TrackSegment) it.next();
			ArrayList points = trkSeg.getChildren();
			// A segment with fewer than three points has no inner point to drop and is left
			// unchanged.
			if(points.size() < 3)
				continue;
			double[] distances = new double[points.size() - 1];
			for(int i = 0; i < distances.length; i++)
				distances[i] = distance(points.get(i), points.get(i + 1));
			double[] sorted = distances.clone();
			Arrays.sort(sorted);
			// Median gap, taking the upper one for an even count: gaps 2, 4, 6 and 100 give
			// sorted[2] = 6, so the limit is 18 m.
			double maxDistance = 3 * sorted[sorted.length / 2];
			ArrayList kept = new ArrayList();
			kept.add(points.get(0));
			for(int i = 1; i < points.size() - 1; i++) {
				// distances[i - 1] is the gap to the point before and distances[i] the gap after,
				// both from the unfiltered list; a point goes only if both exceed the limit.
				if(distances[i - 1] <= maxDistance || distances[i] <= maxDistance)
					kept.add(points.get(i));
			}
			kept.add(points.get(points.size() - 1));
			trkSeg.setChildren(kept);
		}
	}
	
	// distance between two track points in metres
	private static double distance(Object trkPt1, Object trkPt2) {
		// Both arguments must be TrackPoints; the cast fails on anything else.
		GeoPos gp1 = ((TrackPoint) trkPt1).getPosition();
		GeoPos gp2 = ((TrackPoint) trkPt2).getPosition();
		return GeoCalc.getDistance(gp1, gp2);
	}
	
	/**
	 * The GpxFile containing the current element.
	 * 
	 * @return The GpxFile containing the current Track.
	 */
	public GpxFile getContainingFile() {
		// Null when the track has no parent or hangs under anything other than a GpxFile.
		if(getParent() instanceof GpxFile) 
			return (GpxFile) getParent();
		else
			return null;
	}
	
}
