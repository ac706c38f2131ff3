package mvod.admintool;

/**
 * A configuration file lacks a required entry.
 */
public class FileCorruptException extends Exception
{
	public FileCorruptException(String message)
	{
		super(message);
	}
}
