package mvod.rdcp;

import java.io.Serializable;

/**
 * A stream control command the server sends to the active participants of a session.
 */
public class RdcpStreamCtrlCmd implements Serializable
{
	private int cmd;

	public RdcpStreamCtrlCmd(int cmd)
	{
		this.cmd=cmd;
	}

	public int getCmd()
	{
		return cmd;
	}
}
