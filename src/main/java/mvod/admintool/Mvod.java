package mvod.admintool;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * MVoD Server configuration (.mvod).
 */
public class Mvod extends ConfigFile
{
	public Mvod()
	{
		super(new String[] {"root_directory","cache_directory","session_directory",
			"datapump_host","log_file","log_level"});
	}

	public String getRootDirectory()
	{
		return getProperty("root_directory");
	}

	public String getCacheDirectory()
	{
		return getProperty("cache_directory");
	}

	public String getSessionDirectory()
	{
		return getProperty("session_directory");
	}

	public String getDataPumpHost()
	{
		return getProperty("datapump_host");
	}

	/**log: appends the text to the log file when level is at most log_level.
	 *
	 * @param level
	 * @param text
	 */
	public synchronized void log(int level, String text)
	{
		if(level>getInt("log_level")) return;
		try(FileWriter out=new FileWriter(getProperty("log_file"),true))
		{
			out.write(new Date()+" "+text+"\n");
		}
		catch(IOException e)
		{
			System.out.println("MVoD Server: can't write log: "+e.getMessage());
		}
	}
}
