/*
 * A lazily created singleton of app helpers. It needs init to store a Context before
 * isNetworkAvailable, getScreenWidth and the version methods run. Other methods set typefaces on
 * views, copy or recursively delete files and sum pending counts from AppPreferences.
 * hasVersionChanged and storeVersionCode compare against and record the package version code under
 * one preference key. The static md5 and formatHungarianDate need no instance.
 */
package hu.pelradex.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import hu.pelradex.services.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class AppUtils 
{
    private static AppUtils instance = null;
    
    private static final String[] hungarianMonths = new String[]
    {
    	"Január", "Február", "Március", "Április", "Május", "Június",
    	"Július", "Augusztus", "Szeptember", "Október", "November", "December"
    };
    
    private Context context;
    
    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static AppUtils getInstance()
    {
        if(instance == null)
        {
            instance = new AppUtils();
        }
        
        return instance;
    }

    
    /**
     * Must run before any method that uses context; it always returns true.
     */
    public boolean init(Context context)
    {
    	this.context = context;
    	
    	return true;
    }

    public boolean isNetworkAvailable() 
    {
        boolean isNetworkAvailable = false;

        try
        {
	        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	        // Counts as available only when an active network exists and reports connected. Any
	        // exception, such as a null context before init, yields false.
	        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected())
	        {
	            isNetworkAvailable = true;
	        }
        }
        catch ( Exception ex )
        {
        }

        return isNetworkAvailable;
    }

    public void setTypefaceForViews(View[] views, Typeface typeface)
    {
    	for ( int i = 0; i < views.length; i++ )
    	{
    		// Each element must be a TextView, or the cast throws ClassCastException.
    		TextView t = (TextView)views[i];
    		t.setTypeface(typeface);
    	}
    }

    public void setTypefaceForIds(View parentView, int[] ids, Typeface typeface)
    {
    	for ( int i = 0; i < ids.length; i++ )
    	{
    		TextView view = (TextView)parentView.findViewById(ids[i]);
    		
    		// An id not found under parentView is skipped.
    		if ( view != null )
    			view.setTypeface(typeface);
    	}
    }
    
    
    public int getScreenWidth()
    {
    	int width;
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

    	// API 13 and later read the size through getSize into a Point. Older versions use the
    	// Display.getWidth call.
    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 )
    	{
    	    Point size = new Point();
    	    wm.getDefaultDisplay().getSize(size);
    	    width = size.x;
    	}
    	else
    	{
    	    Display display = wm.getDefaultDisplay(); 
    	    width = display.getWidth();
    	}

    	return width;
    }

    public void copyFile(File src, File dst) throws IOException
    {
        InputStream in = new FileInputStream(src);
        try
        {
            OutputStream out = new FileOutputStream(dst);
            try
            {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop, and each pass writes only
                // the len bytes read.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }
            finally
            {
                // The nested finally blocks close out before in, and in is still closed if opening
                // dst throws.
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    public void deleteFile(File path, boolean isChild)
    {
        if(path.exists())
        {
            if (path.isDirectory())
            {
                // Empties a directory depth-first; every entry below it is passed with isChild
                // true, so it is deleted.
                File[] files = path.listFiles();
                
                for (File f : files)
            	{
                	deleteFile(f, true);
                }
            }
        	
        	// With isChild false, the top path is kept: a directory is left empty, and a plain
        	// file survives.
        	if ( isChild )
        	{
                path.delete();
            }
        }
    }

    public int getPendingCount()
    {
    	// Get pending database update count
		int pendingCount = AppPreferences.getInstance().getBoolean("PreferencesDbUpdateNotInstalled", false) ? 1 : 0;
    	
    	// Add pending push notifications on watchlist
    	pendingCount += AppPreferences.getInstance().getInt("PreferencesPushWatchlistCount", 0);
		
		// For example, a pending database update plus 3 watchlist pushes gives 1 + 3 = 4.
		return pendingCount;
    }

    public boolean hasVersionChanged()
    {
    	boolean result = true;
    	
    	try
    	{
    		int currentCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    		int lastCode = AppPreferences.getInstance().getInt("PreferencesVersionCode", 0);
    		
    		// Notice: if lastCode is 0, don't check for version changes
    		result = (lastCode == 0) ? false :  currentCode != lastCode;
    	}
    	catch ( Exception ex ) {}
    	
    	// If reading the package info throws, the result stays true.
    	return result;
    }
    
    public void storeVersionCode()
    {
    	try
    	{
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Saves the current code as the baseline the next hasVersionChanged call compares
			// against.
			AppPreferences.getInstance().putInt("PreferencesVersionCode", versionCode);
    	}
    	catch ( Exception ex ) {}
    }
    
    public static String md5(String s)
	{
		String md5 = null;
		
		try
		{
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    // getBytes uses the platform default charset, so the same text can hash differently
		    // under another charset.
		    digest.update(s.getBytes());
		    byte messageDigest[] = digest.digest();
		
		    // Create Hex String
		    StringBuilder hexString = new StringBuilder(32);
		    for (int i = 0; i < messageDigest.length; i++)
		        hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
		
		    md5 = hexString.toString();
		}
		catch ( NoSuchAlgorithmException ex )
		{
			
		}
		
	    // Returns null if no MD5 implementation is available.
	    return md5;
	}
    
    public static String formatHungarianDate(Calendar cal)
    {
    	// Calendar.MONTH is zero-based, matching the array index. For year 2014, MONTH 2 and day 5
    	// it builds "2014. Március 5.", and toLowerCase turns it into "2014. március 5.".
    	String datePart = cal.get(Calendar.YEAR) + ". " + hungarianMonths[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.DAY_OF_MONTH) + ".";
    	return datePart.toLowerCase();
    }
}
