/*
 * Starts on construction a thread that multicasts the server's announcement line to the configured
 * address and port with the configured TTL, pausing interval seconds between sends until kill. Any
 * IO error ends the thread after a console message.
 */
package mvod.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Sends the MVoD Announcement Protocol message to the clients every interval seconds.
 */
public class MvodApSender extends Thread implements MvodConfigFiles
{
	private MvodApServer ap;
	private volatile boolean active=true;

	public MvodApSender(MvodApServer ap)
	{
		this.ap=ap;
		start();
	}

	public void run()
	{
		try(MulticastSocket s=new MulticastSocket())
		{
			s.setTimeToLive(mvodap_file.getTtl());
			InetAddress address=InetAddress.getByName(mvodap_file.getAddress());
			int port=mvodap_file.getPort();
			long interval=mvodap_file.getInterval()*1000L;
			// Settings and message are taken once before the loop, so later changes need a new
			// sender.
			byte[] buf=ap.toString().getBytes();
			while(active)
			{
				s.send(new DatagramPacket(buf,buf.length,address,port));
				try
				{
					sleep(interval);
				}
				catch(InterruptedException e)
				{
				}
			}
		}
		catch(IOException e)
		{
			System.out.println("MvodApSender: "+e.getMessage()+", MVoD AP sender stopped.");
		}
	}

	public void kill()
	{
		active=false;
	}
}
