package mvod.admintool;

/**
 * SAP/SDP receiver configuration (.sap).
 */
public class Sap extends ConfigFile
{
	public Sap()
	{
		super(new String[] {"sap_address","sap_port","filter","timeout"});
	}

	public String getSapAddress()
	{
		return getProperty("sap_address");
	}

	public int getSapPort()
	{
		return getInt("sap_port");
	}

	public boolean getFilter()
	{
		return Boolean.parseBoolean(getProperty("filter").trim());
	}

	/**getTimeout
	 *
	 * @return seconds after which an announcement not heard is dropped
	 */
	public int getTimeout()
	{
		return getInt("timeout");
	}
}
