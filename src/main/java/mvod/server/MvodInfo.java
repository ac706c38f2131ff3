package mvod.server;

import java.util.Hashtable;

/**
 * The state the server shares: announcements, active sessions and clients. It is built
 * when first touched, which must be after passwd_file is read (see ClientManager).
 */
public interface MvodInfo
{
	AnnouncementList an_list=new AnnouncementList();
	/** session id -> SessionInterface */
	Hashtable si_list=new Hashtable();
	ClientManager cl_man=new ClientManager();
}
