package mvod.server.roj;

import java.io.File;

import mvod.descr.Session;
import mvod.server.MvodConfigFiles;
import mvod.server.MvodInfo;

/**
 * An active session. Its dump lies in the cache directory as "session id".se.
 */
public class SessionInterface implements MvodInfo, MvodConfigFiles
{
	private Session session;

	public SessionInterface(Session session)
	{
		this.session=session;
		si_list.put(session.getId(),this);
	}

	public String getUserId()
	{
		return session.getUserId();
	}

	/**exit: ends the session and deletes its dump.
	 *
	 * @exception PermissionDeniedException when the session is no longer active
	 */
	public void exit() throws PermissionDeniedException
	{
		if(si_list.remove(session.getId())==null)
		{
			throw new PermissionDeniedException("session "+session.getId()+" is not active");
		}
		new File(mvod_file.getCacheDirectory()+"/"+session.getId()+".se").delete();
	}
}
