package evdazo;

import gpx.Track;
import gpx.TrackSegment;

import java.util.ArrayList;

/**
 * Keeps the versions of a track before it was trimmed.
 */
public class TrackTrimUndoList {

    private ArrayList versions = new ArrayList();

    /**
     * Keeps a copy of the track as it is now.
     *
     * @param track The track before a trim.
     */
    public void addVersion(Track track) {
        Track copy = new Track(track.getName());
        copy.setComment(track.getComment());
        copy.setDescription(track.getDescription());
        copy.setColor(track.getColor());
        copy.setParent(track.getParent());
        for (int i = 0; i < track.getChildren().size(); i++) {
            TrackSegment trkSeg = (TrackSegment) track.getChildren().get(i);
            TrackSegment segCopy = new TrackSegment(trkSeg.getNumberInTrack());
            segCopy.setColor(trkSeg.getColor());
            segCopy.setParent(copy);
            // Only the point list is new and the points themselves are shared. Adding or removing
            // points later leaves this version intact, but changes inside a point show here too.
            segCopy.setChildren(new ArrayList(trkSeg.getChildren()));
            copy.appendChild(segCopy);
        }
        versions.add(copy);
    }

    /**
     * @return The last version kept, null if there is none.
     */
    public Track getLastVersion() {
        if (versions.isEmpty()) {
            return null;
        }
        // The version stays in the list, so calling again returns the same track.
        return (Track) versions.get(versions.size() - 1);
    }

    /**
     * Forgets all versions.
     */
    public void clearList() {
        versions.clear();
    }
}
