/*
 * Stand-in for the object request broker the server was written for, which can't be had.
 * It works on Java RMI: the naming context is an RMI registry on the ORB port.
 */
package sunw.door;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteServer;

import sunw.door.naming.ContextRef;

public class Orb
{
	private static Registry registry;
	private static int port;

	/**initialize: creates the naming context on port and keeps the port for exports.
	 */
	public static void initialize(int port)
	{
		Orb.port=port;
		try
		{
			registry=LocateRegistry.createRegistry(port);
		}
		catch(RemoteException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static int getPort()
	{
		return port;
	}

	public static void logConnections(boolean log)
	{
		RemoteServer.setLog(log ? System.out : null);
	}

	public static void enableRecycling(boolean enable)
	{
		// RMI reuses its connections by itself; there is nothing to switch.
	}

	public static ContextRef getOurContext()
	{
		return new ContextRef(registry);
	}
}
