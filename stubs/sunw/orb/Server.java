/*
 * Stand-in for the ORB's object server: exports objects with Java RMI on the ORB port.
 */
package sunw.orb;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

import sunw.door.Orb;

public class Server
{
	/**export: exports impl on the ORB port unless it is exported already.
	 */
	public Remote export(Remote impl)
	{
		try
		{
			RemoteObject.toStub(impl);
		}
		catch(NoSuchObjectException e)
		{
			try
			{
				UnicastRemoteObject.exportObject(impl, Orb.getPort());
			}
			catch(RemoteException ex)
			{
				throw new RuntimeException(ex);
			}
		}
		return impl;
	}
}
