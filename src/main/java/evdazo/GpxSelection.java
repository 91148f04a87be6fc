package evdazo;

import gpx.TrackPoint;

import java.util.HashSet;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The gpx objects selected in the gpx tree.
 */
public class GpxSelection {

    // a set: the map display asks for every track point while it paints
    private HashSet selectedObjects = new HashSet();

    /**
     * @param paths The selected tree paths, may be null (a cleared selection).
     */
    public GpxSelection(TreePath[] paths) {
        // A null array stands for a cleared selection and leaves the set empty.
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                // Stores the user objects rather than the tree nodes, so contains can be asked
                // with a gpx object directly.
                selectedObjects.add(((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject());
            }
        }
    }

    /**
     * @return True if something is selected and all of it are track points.
     */
    public boolean onlyTrackPointsSelected() {
        // An empty selection does not count as track points only.
        if (selectedObjects.isEmpty()) {
            return false;
        }
        Iterator it = selectedObjects.iterator();
        while (it.hasNext()) {
            if (!(it.next() instanceof TrackPoint)) {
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
