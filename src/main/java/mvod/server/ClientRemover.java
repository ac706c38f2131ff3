package mvod.server;

import mvod.client.roj.ClientEventInterfaceRef;

/**
 * Tells one client to log out. State: 0 no answer yet, 2 done, 3 failed.
 */
public class ClientRemover extends Thread
{
	private ClientEventInterfaceRef ref;
	private volatile int state=0;

	public ClientRemover(ClientEventInterfaceRef ref)
	{
		this.ref=ref;
		start();
	}

	public void run()
	{
		try
		{
			ref.logout();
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
