/*
 * Stand-in for the ORB's naming context reference: holds the RMI registry of sunw.door.Orb.
 */
package sunw.door.naming;

import java.rmi.registry.Registry;

public class ContextRef
{
	private Registry registry;

	public ContextRef(Registry registry)
	{
		this.registry=registry;
	}

	public Registry getRegistry()
	{
		return registry;
	}
}
