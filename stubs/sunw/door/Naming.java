/*
 * Stand-in for the ORB's naming service: binds into the RMI registry of a ContextRef.
 */
package sunw.door;

import java.rmi.Remote;
import java.rmi.RemoteException;

import sunw.door.naming.ContextRef;

public class Naming
{
	public static void rebind(ContextRef context, String name, Object ref) throws RemoteException
	{
		context.getRegistry().rebind(name, (Remote)ref);
	}
}
