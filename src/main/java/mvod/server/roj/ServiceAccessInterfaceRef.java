package mvod.server.roj;

import java.rmi.Remote;

/**
 * Remote reference to the ServiceAccessInterface, as clients find it in the ORB's naming context.
 */
public interface ServiceAccessInterfaceRef extends Remote
{
}
