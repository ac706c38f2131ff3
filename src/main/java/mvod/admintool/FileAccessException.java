package mvod.admintool;

/**
 * A configuration file can't be read or written.
 */
public class FileAccessException extends Exception
{
	public FileAccessException(String message)
	{
		super(message);
	}
}
