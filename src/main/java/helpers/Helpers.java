package helpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public class Helpers 
{
	/**
	 * Copies a file, an existing target is replaced.
	 * 
	 * @param from File to copy.
	 * @param to Target file.
	 * @return 0 when copied, 1 when not.
	 */
	public static int copyFile(File from, File to)
	{
		try
		{
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		}
		catch(Exception ex)
		{
			// Any failure, including a missing source or a null argument, yields 1 instead of an
			// exception.
			return 1;
		}
	}
	
	/**
	 * Removes a file, or a folder with all it holds. Throws nothing.
	 * 
	 * @param file File or folder to remove.
	 */
	public static void delete(File file)
	{
		if (file == null)
			return;
		File[] children = file.listFiles();
		// listFiles gives null for plain files; a symbolic link is removed itself without
		// descending into its target.
		if (children != null && !Files.isSymbolicLink(file.toPath()))
		{
			for (int i = 0; i < children.length; i++)
			{
				delete(children[i]);
			}
		}
		// Runs after the children are gone because File.delete only removes empty folders; its
		// result is ignored.
		file.delete();
	}
}
