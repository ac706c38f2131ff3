package mvod.descr;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * The header of a SAP packet (RFC 2974).
 */
public class SapHeader implements Serializable
{
	private InetAddress sender;
	private int message_type;

	public SapHeader(InetAddress sender)
	{
		this.sender=sender;
	}

	/**readHeader
	 *
	 * @param buf the packet
	 * @return the payload up to the first zero byte, without the payload type
	 *   "application/sdp"; null for a version above 1, an encrypted, compressed or short packet
	 */
	public String readHeader(byte[] buf)
	{
		if(buf.length<4) return null;
		int version=(buf[0]>>5)&7;
		int address_type=(buf[0]>>4)&1;
		message_type=(buf[0]>>2)&1;
		if(version>1 || (buf[0]&3)!=0) return null;
		// skip message id hash, originating source and authentication data
		int pos=4+(address_type==1 ? 16 : 4)+(buf[1]&0xff)*4;
		if(pos>buf.length) return null;
		String payload=text(buf,pos);
		if(payload.equals("application/sdp")) payload=text(buf,pos+16);
		return payload;
	}

	private static String text(byte[] buf, int from)
	{
		int end=from;
		while(end<buf.length && buf[end]!=0) end++;
		return new String(buf,from,end-from);
	}

	/**getMessageType
	 *
	 * @return 0 announcement, 1 deletion
	 */
	public int getMessageType()
	{
		return message_type;
	}
}
