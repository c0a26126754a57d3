/*
 * Writes timestamped, level-tagged log lines to a file and optionally forwards each message to a
 * wrapped Logger first. The constructor moves any existing file aside under a timestamped name,
 * then opens a fresh one; if that fails the writer stays null and only forwarding happens. Every
 * line is flushed at once, and close shuts both targets.
 */
package proj.debug;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import proj.util.Util;

public class FileLogger implements Logger
{
	private BufferedWriter writer = null;
	private Logger logger = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Used by rename: the twelve-digit stamp goes before the path's last dot, so app.log becomes
	 * app, then the stamp, then .log.
	 */
	private SimpleDateFormat tdf = new SimpleDateFormat("yyMMddHHmmss");
	
	public FileLogger(String path)
	{
		try
		{
		    File f = new File(path);
		    File dir = f.getParentFile();
		    if (dir != null)
		    	dir.mkdirs();
		    if (f.exists())
		    	rename(f);
			if (f.createNewFile())
			{
				FileWriter fw = new FileWriter(f,false);
				writer = new BufferedWriter(fw);
			}
		}
		catch (IOException e)
		{
			Log.w(getCaller(), Util.expandException(e));
		}
	}
	
	// headOfFilename1234567890.tailOfFilename
	boolean rename(File old)
	{
	       String path = old.getAbsolutePath(); // "***.***"
            int index = old.getAbsolutePath().lastIndexOf(".");
            String newPath = path.substring(0, index) + tdf.format(new Date()) + path.substring(index);
	       old.renameTo(new File(newPath));
	       return true;
	}
	
	public FileLogger(Logger log, String path)
	{
		this(path);
		// Assigned after this(path), so a file-open failure still leaves the wrapped logger
		// receiving messages.
		logger = log;
	}

	private String getCaller()
	{
		final StackTraceElement[] steArray = new Throwable().getStackTrace();
		// Frame 0 is getCaller, 1 the logging method, 2 whoever called it, so the tag names the
		// calling class.
		return steArray[2].getClassName();
	}
	
	private String getDatetime()
	{
		return sdf.format(new Date());
	}
	
	@Override
	public void debug(String message)
	{
		if (logger != null)
			logger.debug(message);
		if (writer != null)
		{
			try
			{
				// Line reads [DEBG][yyyy-MM-dd HH:mm:ss]CallerClass:message; flushing each line
				// gets it into the file even if close is never called.
				writer.append("[DEBG][" + getDatetime() + "]" + getCaller() + ":" + message);
				writer.newLine();
				writer.flush();
			}
			catch (IOException e)
			{
				Log.w(getCaller(), Util.expandException(e));
			}
		}
	}
	
	@Override
	public void info(String message)
	{
		if (logger != null)
			logger.info(message);
		if (writer != null)
		{
			try
			{
				writer.append("[INFO][" + getDatetime() + "]" + getCaller() + ":" + message);
				writer.newLine();
				writer.flush();
			}
			catch (IOException e)
			{
				Log.w(getCaller(), Util.expandException(e));
			}
		}
	}
	
	@Override
	public void warn(String message)
	{
		if (logger != null)
			logger.warn(message);
		if (writer != null)
		{
			try
			{
				writer.append("[WARN][" + getDatetime() + "]" + getCaller() + ":" + message);
				writer.newLine();
				writer.flush();
			}
			catch (IOException e)
			{
				Log.w(getCaller(), Util.expandException(e));
			}
		}
	}
	
	@Override
	public void error(String message)
	{
		if (logger != null)
			logger.error(message);
		if (writer != null)
		{
			try
			{
				writer.append("[EROR][" + getDatetime() + "]" + getCaller() + ":" + message);
				writer.newLine();
				writer.flush();
			}
			catch (IOException e)
			{
				Log.w(getCaller(), Util.expandException(e));
			}
		}
	}
	
	@Override
	public void close()
	{
		if (logger != null)
			logger.close();
		if (writer != null)
		{
			try
			{
				writer.flush();
				// writer is not nulled, so later calls hit a closed stream and end in the catch
				// that warns through Log.
				writer.close();
			}
			catch (IOException e) 
			{
				Log.w(getCaller(), Util.expandException(e));
			}
		}
	}
	
}
