package gpx;

import java.io.File;

/**
 * Representation of a KMZ-File, to be used in a node.
 */
public class KmzFile extends TreeableFileObject {
	
	/**
	 * The Constructor.
	 * @param file a File object
	 */
	public KmzFile(File file) {
		super();
		this.file = file;
		// KMZ files are marked as leaves of the tree.
		isLeaf = true;
		setObjectType(TreeableObject.KMZ_FILE);
	}
	
}
