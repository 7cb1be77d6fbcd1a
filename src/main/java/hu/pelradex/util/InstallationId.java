/*
 * Gives each installation a stable random id. The first call creates a file named INSTALLATION in
 * the app's files directory holding a random UUID. Every call reads it back and caches it in a
 * static field, so later calls skip the disk. The method is synchronized, so concurrent first
 * calls cannot each create the file.
 */
package hu.pelradex.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId 
{
	private static String cachedId = null;

	public synchronized static String getInstallationId(Context context)
	{
		if ( cachedId == null )
		{
			File inst = new File(context.getFilesDir(), "INSTALLATION");
			
			try
			{
				// An existing file is reused, so the id lasts until the app's files are removed.
				if ( !inst.exists() )
				{
					createInstallationFile(inst);
				}
				
				cachedId = readInstallationId(inst);
			}
			catch ( Exception ex )
			{
				// Failures surface as RuntimeException, and cachedId stays null, so the next call
				// tries again.
				throw new RuntimeException(ex);
			}
		}
		
		return cachedId;
	}

	private static String readInstallationId(File file) throws IOException
	{
		RandomAccessFile f = new RandomAccessFile(file, "r");
	    // Reads the whole file, which for a file this class wrote is the 36-character UUID string.
	    byte[] bytes = new byte[(int)f.length()];
	    f.readFully(bytes);
	    f.close();

	    return new String(bytes);
	}

	private static void createInstallationFile(File installation) throws IOException
	{
		FileOutputStream out = new FileOutputStream(installation);
	    String id = UUID.randomUUID().toString();
	    try {
	        out.write(id.getBytes());
	    } finally {
	        out.close();
	    }
	}
}
