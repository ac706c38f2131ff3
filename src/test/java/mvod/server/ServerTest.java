/*
 * Starts Server.main once for the class as a separate process with -n and -v on a TestConf copy,
 * then checks its startup output, the reference bound in the RMI registry on orb_port and the line
 * it multicasts. Other tests start their own servers on fresh copies through run to check options
 * and failed starts.
 */
package mvod.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.rmi.registry.LocateRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import mvod.server.roj.ServiceAccessInterfaceRef;

/**
 * Server.main as a separate process on a copy of conf/.
 */
public class ServerTest
{
	static TestConf conf;
	static Process server;
	static String output;

	@BeforeClass
	public static void start() throws Exception
	{
		conf=new TestConf();
		server=conf.start("-n","-v");
		// output holds only what was printed up to the started line; the tests read no later
		// output.
		output=conf.waitFor("sucessfully started.");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.destroy();
	}

	@Test
	public void startsAndBindsServiceAccessInterface() throws Exception
	{
		assertTrue(output,output.contains("1 recorded session(s) read."));
		assertTrue(output,output.contains("mvod sucessfully started."));
		// The registry is looked up on orb_port, where the server creates it, and the reference is
		// bound under orb_object_name.
		Object ref=LocateRegistry.getRegistry("localhost",Integer.parseInt(conf.get(".mvodap","orb_port")))
			.lookup(conf.get(".mvodap","orb_object_name"));
		assertTrue(ref instanceof ServiceAccessInterfaceRef);
		assertTrue(server.isAlive());
	}

	@Test
	public void announcesItself() throws Exception
	{
		// The announcement is one space-separated line: name, host, orb port, interface name and a
		// time in milliseconds; interval 1 in the copy keeps the wait short.
		String[] ap=TestConf.receive(conf.get(".mvodap","address"),
			Integer.parseInt(conf.get(".mvodap","port"))).split(" ");
		assertEquals("mvod",ap[0]);
		assertEquals(SapReceiver.getLocalHost(),ap[1]);
		assertEquals(conf.get(".mvodap","orb_port"),ap[2]);
		assertEquals("ServiceAccessInterface",ap[3]);
		// The time must lie within a minute of now.
		assertTrue(Math.abs(Long.parseLong(ap[4])-System.currentTimeMillis())<60000);
	}

	/**
	 * run: starts a server, waits up to 20 s for it to end, stops it if it has not, and returns
	 * all it printed.
	 */
	static String run(TestConf c, String... args) throws Exception
	{
		Process p=c.start(args);
		p.waitFor(20,java.util.concurrent.TimeUnit.SECONDS);
		p.destroy();
		// start makes a new output file each time, so c.out names this run's file.
		return c.read(c.out.getName());
	}

	@Test
	public void helpAndMissingConfig() throws Exception
	{
		TestConf c=new TestConf();
		assertTrue(run(c,"-h").contains(" -n:\tdo not start the RMI MVoD Admin Interface"));
		String s=run(c,"-n","nothere");
		assertTrue(s,s.contains("MVoD config file "+new File(c.dir,"nothere")+" not found."));
	}

	@Test
	public void badConfigStopsStart() throws Exception
	{
		TestConf c=new TestConf();
		// A .sap without timeout stops the start with the file name and the missing key; deleting
		// the file then gives "can't read".
		c.set(".sap","timeout",null);
		String s=run(c,"-n");
		assertTrue(s,s.contains("Error reading ./.sap:\n") && s.contains("timeout missing"));
		new File(c.dir,".sap").delete();
		assertTrue(run(c,"-n").contains("Error reading ./.sap:\ncan't read"));
	}

	@Test
	public void badRecordedSessionStopsStart() throws Exception
	{
		TestConf c=new TestConf();
		// A recorded session without an o= line stops the start, naming the file and the reason.
		java.nio.file.Files.write(new File(c.dir,"sessions/bad.sdp").toPath(),"v=0\ns=no origin\n".getBytes());
		String s=run(c,"-n");
		assertTrue(s,s.contains("MVoD Server error: bad.sdp: o= missing"));
	}

	@Test
	public void cachedActiveSessions() throws Exception
	{
		TestConf c=new TestConf();
		File se=new File(c.dir,"cache/s1.se");
		try(java.io.ObjectOutputStream o=new java.io.ObjectOutputStream(new java.io.FileOutputStream(se)))
		{
			o.writeObject(new mvod.descr.Session("s1","admin"));
		}
		// Each row holds the expected text and an optional extra flag, with -v passed twice when
		// none is given: the first run recovers the dumped session, -r leaves it dumped and -s
		// removes it, so se exists after the first two runs only.
		String[][] runs={{"1 active session(s) recovered."},{"no active session recoverd, 1 still dumped.","-r"},
			{"1 active session(s) cleaned.","-s"}};
		for(int i=0;i<runs.length;i++)
		{
			Process p=c.start("-n","-v",runs[i].length>1 ? runs[i][1] : "-v");
			String s=c.waitFor("sucessfully started.");
			p.destroy();
			// Waiting for the process to end makes the check on se see the state it left behind.
			p.waitFor();
			assertTrue(s,s.contains(runs[i][0]));
			assertEquals(i<2,se.exists());
		}
		assertTrue(run(c,"-n","-s","-r").contains("-s and -r may not be specified together."));
	}
}
