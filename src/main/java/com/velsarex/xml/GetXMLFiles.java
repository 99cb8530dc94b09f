/*
 * Collects the paths of .xml files under a directory tree, or a single .xml file, from the path
 * given to setDirectoryOrFile. execute resets the list and walks the path with
 * getFilesRecursively. It records an error message when the path is null or when the walk throws,
 * and the list is then left empty. AddFilesToList adds absolute .xml paths from one flat array
 * into the same list without descending into subfolders.
 */
package com.velsarex.xml;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class GetXMLFiles {

	private static final Logger logger = LogManager.getLogger(GetXMLFiles.class);
	private ArrayList<String> files;
	private String directoryOrFile = null;
	private String errorMessage = null;
	private File directory = null;

	public GetXMLFiles() {		
	}
	
	public void setDirectoryOrFile(String dir) {
		this.directoryOrFile = dir;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public ArrayList<String> getFiles() {
		return files;
	}

	public boolean execute() {	
		
		files = new ArrayList<String>();

		if (directoryOrFile == null) {
			this.errorMessage = "Directory for xml tests are null.";
			return false;
		}
		
		this.directory = new File(directoryOrFile);
		try {
			files = getFilesRecursively(this.directory);
			return true;
		} catch (Exception ex) {
			this.errorMessage = "Failed to read files from directory: " + this.directoryOrFile + ".";
			logger.catching(ex);
			return false;
		}
	}

	protected ArrayList<String> getFilesRecursively(File dir) {

		ArrayList<String> ls = new ArrayList<String>();

		if (dir.isDirectory()) {
			// listFiles returns null when the directory cannot be read; the loop then throws, and
			// execute reports this as a failure to read files.
			for (File fObj : dir.listFiles()) {
				if (fObj.isDirectory()) {
					ls.addAll(getFilesRecursively(fObj));
				} else {
					// The suffix check is case-sensitive, so a file named TEST.XML is left out.
					if (fObj.getAbsolutePath().endsWith(".xml")) {
						// String.valueOf gives the path as it was built, so a relative starting
						// path yields relative results, unlike the absolute paths from
						// AddFilesToList.
						ls.add(String.valueOf(fObj));
					}
				}
			}
		} else { // Single test file
			// A non-directory path, even one that does not exist, yields a list holding just that
			// path if it ends in .xml, and an empty list otherwise.
			if (dir.getAbsolutePath().endsWith(".xml")) {
				ls.add(String.valueOf(dir));					
			}
		}
		return ls;
	}

	protected void AddFilesToList(File[] filesList) {

		String fileStr = null;

		if (filesList == null) {
			return;
		}
		if (filesList.length == 0) {
			return;
		}

		for (int i = 0; i < filesList.length; i++) {
			if (filesList[i].isFile()) {
				fileStr = filesList[i].getAbsolutePath();
				if (fileStr.endsWith(".xml")) {
					files.add(filesList[i].getAbsolutePath());
				}
			}
		}
	}	
}
