/*
 * Implements the client callback by appending one text per call to calls, such as "event <id>" or
 * "command <cmd> <session>", so tests can compare the exact sequence; with fail set every call
 * throws RemoteException instead.
 */
package mvod.server;

import java.rmi.RemoteException;
import java.util.Vector;

import mvod.client.roj.ClientEventInterfaceRef;
import mvod.rdcp.RdcpEvent;
import mvod.rdcp.RdcpStreamCtrlCmd;

/**
 * A client's callback that records the calls it gets, or fails them.
 */
public class TestClient implements ClientEventInterfaceRef
{
	public Vector<String> calls=new Vector<String>();
	public boolean fail=false;

	private void call(String s) throws RemoteException
	{
		// Throwing before recording keeps failed calls out of calls, so a counts only answered
		// checks.
		if(fail) throw new RemoteException("client down");
		calls.addElement(s);
	}

	public void check() throws RemoteException
	{
		call("check");
	}

	public void event(RdcpEvent evt) throws RemoteException
	{
		call("event "+evt.getId());
	}

	public void command(RdcpStreamCtrlCmd cmd, String session_id) throws RemoteException
	{
		call("command "+cmd.getCmd()+" "+session_id);
	}

	public void logout() throws RemoteException
	{
		call("logout");
	}
}
