/*
 * Parses session descriptions from a stream into an Sdp plus a list of its media, kept in two
 * parallel vectors indexed alike, and derives a stable id from the first description's origin.
 * readSdpPacket can add several descriptions; addIdAttributes needs at least one, so it must
 * follow a successful read.
 */
package mvod.descr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Vector;

/**
 * A session announcement: its SAP header and session descriptions.
 */
public class Announcement implements Serializable
{
	private String id;
	private String last_heard;
	private SapHeader sap_header;
	private Vector<Sdp> descriptions=new Vector<Sdp>();
	private Vector<Vector<SdpMedia>> media=new Vector<Vector<SdpMedia>>();

	public void setLastHeard(String last_heard)
	{
		this.last_heard=last_heard;
	}

	/**getLastHeard
	 *
	 * @return milliseconds since the epoch, as text
	 */
	public String getLastHeard()
	{
		return last_heard;
	}

	public void setSapHeader(SapHeader sap_header)
	{
		this.sap_header=sap_header;
	}

	public String getId()
	{
		return id;
	}

	public Sdp getDe(int i)
	{
		return descriptions.elementAt(i);
	}

	public Vector<SdpMedia> getMedia(int i)
	{
		return media.elementAt(i);
	}

	/**readSdpPacket: reads one session description.
	 *
	 * @param in
	 */
	public void readSdpPacket(InputStream in) throws BadAnnouncementException
	{
		Sdp sdp=new Sdp();
		Vector<SdpMedia> m=new Vector<SdpMedia>();
		// Connection lines go to whichever object is current: the session itself until the first
		// m= line, then the latest media.
		SdpMedia current=sdp;
		try
		{
			BufferedReader r=new BufferedReader(new InputStreamReader(in));
			String line=r.readLine();
			if(line==null || !line.trim().startsWith("v="))
			{
				throw new BadAnnouncementException("v= expected");
			}
			while((line=r.readLine())!=null)
			{
				line=line.trim();
				String[] f=line.substring(Math.min(2,line.length())).trim().split("\\s+");
				if(line.startsWith("o="))
				{
					if(f.length<6) throw new BadAnnouncementException("short o= line: "+line);
					sdp.origin=f;
				}
				else if(line.startsWith("s=")) sdp.session_name=line.substring(2);
				else if(line.startsWith("m="))
				{
					current=new SdpMedia();
					m.addElement(current);
				}
				else if(line.startsWith("c="))
				{
					if(f.length<3) throw new BadAnnouncementException("short c= line: "+line);
					current.setConnection(f);
				}
			}
		}
		catch(IOException e)
		{
			throw new BadAnnouncementException(e.getMessage());
		}
		// Only o= is required; a description without it is dropped, so addIdAttributes can rely on
		// six origin fields.
		if(sdp.origin==null) throw new BadAnnouncementException("o= missing");
		descriptions.addElement(sdp);
		media.addElement(m);
	}

	/**addIdAttributes: the id is username_sessionid_address of the origin, the same for
	 * every version of a session.
	 */
	public void addIdAttributes()
	{
		String[] o=getDe(0).origin;
		id=o[0]+"_"+o[1]+"_"+o[5];
	}
}
