package gpx;

import java.io.File;

/**
 * Representation of a JPEG photo.
 */
public class JpgFile extends TreeableFileObject {
	
	/**
	 * The constructor.
	 * @param file the File object
	 */
	public JpgFile(File file) {
		super();
		this.file = file;
		// Photos are marked as leaves of the tree.
		isLeaf = true;
		setObjectType(TreeableObject.JPG_IMAGE);
	}

}
