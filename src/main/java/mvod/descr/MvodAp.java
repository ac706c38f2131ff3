package mvod.descr;

import java.io.Serializable;

/**
 * MVoD Announcement Protocol message: where clients find the server.
 */
public class MvodAp implements Serializable
{
	private String name;
	private String host;
	private int orb_port;
	private String orb_object_name;
	private long server_sending;

	public MvodAp(String name, String host, int orb_port, String orb_object_name, long server_sending)
	{
		this.name=name;
		this.host=host;
		this.orb_port=orb_port;
		this.orb_object_name=orb_object_name;
		this.server_sending=server_sending;
	}

	public long getServerSending()
	{
		return server_sending;
	}

	/**toString
	 *
	 * @return the line the MVoD AP sender sends
	 */
	public String toString()
	{
		return name+" "+host+" "+orb_port+" "+orb_object_name+" "+server_sending;
	}
}
