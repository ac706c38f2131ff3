/*
 * Keeps the server's in-memory list of logged-in users and talks to their clients. The list is a
 * Vector whose own lock guards lookups, additions and removals. Calls to a client are made through
 * helper objects (ClientChecker, ClientNotifier, ClientRemover) that the caller waits on for up to
 * 20 seconds before reading their call state. A client whose failure count from getCheck exceeds 5
 * is removed along with its sessions in si_list. readUser builds a User from the password file,
 * reading its keyed fields in a fixed order.
 */
package mvod.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import mvod.client.roj.ClientEventInterfaceRef;
import mvod.descr.Session;
import mvod.descr.User;
import mvod.descr.UserRef;
import mvod.descr.UserSkeleton;
import mvod.rdcp.RdcpEvent;
import mvod.rdcp.RdcpStreamCtrlCmd;
import mvod.server.roj.PermissionDeniedException;
import mvod.server.roj.SessionInterface;
import mvod.tools.ParserInputStream;

/**
 * ClientManager 
 */
public class ClientManager
	implements MvodInfo, MvodConfigFiles 
{
	private final static int RDCP_DEBUG=0;

	/**
	 * User objects of the logged-in clients, matched by getId; every lookup, add and remove locks
	 * this Vector itself.
	 */
	Vector users;
	/**
	 * Static, so every new ClientManager overwrites the path that readUser uses for all instances.
	 */
	static String passwdFile="";

	/**Konstruktor von <code>ClientManager</code>.
	 *
	 */
	public ClientManager()
	{
		users=new Vector();
		passwdFile=passwd_file.getFileName();
  }

	/**getNbOfUsers
	 *
	 */
	public int getNbOfUsers()
	{
		synchronized(users) 
		{
			return users.size();
		}
	}

	/**getUsers
	 *
	 */
	public UserRef[] getUsers()
	{
		synchronized (users)
		{
			// The array is sized and filled under the same lock, so the size cannot change between
			// the two steps.
			UserRef[] ua=new UserRef[users.size()];
			for(int i=0;i<users.size();i++) 
			{
				ua[i]=UserSkeleton.createRef((User)users.elementAt(i));
			}
			return ua;
		}
	}

	/**addClient
	 *
	 * @param user
	 */
	public synchronized void addClient(User user) 
	{
		// A null user is ignored; there is no duplicate check, so a user whose id is already
		// listed is added a second time.
		if(user!=null) 
		{
			synchronized (users)
			{
				users.addElement(user);
			}
		}
	}


	/**checkClient
	 *
	 * @param user synchronized in object "users" 
	 * what if more than >1 CC thread tries to enter???????
	 */
	public synchronized void checkClient(User user) 
	{
		boolean found=false;
		if(user!=null) 
		{
			synchronized (users)
			{
				for(int i=0;i<users.size();i++)
				{
					// compareTo()==0 means the ids are exactly equal strings.
					if(((User)users.elementAt(i)).getId().compareTo(user.getId())==0)
					{
						found=true;
						break;
					}
				}
				if(found==false) 
				{
					// The check count is reset before re-adding so that the returning client
					// starts again from zero failures.
					user.resetCheck();
					users.addElement(user);
					mvod_file.log(1,"CLIENT "+user.getId()+" WAS REMOVED "+
								 "BUT SEEMS TO BE STILL ALIVE, ADDED IT AGAIN.");
				}
			}
		}
	}

	/**removeClient
	 *
	 * @param id
	 */
	public synchronized void removeClient(String id) 
	{
		// All sessions in si_list whose user id matches are ended first; a
		// PermissionDeniedException from one session is ignored so the remaining sessions are
		// still visited.
		Enumeration e=si_list.keys();
		while(e.hasMoreElements())
		{
			SessionInterface si=(SessionInterface)si_list.get(e.nextElement());
			try
			{
				if(si.getUserId().equals(id)) si.exit();
			}
			catch(PermissionDeniedException ex)
			{
			}
		}

		synchronized (users)
		{
			for(int i=0;i<users.size();i++) 
			{
				if(((User)users.elementAt(i)).getId().compareTo(id)==0) 
				{
					users.removeElementAt(i);
					mvod_file.log(1,"REMOVED CLIENT "+id);
					// Only the first entry with this id is removed.
					break;
				}
			}
		}
	}

	/**checkClients
	 *
	 */
	public void checkClients() 
	{
		int tries;
		String userid;
		User user;
		ClientEventInterfaceRef ref;
		// The list is walked without holding its lock, and removeClient can shorten it during the
		// walk; the index of a client removed here is checked again for the client that moved
		// up, and an index that falls past the end is caught below and skipped.
		for(int i=0;i<users.size();i++)
		{
			try 
			{
				user=(User)users.elementAt(i);
				userid=user.getId();
				ref=user.getEvtIf();
				ClientChecker cc=new ClientChecker(ref);
				try
				{
					// Waits at most 20 seconds; the call state is read even if the checker has not
					// finished by then.
					cc.join(20000);
				}
				catch(InterruptedException e)
				{
					// An interrupt ends the whole pass, so the remaining users go unchecked this
					// time.
					return;
				}
				tries=user.getCheck();
				// State 1 counts as a reply and resets the count, states 0 and 2 count as
				// failures, and any other state leaves the user as it is.
				switch(cc.getCallState()) 
				{
					case 0:
						mvod_file.log(1,"MAY HAVE LOST CONNECTION TO "+
								"CLIENT "+userid+" (tried "+tries+" times already)");
						// For example, with tries at 6 the client is removed, and i-- makes the
						// loop look again at this index, which now holds the next user.
						if(tries>5) 
						{
							removeClient(userid);
							i--;
						}
						break;
					case 1:
						// Recovery is logged only if more than one failure had been counted.
						if(tries>1) 
						{
							mvod_file.log(1,"CLIENT "+userid+" RECOVERED after "+
										 tries+" times.");
						}
						user.resetCheck();
						break;
					case 2:
						mvod_file.log(1,"MAY HAVE LOST CONNECTION TO "+
								"CLIENT "+userid+" (tried "+tries+" times already)");
						if(tries>5) 
						{
							removeClient(userid);
							i--;
						}
						break;
				} // switch
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
			}
		} // for
	}

	/**forceLogout
	 *
	 */
	public void forceLogout(String id) 
	{
		String userid;
		User user;
		ClientEventInterfaceRef ref;
		// Finds the first user with the given id, asks its client to log out, and then removes it.
		for(int i=0;i<users.size();i++)
		{
			user=(User)users.elementAt(i);
			userid=user.getId();
			ref=user.getEvtIf();
			if(userid.compareTo(id)==0) 
			{
				ClientRemover cr=new ClientRemover(ref);
				try
				{
					cr.join(20000);
				}
				catch(InterruptedException e)
				{
					return;
				}
				user.getCheck();
				switch(cr.getCallState()) 
				{
					case 0:
						mvod_file.log(1,"LOST CONNECTION TO CLIENT "+id);
						break;
					case 3:
						mvod_file.log(1,"LOST CONNECTION TO CLIENT "+id);
						break;
				}
				// The user is removed whatever state the remover ended in.
				removeClient(id);
				break;
			}
		}
	}

	/**sendEvent
	 *
	 * @param evt
	 */
	public void sendEvent(RdcpEvent evt) 
	{
		for(int i=0;i<users.size();i++)
		{
			// saveNotify returns true only after it has removed the user, so i-- re-examines the
			// index the next user moved into.
			if(saveNotify(i,evt,"")) i--;
		}
	}

	/**sendEvent
	 *
	 * @param evt
	 * @param se
	 */
	public void sendEvent(RdcpEvent evt,Session se,boolean check_active) 
	{
		User user;
		String id;

		for(int i=0;i<users.size();i++)
		{
			user=(User)users.elementAt(i);
			id=user.getId();
			// Only users with the "r" right on the session get the event; check_active chooses
			// between active participants and any participants.
			if(se.checkRights(user,"r"))
			{
				if(check_active)
				{
					if(se.checkActiveParticipant(id) && saveNotify(i,evt,"")) i--;
				}
				else
				{
					if(se.checkParticipant(id) && saveNotify(i,evt,"")) i--;
				}
			}
		}
	}

	/**sendCmd
	 *
	 * @param c
	 * @param se
	 */
	public void sendCmd(RdcpStreamCtrlCmd c,Session se) 
	{
		String id;

		for(int i=0;i<users.size();i++)
		{
			id=((User)users.elementAt(i)).getId();
			if(se.checkActiveParticipant(id))
			{
				// The session id is handed on with the command; events pass an empty string
				// instead.
				if(saveNotify(i,c,se.getId())) i--;
			}
		}
	}

	/**saveNotify
	 *
	 * @param i Index in <code>users</code> (User)
	 * @param obj Event or command
	 * @param id Session id (not necessary if sending event).
	 * @return true if the user was removed from <code>users</code>
	 */
	private boolean saveNotify(int i,Object obj,String id)
	{
		ClientNotifier cn=null;
		User user=null;
		String userid="";
		try 
		{
			ClientEventInterfaceRef ref;
			user=(User)users.elementAt(i);
			userid=user.getId();
			ref=user.getEvtIf();
			cn=new ClientNotifier(ref,obj,id);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// The list may have shrunk since the caller's size check; an index past the end is
			// treated as "not removed".
			return false;
		}
		try
		{
			cn.join(20000);
		}
		catch(InterruptedException e)
		{
			return false;
		}
		int tries=user.getCheck();
		// Unlike checkClients, state 2 counts as success here, while states 0 and 3 count as
		// failures.
		switch(cn.getCallState()) 
		{
			case 0:
				mvod_file.log(1,"MAY HAVE LOST CONNECTION "+
						"TO CLIENT "+userid+" (tried "+tries+" times already)");
				if(tries>5) 
				{
					removeClient(userid);
					// true tells the caller to step its index back by one.
					return true;
				}
				break;
			case 3:
				mvod_file.log(1,"MAY HAVE LOST CONNECTION "+
						"TO CLIENT "+userid+" (tried "+tries+" times already)");
				if(tries>5) 
				{
					removeClient(userid);
					return true;
				}
				break;
			case 2:
				if(tries>1) 
				{
					mvod_file.log(1,"CLIENT "+userid+" RECOVERED after "+
								 tries+" times.");
				}
				user.resetCheck();
				break;
		}
		return false;
	}

	/**getUser
	 *
	 * @param id
	 */
	public User getUser(String id) 
	{
		// Returns the first user with this id, or null if none matches.
		synchronized (users)
		{
			for(int i=0;i<users.size();i++) 
			{
				if(((User)users.elementAt(i)).getId().compareTo(id)==0) 
				{
					return (User)users.elementAt(i);
				}
			}
			return null;
		}
	}

	/**readUser
	 *
	 * @param id
	 */
	public User readUser(String id) 
	{
		ParserInputStream pis=null;
		User user=null;
		String userid;
		String password;
		String name;
		String email;
		String phone;
		String groups;
		String rights; 
		String ttl; 
		// Holds the key being read, so the error message at the end can name the field that
		// failed.
		String current_token="unknown";

		try 
		{
			pis=new ParserInputStream(new FileInputStream(passwdFile));			
			userid="";
			password="";
			name="";
			email="";
			phone="";
			groups="";
			rights="";
			ttl="";
			current_token="u";
		}
		catch(Exception e) 
		{
			System.out.println(passwdFile+" not found. ClientManager: Can't read clients.");
			return null;
		}

		try
		{
			// Reads the value of each u= key in turn until it equals id or the stream reports no
			// more bytes.
			while(pis.available()>0 && !userid.equals(id)) 
			{
				userid=pis.get(current_token+"=");
			}
		}
		catch(Exception e) 
		{
			try { pis.close(); } catch(IOException e2) {}
			return null;
		}

		try
		{
			// The remaining fields follow the user's u= entry in this fixed order: l, n, e, p, g,
			// r, t.
			current_token="l";
			password=pis.get(current_token+"=");
			current_token="n";
			name=pis.get(current_token+"=");
			current_token="e";
			email=pis.get(current_token+"=");
			current_token="p";
			phone=pis.get(current_token+"=");
			current_token="g";
			groups=pis.get(current_token+"=");
			current_token="r";
			rights=pis.get(current_token+"=");
			current_token="t";
			ttl=pis.get(current_token+"=");
			pis.close();

			user=new User();
			user.setId(userid);
			user.setPassword(password);
			user.setName(name);
			user.setEmail(email);
			user.setPhone(phone);
			user.setGroup(groups);
			user.setRights(rights);
			user.setTtl(ttl);

			return user;
		}
		catch(Exception ex)
		{
			// An exception without a message is reported as a missing key.
			if(ex.getMessage()==null) 
			{
				System.out.println("token "+"\""+current_token+"\" expected but not not found.");
			}
			else
			{
				System.out.println("error parsing token "+"\""+current_token+"\": "+ex.getMessage());
			}
			try { pis.close(); } catch(IOException e2) {}
			return null;
		}
	}
}
