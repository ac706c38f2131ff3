package mvod.server;

import mvod.client.roj.ClientEventInterfaceRef;
import mvod.rdcp.RdcpEvent;
import mvod.rdcp.RdcpStreamCtrlCmd;

/**
 * Sends an event or command to one client. State: 0 no answer yet, 1 nothing to send,
 * 2 delivered, 3 failed.
 */
public class ClientNotifier extends Thread
{
	private ClientEventInterfaceRef ref;
	private Object obj;
	private String session_id;
	private volatile int state=0;

	public ClientNotifier(ClientEventInterfaceRef ref, Object obj, String session_id)
	{
		this.ref=ref;
		this.obj=obj;
		this.session_id=session_id;
		start();
	}

	public void run()
	{
		try
		{
			if(obj instanceof RdcpEvent) ref.event((RdcpEvent)obj);
			else if(obj instanceof RdcpStreamCtrlCmd) ref.command((RdcpStreamCtrlCmd)obj,session_id);
			else
			{
				state=1;
				return;
			}
			state=2;
		}
		catch(Exception e)
		{
			state=3;
		}
	}

	public int getCallState()
	{
		return state;
	}
}
