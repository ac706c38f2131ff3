/*
 * Loads and stores Java properties files and, on read, insists that each key the subclass names is
 * present; getInt gives subclasses numeric access to entries.
 */
package mvod.admintool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A configuration file of "key=value" lines with the keys it requires.
 */
public class ConfigFile extends Properties
{
	private String[] keys;

	protected ConfigFile(String[] keys)
	{
		this.keys=keys;
	}

	/**read
	 *
	 * @param file
	 */
	public void read(String file) throws FileAccessException, FileCorruptException
	{
		// Cleared first so entries of an earlier read don't survive a reread; a failed read leaves
		// the object empty or partly loaded.
		clear();
		try(FileInputStream in=new FileInputStream(file))
		{
			load(in);
		}
		catch(IOException e)
		{
			throw new FileAccessException("can't read "+file+": "+e.getMessage());
		}
		// Only presence is checked: an empty value passes, so a numeric key can still fail later
		// in getInt.
		for(int i=0;i<keys.length;i++)
		{
			if(getProperty(keys[i])==null)
			{
				throw new FileCorruptException(file+": "+keys[i]+" missing");
			}
		}
	}

	/**write
	 *
	 * @param file
	 */
	public void write(String file) throws FileAccessException
	{
		try(FileOutputStream out=new FileOutputStream(file))
		{
			store(out,null);
		}
		catch(IOException e)
		{
			throw new FileAccessException("can't write "+file+": "+e.getMessage());
		}
	}

	protected int getInt(String key)
	{
		// Throws NumberFormatException for a non-number and NullPointerException for an absent
		// key; trim allows spaces around the digits.
		return Integer.parseInt(getProperty(key).trim());
	}
}
