/*
 * Runs from construction as a thread that, about once a second, removes announcements last heard
 * longer ago than the SAP timeout, deletes their cache, tells clients and logs it, until kill.
 */
package mvod.server;

import java.util.Date;

import mvod.descr.Announcement;
import mvod.rdcp.RdcpEvent;

/**
 * Removes the announcements not heard for the SAP timeout.
 */
public class AnnouncementTimeout extends Thread implements MvodInfo, MvodConfigFiles
{
	private volatile boolean active=true;

	public AnnouncementTimeout()
	{
		start();
	}

	public void run()
	{
		while(active)
		{
			long oldest=new Date().getTime()-sap_file.getTimeout()*1000L;
			synchronized(an_list)
			{
				// Walking backwards keeps indices valid while removing; holding the list's lock
				// keeps other users of it out meanwhile.
				for(int i=an_list.size()-1;i>=0;i--)
				{
					Announcement an=an_list.elementAt(i);
					if(Long.parseLong(an.getLastHeard())<oldest)
					{
						an_list.removeElementAt(i);
						SapReceiver.delete_cache(an);
						cl_man.sendEvent(RdcpEvent.announcementDeleted(an.getId()));
						mvod_file.log(1,"Announcement ("+an.getId()+") timed out.");
					}
				}
			}
			try
			{
				sleep(1000);
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	public void kill()
	{
		active=false;
	}
}
