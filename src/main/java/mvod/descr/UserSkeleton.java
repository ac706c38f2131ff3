package mvod.descr;

/**
 * Makes a User a remote object.
 */
public class UserSkeleton
{
	public static UserRef createRef(User user)
	{
		return (UserRef)new sunw.orb.Server().export(user);
	}
}
