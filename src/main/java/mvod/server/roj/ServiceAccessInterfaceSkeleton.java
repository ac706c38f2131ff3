package mvod.server.roj;

/**
 * Makes the ServiceAccessInterface a remote object.
 */
public class ServiceAccessInterfaceSkeleton
{
	public static ServiceAccessInterfaceRef createRef(sunw.orb.Server server, ServiceAccessInterface impl)
	{
		return (ServiceAccessInterfaceRef)server.export(impl);
	}
}
