package mvod.server.roj;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import mvod.admintool.AdminServer;
import mvod.descr.Announcement;
import mvod.descr.Session;
import mvod.server.MvodApServer;
import mvod.server.MvodConfigFiles;
import mvod.server.MvodInfo;
import mvod.tools.EndsWithFilter;

/**
 * The object clients find in the ORB's naming context. It holds the recorded sessions
 * and recovers the active sessions.
 */
public class ServiceAccessInterface implements ServiceAccessInterfaceRef, MvodInfo, MvodConfigFiles
{
	private MvodApServer ap;
	private AdminServer admin;
	private Vector<Announcement> recorded_sessions=new Vector<Announcement>();

	/**Konstruktor von <code>ServiceAccessInterface</code>.
	 *
	 * @param admin null without the RMI MVoD Admin Interface
	 */
	public ServiceAccessInterface(MvodApServer ap, AdminServer admin)
	{
		this.ap=ap;
		this.admin=admin;
	}

	public void setMvodAp(MvodApServer ap)
	{
		this.ap=ap;
	}

	/**read_sessions: reads the recorded sessions, one "*.sdp" file each.
	 *
	 * @return how many were read
	 */
	public int read_sessions() throws Exception
	{
		File dir=new File(mvod_file.getSessionDirectory());
		String[] files=dir.list(new EndsWithFilter(".sdp"));
		if(files==null) throw new Exception("session directory "+dir+" not found");
		Vector<Announcement> list=new Vector<Announcement>();
		for(int i=0;i<files.length;i++)
		{
			Announcement an=new Announcement();
			try(FileInputStream in=new FileInputStream(new File(dir,files[i])))
			{
				an.readSdpPacket(in);
			}
			catch(Exception e)
			{
				throw new Exception(files[i]+": "+e.getMessage());
			}
			an.addIdAttributes();
			list.addElement(an);
			System.out.print(".");
		}
		recorded_sessions=list;
		return files.length;
	}

	/**read_cache: the active sessions dumped in the cache directory as "session id".se.
	 *
	 * @param read recover them
	 * @param clean delete them
	 * @return how many were cleaned, else recovered, else are left
	 */
	public int read_cache(boolean read, boolean clean)
	{
		String[] files=new File(mvod_file.getCacheDirectory()).list(new EndsWithFilter(".se"));
		if(files==null) return 0;
		int nb=0;
		for(int i=0;i<files.length;i++)
		{
			File f=new File(mvod_file.getCacheDirectory(),files[i]);
			if(clean) f.delete();
			else if(read)
			{
				try(ObjectInputStream in=new ObjectInputStream(new FileInputStream(f)))
				{
					new SessionInterface((Session)in.readObject());
				}
				catch(Exception e)
				{
					f.delete();
					continue;
				}
			}
			nb++;
		}
		return nb;
	}
}
