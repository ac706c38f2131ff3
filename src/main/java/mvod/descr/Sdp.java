package mvod.descr;

/**
 * A session description (RFC 2327): origin, session name and session connection.
 */
public class Sdp extends SdpMedia
{
	/** username, session id, version, network type, address type, address */
	String[] origin;
	String session_name="";

	public String getOriginUsername()
	{
		return origin[0];
	}

	public String getOriginVersion()
	{
		return origin[2];
	}

	public String getOriginAddress()
	{
		return origin[5];
	}

	public String getSessionName()
	{
		return session_name;
	}

	public void setConnectionNetworkType(String type)
	{
		connection_network_type=type;
	}

	public void setConnectionAddressType(String type)
	{
		connection_address_type=type;
	}

	public void setConnectionConnectionAddress(String address)
	{
		connection_address=address;
	}

	public void setConnectionTtl(String ttl)
	{
		connection_ttl=ttl;
	}
}
