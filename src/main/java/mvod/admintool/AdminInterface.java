/*
 * Declares the remote calls an admin tool makes over RMI: a login check, logout, and edits of
 * users, groups and the three server configuration objects, each edit able to fail with
 * FileAccessException.
 */
package mvod.admintool;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The RMI MVoD Admin Interface: the calls an admin tool makes.
 */
public interface AdminInterface extends Remote
{
	/**
	 * Answers a mismatched id or password with false rather than an exception.
	 */
	public boolean login(String id, String password) throws RemoteException;
	public void logout() throws RemoteException;
	public void createUser(PasswdUser user) throws RemoteException, FileAccessException;
	public void modifyUser(PasswdUser user) throws RemoteException, FileAccessException;
	public void deleteUser(String id) throws RemoteException, FileAccessException;
	public void createGroup(String group, String name) throws RemoteException, FileAccessException;
	public void modifyGroup(String group, String name) throws RemoteException, FileAccessException;
	public void deleteGroup(String group) throws RemoteException, FileAccessException;
	public void setMVOD(Mvod d) throws RemoteException, FileAccessException;
	public void setSAP(Sap d) throws RemoteException, FileAccessException;
	public void setMVODAP(Mvodap d) throws RemoteException, FileAccessException;
}
