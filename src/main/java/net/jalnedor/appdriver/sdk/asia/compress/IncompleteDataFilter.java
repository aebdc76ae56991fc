/*
 * Accepts file names that start with appdriver_ and end with incomplete_data, matching the whole
 * name; the constructor argument is not kept.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.io.FilenameFilter;

final class IncompleteDataFilter implements FilenameFilter
{
	IncompleteDataFilter(TrackerThread trackerThread)
	{
		
	}

	public final boolean accept(File dir, String filename)
	{
	    return filename.matches( "appdriver_.*incomplete_data" );
	}
}
