/*
 * Pairs an array of files with an int index; nothing checks the index against the array length.
 */
package unnamed;

import java.io.File;

public class FileSelection {

	public File[] files;
	public int index;

	public FileSelection(File[] files, int index) {
		this.files = files;
		this.index = index;
	}
	
	public File[] getFiles()
	{
		return files;
	}
	
	public int getIndex()
	{
		return index;
	}

}
