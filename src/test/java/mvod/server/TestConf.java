package mvod.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * A copy of conf/ in a temporary folder with free ports, and Server.main run there as a
 * separate process.
 */
public class TestConf
{
	public File dir;
	public File out;

	public TestConf() throws IOException
	{
		dir=Files.createTempDirectory("mvod").toFile();
		Path conf=Paths.get("conf");
		for(Path p : (Iterable<Path>)Files.walk(conf)::iterator)
		{
			Path to=dir.toPath().resolve(conf.relativize(p).toString());
			if(Files.isDirectory(p)) to.toFile().mkdirs();
			else Files.copy(p,to);
		}
		set(".mvod","cache_directory",dir+"/cache");
		set(".mvod","session_directory",dir+"/sessions");
		set(".mvod","log_file",dir+"/mvod.log");
		set(".sap","sap_port",""+freePort());
		set(".mvodap","orb_port",""+freePort());
		set(".mvodap","port",""+freePort());
		set(".mvodap","interval","1");
	}

	public static int freePort() throws IOException
	{
		try(ServerSocket s=new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	private Properties load(String file) throws IOException
	{
		Properties p=new Properties();
		try(FileInputStream in=new FileInputStream(new File(dir,file)))
		{
			p.load(in);
		}
		return p;
	}

	public String get(String file, String key) throws IOException
	{
		return load(file).getProperty(key);
	}

	/**set: sets key in a config file, or removes it when value is null. */
	public void set(String file, String key, String value) throws IOException
	{
		Properties p=load(file);
		if(value==null) p.remove(key);
		else p.setProperty(key,value);
		try(FileOutputStream o=new FileOutputStream(new File(dir,file)))
		{
			p.store(o,null);
		}
	}

	public String read(String file) throws IOException
	{
		File f=new File(dir,file);
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	/**start: runs Server.main in dir with the arguments. */
	public Process start(String... args) throws IOException
	{
		String[] cmd=new String[args.length+4];
		cmd[0]=System.getProperty("java.home")+"/bin/java";
		cmd[1]="-cp";
		cmd[2]=new File("target/classes").getAbsolutePath();
		cmd[3]="mvod.server.Server";
		System.arraycopy(args,0,cmd,4,args.length);
		out=new File(dir,"out-"+System.nanoTime());
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
	}

	/**waitFor: waits up to 20 s until the output holds text, and returns the output. */
	public String waitFor(String text) throws Exception
	{
		String s="";
		for(int i=0;i<200 && !s.contains(text);i++)
		{
			Thread.sleep(100);
			s=new String(Files.readAllBytes(out.toPath()));
		}
		return s;
	}

	/**receive: the next datagram on a multicast group and port, as text. */
	public static String receive(String group, int port) throws IOException
	{
		try(MulticastSocket s=new MulticastSocket(port))
		{
			s.joinGroup(InetAddress.getByName(group));
			s.setSoTimeout(10000);
			DatagramPacket p=new DatagramPacket(new byte[2048],2048);
			s.receive(p);
			return new String(p.getData(),0,p.getLength());
		}
	}

	/**sendSap: sends a SAP v1 packet with the payload; flags 0 announcement, 4 deletion, 2 encrypted. */
	public static void sendSap(String group, int port, int flags, String payload) throws IOException
	{
		byte[] p=("application/sdp\0"+payload).getBytes();
		byte[] buf=new byte[8+p.length];
		buf[0]=(byte)(0x20|flags);
		System.arraycopy(InetAddress.getLoopbackAddress().getAddress(),0,buf,4,4);
		System.arraycopy(p,0,buf,8,p.length);
		try(DatagramSocket s=new DatagramSocket())
		{
			s.send(new DatagramPacket(buf,buf.length,InetAddress.getByName(group),port));
		}
	}

	/**sdp: a session description; its announcement id is user_42_address. */
	public static String sdp(String user, String version, String address)
	{
		return "v=0\no="+user+" 42 "+version+" IN IP4 "+address+"\ns=Test\nm=audio 2000 RTP/AVP 0\nc=IN IP4 224.2.1.2/15\n";
	}

	/**waitUntil: polls the condition for up to 10 s. */
	public static boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		for(int i=0;i<100 && !condition.getAsBoolean();i++) Thread.sleep(100);
		return condition.getAsBoolean();
	}
}
