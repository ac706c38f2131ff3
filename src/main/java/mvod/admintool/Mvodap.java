/*
 * Holds the announcement protocol settings, read with all seven keys required, and parses the four
 * numeric entries as integers on each call.
 */
package mvod.admintool;

/**
 * MVoD Announcement Protocol configuration (.mvodap).
 */
public class Mvodap extends ConfigFile
{
	public Mvodap()
	{
		super(new String[] {"name","orb_port","orb_object_name","address","port","ttl","interval"});
	}

	public String getName()
	{
		return getProperty("name");
	}

	public int getOrbPort()
	{
		// Parsed anew on each call, so a bad value surfaces here rather than at read.
		return getInt("orb_port");
	}

	public String getOrbObjectName()
	{
		return getProperty("orb_object_name");
	}

	public String getAddress()
	{
		return getProperty("address");
	}

	public int getPort()
	{
		return getInt("port");
	}

	public int getTtl()
	{
		return getInt("ttl");
	}

	/**getInterval
	 *
	 * @return seconds between two announcements
	 */
	public int getInterval()
	{
		return getInt("interval");
	}
}
