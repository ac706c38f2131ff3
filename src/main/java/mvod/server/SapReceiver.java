/*
 * Receives SAP announcements on a multicast thread and keeps the shared an_list and an on-disk
 * cache in step with them. The constructor starts the thread; run joins the group configured in
 * sap_file and reads packets until kill clears active. Announce messages are parsed into
 * Announcement objects and then added, replaced by a higher version, or refreshed. Delete messages
 * notify clients through cl_man, remove the entry and delete its cache file. Each cached
 * announcement is serialized to <cache dir>/<id>.an, and read_cache loads these files or deletes
 * them.
 */
package mvod.server;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Date;

import mvod.descr.Announcement;
import mvod.descr.BadAnnouncementException;
import mvod.descr.SapHeader;
import mvod.rdcp.RdcpEvent;
import mvod.tools.EndsWithFilter;

/**
 * Empfängt Session Announcements 
 */
public class SapReceiver extends Thread 
	implements MvodInfo, MvodConfigFiles
{
   final static int RDCP_DEBUG=0;

   /**
    * volatile so that a kill() from another thread is seen by the loop in run().
    */
   volatile boolean active=true;
   MulticastSocket s=null;

	/**Konstruktor von <code>SapReceiver</code>.
	 *
	 */
   public SapReceiver()
   {
      // The thread starts inside the constructor, so run() may already be running before the
      // caller holds the object.
      start();
   }

	/**run
	 *
	 */
   public void run()
   {
      try
      {
		s=new MulticastSocket(sap_file.getSapPort());
		InetAddress i=InetAddress.getByName(sap_file.getSapAddress());
		s.joinGroup(i);
	  }
      catch(SocketException ex)
      {
		 System.out.println("Socket Exception: \""+ex.getMessage()+"\" (sdr is probably running).");
         System.out.println("MVoD Server will not receive SAP Announcements");
		 // Any failure while setting up leaves active false, so the loop is skipped and s may
		 // still be null when it is closed below.
		 active=false;
      } 
      catch(java.net.UnknownHostException ex) 
      {
		 System.out.println("SapReceiver:Unknown Host:"+ex.getMessage());
         System.out.println("MVoD Server will not receive SAP Announcements");
		 active=false;
      } 
      catch(IOException ex)
      {
		 System.out.println("SapReceiver:IOException:"+ex.getMessage());
         System.out.println("MVoD Server will not receive SAP Announcements");
		 active=false;
      }

      byte[] buf;
	  InetAddress addr;
      while(active)
      {
         try
		 {
			// A fresh 2048-byte buffer is used for each packet; Java drops the part of a longer
			// datagram that does not fit.
			buf=new byte[2048];
			DatagramPacket pack=new DatagramPacket(buf,buf.length);
			s.receive(pack);
			buf=pack.getData();
			addr=pack.getAddress();	
						
	        SapHeader sa=new SapHeader(addr);
         	// readHeader returns the payload, or null when the header is unreadable, which skips
         	// the packet.
         	String payload=sa.readHeader(buf);
			if(payload!=null)
			{
	    		// Type 0 is an announcement and type 1 is a deletion; anything else is only
	    		// logged.
	    		switch(sa.getMessageType()) 
				{
				  case 0: buildAnnouncement(payload,sa); break;

				  case 1:
          		  	mvod_file.log(1,"Delete Announcement received.");

					// synchronize an_list
					synchronized(an_list)
					{					
						// The trimmed payload is the lookup key for the entry to delete.
						int ind=an_list.indexOf(payload.trim());
						if(ind!=-1) 
						{
							System.out.println("SapReceiver::run() delete announcement "+ind);
	            			RdcpEvent evt=RdcpEvent.announcementDeleted(an_list.elementAt(ind).getId()); 
      	      				// Clients are notified before the entry and its cache file are
      	      				// removed, all while an_list is still locked.
      	      				cl_man.sendEvent(evt);
			
							delete_cache(an_list.elementAt(ind));
							an_list.removeElement(an_list.elementAt(ind));
						}
					}
	               break;
		      	  default: mvod_file.log(1,"Unknown message received.");
				}
			}
         }
         catch(IOException e){}
      } //end of while
      if(s!=null) s.close();
   }

   // payload: sap message payload
   // sa: sap message header
   private void buildAnnouncement(String payload,SapHeader sa)
   {
      try
      {
		Announcement an=new Announcement();
		// The receive time is stored as milliseconds since the epoch, in string form.
		an.setLastHeard(Long.toString((new Date()).getTime()));
                an.setSapHeader(sa);
		an.readSdpPacket(new java.io.StringBufferInputStream(payload));

		// Called before getId is used, since the list lookups and the cache file name depend on
		// the id.
		an.addIdAttributes();

	    // Own announcements are recognised by origin username plus address equal to "mvod" plus
	    // this host's address, and are dropped only when the sap_file filter is on.
	    String origin=(an.getDe(0).getOriginUsername()+an.getDe(0).getOriginAddress()).trim();
		String own_origin="mvod"+getLocalHost();
		if(origin.compareTo(own_origin)==0)
		{
		if(sap_file.getFilter()) 
		{
			return;
		}
		}

		//falls überhaupt mindestens ein Media-Objekt vorhanden ...
		if(an.getMedia(0).size()!=0)
		{
			// verwende erstbeste Connection-Info des (ersten) Media-An-
			// bieters
			if(an.getDe(0).getConnectionNetworkType().equals("") || 
				an.getDe(0).getConnectionNetworkType().equals("not set"))
			{
				// When the description has no connection network type ("" or "not set"), all four
				// connection fields are copied from the first media entry.
				an.getDe(0).setConnectionNetworkType(an.getMedia(0).
						  elementAt(0).getConnectionNetworkType());
				an.getDe(0).setConnectionAddressType(an.getMedia(0).
						   elementAt(0).getConnectionAddressType());
				an.getDe(0).setConnectionConnectionAddress(an.getMedia(0).
						elementAt(0).getConnectionConnectionAddress());
				an.getDe(0).setConnectionTtl(an.getMedia(0).
						   elementAt(0).getConnectionTtl());
			}
		
			//CRITICAL REGION START
			synchronized(an_list)
			{
				// An existing id is replaced only by a numerically higher origin version; for
				// example, stored 3 and received 4 replaces the entry and rewrites the cache,
				// while received 3 or 2 only refreshes lastHeard.
				int ind=an_list.indexOf(an.getId());
				Date lh=new Date();

				if(ind!=-1) //Stream ist schon vorhanden, updaten (oder verwerfen)!!
				{
					Announcement an_l=an_list.elementAt(ind);
					long n=0,o=0;
					String ver=an.getDe(0).getOriginVersion();  // version
					String ver_l=an_l.getDe(0).getOriginVersion(); // version
					try
					{
						// If either version is not a number, the stored entry is dropped from the
						// list and the method returns without adding the new one.
						n=Long.parseLong(ver);
					}
					catch(java.lang.NumberFormatException e)
					{
						// delete this malformed announcement from list
						an_list.removeElement(an_list.elementAt(ind));
						delete_cache(an);
						mvod_file.log(1,"Announcement ("+an.getId()+"): \""+an.getDe(0).getSessionName()+"\" invalid Origin Version: "+ver);
						return;
					}
					try
					{
						o=Long.parseLong(ver_l);
					}
					catch(java.lang.NumberFormatException e)
					{
						// delete this malformed announcement from list
						an_list.removeElement(an_list.elementAt(ind));
						delete_cache(an_l);
						mvod_file.log(1,"Announcement ("+an.getId()+"): \""+an.getDe(0).getSessionName()+"\" invalid Origin Version: "+ver_l);
						return;
					}
					String lhl=Long.toString(lh.getTime());
					if(n>o) 
					{
						an_list.removeElement(an_list.elementAt(ind));
						an_list.addElement(an);
						// Deleting first means the rewrite below replaces the file for this id.
						delete_cache(an);
						write_cache(an);

					}
					else
					{
						an_list.elementAt(ind).setLastHeard(lhl);
					}
				}
				else //Stream neu, entweder hinzufügen oder verwerfen!
				{
					String ver=an.getDe(0).getOriginVersion();  // version
					long n=0;

					try
					{
						// A new announcement whose version is not a number is discarded without
						// being listed or cached.
						n=Long.parseLong(ver);
					}
					catch(java.lang.NumberFormatException e)
					{
						// announcement verwerfen
						return;
					}
					an_list.addElement(an);
					write_cache(an);
				}
			} // end of synchronized
			//CRITICAL REGION STOP
		} // end if(an.getMedia(0).size()!=0)
	}
	catch(BadAnnouncementException ex)
        {
               	// Errors are only logged, so the receive loop continues with the next packet.
               	mvod_file.log(1,"Bad Announcement received: "+ex.getMessage()+"\n"+payload);
        }
	catch(NullPointerException ex)
        {
               	mvod_file.log(1,"Null Pointer Exception while receiving Announcement: "+ex.getMessage());
	}
	catch(Exception ex)
        {
               	mvod_file.log(1,"Exception while receiving  Announcement: "+ex.getMessage());
	}
   }

    public static String getLocalHost() 
    {
		String local_host=null;
		try
		{
			local_host=InetAddress.getLocalHost().toString(); 
			local_host=local_host.substring(local_host.indexOf("/")+1);
		}
		catch(Exception e)
		{
		}
		return local_host;
    }

   /**
    * With clean true, every .an file is deleted and 0 is returned; otherwise the files are loaded
    * and the count of newly listed announcements is returned.
    */
   public static int read_cache(boolean clean)
   {
	int nb=0;
	try 
	{ 
		java.io.File f=new java.io.File(mvod_file.getCacheDirectory());
		if(f.exists()==false) 
		{
			System.out.println("SapReceiver::read_cache() Directory "+
				   mvod_file.getCacheDirectory()+" does not exist.");
			return 0;
		}
		if(f.isDirectory()==false)
		{
			System.out.println("SapReceiver::read_cache() "+
				   mvod_file.getCacheDirectory()+" is not a directory.");
			return 0;
		}
		EndsWithFilter fi=new EndsWithFilter(".an");
		String[] content=f.list(fi);
		if(content.length>0) 
		{
		for(int i=0;i<content.length;i++)
		{
			java.io.FileInputStream fin=null;
			try
			{
				if(clean) 
				{
					f=new java.io.File(mvod_file.getCacheDirectory()+"/"+content[i]);
					f.delete();
				}
				else
				{
					fin=new java.io.FileInputStream(mvod_file.getCacheDirectory()+"/"+content[i]);
					ObjectInputStream oin=new ObjectInputStream(fin);
					Announcement an=(Announcement)oin.readObject();
					oin.close();
					synchronized(an_list)
					{
						// An announcement whose id is already listed is skipped and not counted;
						// each one added prints a dot.
						if(an_list.indexOf(an.getId())==-1)
						{
							nb++;
							System.out.print(".");
							an_list.addElement(an);
						}
					}
				}
			}
			catch(Exception e)
			{
				// A file that cannot be read back as an Announcement is closed and deleted.
				try { if(fin!=null) fin.close(); } catch(IOException ex) {}
				f=new java.io.File(mvod_file.getCacheDirectory()+"/"+content[i]);
				f.delete();
			}
		}
		return nb;
		}
	}
	catch(Exception e)
	{
	}
	return nb;
   }

   private static java.io.File cacheFile(Announcement an) throws IOException
   {
	String dir=mvod_file.getCacheDirectory();
	// The file name is the announcement id plus ".an"; an id whose canonical path leaves the cache
	// directory, such as one containing "../", is refused below.
	java.io.File f=new java.io.File(dir+"/"+(an.getId())+".an");
	java.io.File base=new java.io.File(dir+"/").getCanonicalFile();
	if(!base.equals(f.getCanonicalFile().getParentFile()))
	{
		throw new IOException("invalid announcement id: "+an.getId());
	}
	return f;
   }

   void write_cache(Announcement an)
   {
	java.io.File cf=null;
	FileOutputStream fos=null;
	try { 
		java.io.File f=new java.io.File(mvod_file.getCacheDirectory());
		// Nothing is written when the cache directory is missing or is not a directory.
		if(f.exists()==false) return;
		if(f.isDirectory()==false) return;

		cf=cacheFile(an);
		fos=new FileOutputStream(cf);
		ObjectOutputStream out=new ObjectOutputStream(fos);
		out.writeObject(an);
		out.flush();
		out.close();
	}
	catch(Exception ex)
	{	
		// A partly written file is closed and deleted so that read_cache does not find it later.
		try { if(fos!=null) fos.close(); } catch(IOException e) {}
		if(cf!=null) cf.delete();
	}
   }

   public static void delete_cache(Announcement an)
   {
	try 
	{
		// Uses the same path rule as write_cache; a refused id or a failed delete is ignored.
		java.io.File f=cacheFile(an);
		f.delete();
	}
	catch(Exception e)
	{
	}
   }

   public void kill()
   {
	active=false;
	// Closing the socket ends a receive that is waiting in run().
	if(s!=null) s.close();
   }
}
