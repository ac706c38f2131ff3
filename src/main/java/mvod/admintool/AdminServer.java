/*
 * Serves the admin tool's RMI calls against in-memory copies of the five configuration files,
 * which the constructor loads from the root directory before binding itself in the registry. Every
 * edit keeps one order: change the in-memory copy, write the whole file back, then notify the
 * MvodAdminInterface callback, so a failed write throws before the server hears of the change. The
 * edit methods are synchronized so concurrent admin calls don't interleave their changes and
 * writes; login and logout are not.
 */
package mvod.admintool;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * The RMI MVoD Admin Interface. Each call changes its copy of a configuration file, writes
 * it back under the root directory and notifies the MVoD server.
 */
public class AdminServer extends UnicastRemoteObject implements AdminInterface
{
	private MvodAdminInterface server;
	private String root_directory;
	private Mvod mvod=new Mvod();
	private Sap sap=new Sap();
	private Mvodap mvodap=new Mvodap();
	private Passwd passwd=new Passwd();
	private Groups groups=new Groups();

	/**Konstruktor von <code>AdminServer</code>: reads the configuration files under
	 * root_directory and binds itself as "AdminInterface" in the RMI registry on rmi_port.
	 */
	public AdminServer(MvodAdminInterface server, String root_directory, String rmi_port)
		throws RemoteException, FileAccessException, FileCorruptException
	{
		this.server=server;
		this.root_directory=root_directory;
		mvod.read(root_directory+"/.mvod");
		sap.read(root_directory+"/.sap");
		mvodap.read(root_directory+"/.mvodap");
		passwd.read(root_directory+"/.mvod_passwd");
		groups.read(root_directory+"/.mvod_groups");
		// Binding comes last, so the registry offers this object only after all five files were
		// read; a non-numeric rmi_port throws NumberFormatException here.
		LocateRegistry.getRegistry("localhost",Integer.parseInt(rmi_port)).rebind("AdminInterface",this);
	}

	public boolean login(String id, String password)
	{
		PasswdUser user=passwd.getUser(id);
		// An unknown id and a wrong password both give false without telling which; only a match
		// notifies the server.
		if(user==null || !user.password.equals(password)) return false;
		server.login_event(id);
		return true;
	}

	public void logout()
	{
		server.logout_event();
	}

	public synchronized void createUser(PasswdUser user) throws FileAccessException
	{
		passwd.getUsers().addElement(user);
		passwd.write(root_directory+"/.mvod_passwd");
		server.create_user_event(user);
	}

	public synchronized void modifyUser(PasswdUser user) throws FileAccessException
	{
		Vector<PasswdUser> users=passwd.getUsers();
		// Replaces the entry with the same id in place, keeping its position in the file; an
		// unknown id returns with no write and no event.
		int ind=users.indexOf(passwd.getUser(user.id));
		if(ind==-1) return;
		users.setElementAt(user,ind);
		passwd.write(root_directory+"/.mvod_passwd");
		server.modify_user_event(user);
	}

	public synchronized void deleteUser(String id) throws FileAccessException
	{
		PasswdUser user=passwd.getUser(id);
		if(user==null) return;
		passwd.getUsers().removeElement(user);
		passwd.write(root_directory+"/.mvod_passwd");
		server.delete_user_event(user);
	}

	public synchronized void createGroup(String group, String name) throws FileAccessException
	{
		// Properties.setProperty adds or replaces, so createGroup and modifyGroup differ only in
		// the event they send.
		groups.setProperty(group,name);
		groups.write(root_directory+"/.mvod_groups");
		server.create_group_event(group,name);
	}

	public synchronized void modifyGroup(String group, String name) throws FileAccessException
	{
		groups.setProperty(group,name);
		groups.write(root_directory+"/.mvod_groups");
		server.modify_group_event(group,name);
	}

	public synchronized void deleteGroup(String group) throws FileAccessException
	{
		// remove returns the old name, which the event carries; for an unknown group it is null,
		// yet the file is still rewritten and the event still sent.
		String name=(String)groups.remove(group);
		groups.write(root_directory+"/.mvod_groups");
		server.delete_group_event(group,name);
	}

	public synchronized void setMVOD(Mvod d) throws FileAccessException
	{
		// The passed object replaces the held copy outright; that same object is written and
		// handed to the server.
		mvod=d;
		d.write(root_directory+"/.mvod");
		server.setMVOD(d);
	}

	public synchronized void setSAP(Sap d) throws FileAccessException
	{
		sap=d;
		d.write(root_directory+"/.sap");
		server.setSAP(d);
	}

	public synchronized void setMVODAP(Mvodap d) throws FileAccessException
	{
		mvodap=d;
		d.write(root_directory+"/.mvodap");
		server.setMVODAP(d);
	}
}
