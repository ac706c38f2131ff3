/*
 * Carries a typed event with an id to clients; the private constructor means instances come only
 * from factory methods such as announcementDeleted, which tags an announcement id.
 */
package mvod.rdcp;

import java.io.Serializable;

/**
 * An event the server sends to its clients.
 */
public class RdcpEvent implements Serializable
{
	public static final int ANNOUNCEMENT_DELETED=1;

	private int type;
	private String id;

	private RdcpEvent(int type, String id)
	{
		this.type=type;
		this.id=id;
	}

	public static RdcpEvent announcementDeleted(String id)
	{
		return new RdcpEvent(ANNOUNCEMENT_DELETED,id);
	}

	public int getType()
	{
		return type;
	}

	public String getId()
	{
		return id;
	}
}
