package mvod.server;

import mvod.client.roj.ClientEventInterfaceRef;

/**
 * Checks one client. State: 0 no answer yet, 1 answered, 2 the call failed.
 */
public class ClientChecker extends Thread
{
	private ClientEventInterfaceRef ref;
	private volatile int state=0;

	public ClientChecker(ClientEventInterfaceRef ref)
	{
		this.ref=ref;
		start();
	}

	public void run()
	{
		try
		{
			ref.check();
			state=1;
		}
		catch(Exception e)
		{
			state=2;
		}
	}

	public int getCallState()
	{
		return state;
	}
}
