package com.bravevo.txtfl;

import java.io.File;
import java.io.FilenameFilter;

/**SuffixFilter
 * A filter class for filtering file names by extension
 */
public class SuffixFilter implements FilenameFilter {
	private String suffix = "";
	public void setSuffix(String s) {
		suffix = s;
	}
	@Override
	public boolean accept(File dir, String filename) {
		// Only the file name is lowercased, so the suffix must be set in lowercase to match. The
		// default empty suffix accepts every name.
		filename = filename.toLowerCase();
		return filename.endsWith(suffix);
	}

}
