package mvod.descr;

import java.rmi.Remote;

/**
 * Remote reference to a User.
 */
public interface UserRef extends Remote
{
}
