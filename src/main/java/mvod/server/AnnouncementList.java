package mvod.server;

import java.util.Vector;

import mvod.descr.Announcement;

/**
 * The announcements received.
 */
public class AnnouncementList extends Vector<Announcement>
{
	/**indexOf
	 *
	 * @param id
	 * @return the index of the announcement with that id, or -1
	 */
	public synchronized int indexOf(String id)
	{
		for(int i=0;i<size();i++)
		{
			if(elementAt(i).getId().equals(id)) return i;
		}
		return -1;
	}
}
