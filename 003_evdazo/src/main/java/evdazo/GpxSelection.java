package evdazo;

import gpx.TrackPoint;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The gpx objects selected in the gpx tree.
 */
public class GpxSelection {

    private ArrayList selectedObjects = new ArrayList();

    /**
     * @param paths The selected tree paths, may be null (a cleared selection).
     */
    public GpxSelection(TreePath[] paths) {
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                selectedObjects.add(((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject());
            }
        }
    }

    /**
     * @return True if something is selected and all of it are track points.
     */
    public boolean onlyTrackPointsSelected() {
        if (selectedObjects.isEmpty()) {
            return false;
        }
        for (int i = 0; i < selectedObjects.size(); i++) {
            if (!(selectedObjects.get(i) instanceof TrackPoint)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return True if the given object is selected.
     */
    public boolean contains(Object o) {
        return selectedObjects.contains(o);
    }
}
