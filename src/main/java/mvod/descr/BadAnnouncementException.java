package mvod.descr;

/**
 * An announcement that is not a readable session description.
 */
public class BadAnnouncementException extends Exception
{
	public BadAnnouncementException(String message)
	{
		super(message);
	}
}
