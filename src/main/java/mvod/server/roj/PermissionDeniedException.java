package mvod.server.roj;

/**
 * An action on a session that is not allowed.
 */
public class PermissionDeniedException extends Exception
{
	public PermissionDeniedException(String message)
	{
		super(message);
	}
}
