/*
 * Implements the FileAccess operations on Android using java.io.File, with one shared instance set
 * through initialize. Failures in copying, writing and reading are shown through the MainKernel
 * given at startup and turned into a false or null result. Most other operations return what File
 * itself returns.
 */
package com.pelrizo.more.util.android;

import android.os.Environment;

import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidFileSystem extends FileAccess {
    private final static Logger log = new Logger();

    MainKernel errorReporter;

    private AndroidFileSystem(MainKernel errorReporter) {
        this.errorReporter = errorReporter;
    }

    /**
     * Sets the inherited impl only once, so later calls keep the first instance and its error
     * reporter.
     */
    public static void initialize(MainKernel errorReporter) {
        if(impl == null)
            impl = new AndroidFileSystem(errorReporter);
    }

    @Override
	protected boolean moveFileImpl(String path1, String path2) {
        File a = new File(path1);
        File b = new File(path2);
        // The parent folders of the target are created first so that renameTo can place the file
        // in a new directory. The method returns the result of renameTo.
        ensureParentDirectory(b);
        return a.renameTo(b);
    }

    @Override
	protected char separatorCharImpl() {
        return File.separatorChar;
    }

    @Override
	protected String getName(String path) {
        File f = new File(path);
        return f.getName();
    }
    
    @Override
	protected boolean copyFileImpl(String filesrc, String filedest, boolean overwrite) {
		FileInputStream finput = null;
		FileOutputStream foutput = null;

		try {
			finput = new FileInputStream(filesrc);
			File ffoutput = new File(filedest);
			// An existing destination is deleted before it is recreated, so the copy replaces it.
			// Otherwise its missing parent folders are created.
			if (ffoutput.exists())
				ffoutput.delete();
			else
			    ensureParentDirectory(ffoutput);
			
			ffoutput.createNewFile();
			foutput = new FileOutputStream(ffoutput);

			// The whole source is read into one buffer sized by available() and written out in a
			// single call.
			byte[] bvalue = new byte[finput.available()];
			finput.read(bvalue);
			foutput.write(bvalue);

			return true;
		} catch (Exception e) {
			errorReporter.showErrorKey("Unable to copy file from "+filesrc+" to "+filedest);
			return false;
		} finally {
			if (finput != null)
			{
				try
				{
					finput.close();
				} 
		        catch (Exception e)
		        {
		        }
			}
			if (foutput != null)
			{
				try
				{
					foutput.close();
				} 
		        catch (Exception e)
		        {
		        }
			}
		}
	}



    @Override
	protected boolean isFileImpl(String path) {
        File f = new File(path);
        return f.exists();
    }

    @Override
	protected boolean writeBytesImpl(String path, byte[] data) {
    	FileOutputStream foutput = null;
    	try {
    		File ffoutput = new File(path);
    		if (ffoutput.exists())
    			ffoutput.delete();
    		else
    			ensureParentDirectory(ffoutput);
    		
    		ffoutput.createNewFile();
    		foutput = new FileOutputStream(ffoutput);
    		foutput.write(data);
    		
    		return true;
    	} catch (Exception e) {
    		errorReporter.showErrorKey("Unable to create file "+path);
    		return false;
    	} finally {
    		if (foutput != null)
				try {
					foutput.close();
				} catch (Exception e) {					
				}
    	}
	}
    
    /**
     * Does nothing for a path with no parent, such as a bare file name. The result of mkdirs is
     * ignored.
     */
    protected void ensureParentDirectory(File file)
    {
        File dir = file.getParentFile();
        if(dir != null)
            dir.mkdirs();
    	
    }

    @Override
	protected boolean canReadImpl(String path) { 
    	// Readability is judged only by whether the file exists.
    	return isFileImpl(path);
}
    
    @Override
	protected boolean makeDirectoriesImpl(String path) {
        File f = new File(path);
        return f.mkdirs();
    }

    @Override
	protected byte[] readBytesImpl(String path) {		
    	
		// Returns null whenever external storage is not mounted, whatever the path.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			FileInputStream finput = null;
			
			byte[] bvalue = null;
			
			try {
				finput = new FileInputStream(path);
				bvalue = new byte[finput.available()];
				finput.read(bvalue);
			} catch (Exception e) {
				errorReporter.showErrorKey("Unable to read file: "+path);
				return null;
			}
			finally
			{
				if (finput != null) 
					try { finput.close(); } catch (Exception e) { }
			}
			return bvalue;
		}
		return null;
	}

    @Override
	protected boolean deleteImpl(String fileName) {

        File f = new File(fileName);
        return f.delete();
    }

    @Override
    protected long lastModifiedImpl(String path) {
        File f = new File(path);
        return f.lastModified();
    }

    @Override 
    protected String[] listFilesImpl(String path) {
        File f = new File(path);
        return f.list();
    }

	@Override
	protected String createTempFileImpl(String prefix, String suffix, String directory) {
		try
		{
			// The directory is created first because File.createTempFile fails when the directory
			// does not exist. Any IOException is logged and yields null.
			makeDirectoriesImpl(directory);
			File file = File.createTempFile(prefix, suffix, new File(directory));
			return file.getAbsolutePath();
		}
		catch (IOException e)
		{
			Logger.error(log, "error creating file", e); 
		}
		return null;
	}
}
