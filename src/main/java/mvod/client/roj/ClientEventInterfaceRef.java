/*
 * Declares the remote calls the server makes back into a client: a liveness check, event delivery,
 * a stream command tagged with its session id, and a forced logout.
 */
package mvod.client.roj;

import java.rmi.Remote;
import java.rmi.RemoteException;

import mvod.rdcp.RdcpEvent;
import mvod.rdcp.RdcpStreamCtrlCmd;

/**
 * The callback a client hands in to the server.
 */
public interface ClientEventInterfaceRef extends Remote
{
	public void check() throws RemoteException;
	public void event(RdcpEvent evt) throws RemoteException;
	public void command(RdcpStreamCtrlCmd cmd, String session_id) throws RemoteException;
	public void logout() throws RemoteException;
}
