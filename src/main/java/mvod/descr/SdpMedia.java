package mvod.descr;

import java.io.Serializable;

/**
 * One media of a session description, with its connection ("c=" line).
 */
public class SdpMedia implements Serializable
{
	String connection_network_type="";
	String connection_address_type="";
	String connection_address="";
	String connection_ttl="";

	/**setConnection
	 *
	 * @param c the fields of "c=IN IP4 224.2.1.1/127"
	 */
	void setConnection(String[] c)
	{
		String[] address=c[2].split("/");
		connection_network_type=c[0];
		connection_address_type=c[1];
		connection_address=address[0];
		connection_ttl=address.length>1 ? address[1] : "";
	}

	public String getConnectionNetworkType()
	{
		return connection_network_type;
	}

	public String getConnectionAddressType()
	{
		return connection_address_type;
	}

	public String getConnectionConnectionAddress()
	{
		return connection_address;
	}

	public String getConnectionTtl()
	{
		return connection_ttl;
	}
}
