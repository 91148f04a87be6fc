package gpx;

import java.io.File;

/**
 * A tree-able object that stands for a file (gpx, jpg or kmz).
 */
public abstract class TreeableFileObject extends TreeableObject {

	// the file the object stands for
	protected File file;

	/**
	 * @return The file the object stands for.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @return The object's name, else its file's name.
	 */
	public String toString() {
		// Falls back to the file name, then to "unnamed" when neither is set.
		if (name != null)
			return name;
		if (file != null)
			return file.getName();
		return "unnamed";
	}

	/**
	 * The flag makes no difference for file objects.
	 */
	public String toString(char flag) {
		return toString();
	}

}
