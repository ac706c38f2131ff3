/*
 * Runs a SapReceiver inside this JVM on the SAP port of a TestConf copy and feeds it packets from
 * TestConf.sendSap, then checks an_list, the cache folder and the events a registered TestClient
 * receives. Receiver, config files and client are static and set up once in start, so each test
 * uses its own announcement ids to stay clear of the others. Results are polled with waitUntil
 * because packets are handled asynchronously.
 */
package mvod.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import mvod.descr.User;

/**
 * SapReceiver, its cache and AnnouncementTimeout in this JVM, on a copy of conf/.
 */
public class SapReceiverTest implements MvodInfo, MvodConfigFiles
{
	static TestConf conf;
	static TestClient client=new TestClient();

	@BeforeClass
	public static void start() throws Exception
	{
		conf=new TestConf();
		mvod_file.read(conf.dir+"/.mvod");
		sap_file.read(conf.dir+"/.sap");
		passwd_file.read(conf.dir+"/.mvod_passwd");
		User user=new User();
		user.setId("client");
		user.setEvtIf(client);
		// The client is registered so that deleted announcements can be seen as "event <id>"
		// entries in its calls.
		cl_man.addClient(user);
		new SapReceiver();
		// Leaves the receiver time to start listening; packets sent earlier would be missed.
		Thread.sleep(1000);
	}

	static void send(int flags, String payload) throws IOException
	{
		TestConf.sendSap(sap_file.getSapAddress(),sap_file.getSapPort(),flags,payload);
	}

	static File cache(String id)
	{
		return new File(conf.dir,"cache/"+id+".an");
	}

	/**
	 * version: the origin version of an announcement's first description, or null while the id is
	 * not in an_list.
	 */
	static String version(String id)
	{
		int ind=an_list.indexOf(id);
		return ind==-1 ? null : an_list.elementAt(ind).getDe(0).getOriginVersion();
	}

	@Test
	public void announcementIsListedUpdatedAndDeleted() throws Exception
	{
		String id="tester_42_127.0.0.1";
		// The id is user_42_address because sdp always writes session id 42 after the user in o=.
		send(0,TestConf.sdp("tester","1","127.0.0.1"));
		assertTrue(TestConf.waitUntil(() -> "1".equals(version(id))));
		assertTrue(cache(id).exists());
		send(0,TestConf.sdp("tester","3","127.0.0.1"));
		assertTrue(TestConf.waitUntil(() -> "3".equals(version(id))));
		// The last-heard text of version 3, kept to show below that an older packet is still taken
		// in.
		String heard=an_list.elementAt(an_list.indexOf(id)).getLastHeard();
		// The short pause lets the last-heard value differ between the two packets.
		Thread.sleep(10);
		send(0,TestConf.sdp("tester","2","127.0.0.1"));
		assertTrue(TestConf.waitUntil(() -> !heard.equals(an_list.elementAt(an_list.indexOf(id)).getLastHeard())));
		// The lower version 2 refreshed the last-heard time but did not replace version 3.
		assertEquals("3",version(id));
		// Flag 4 marks a deletion, whose payload is the announcement id.
		send(4,id);
		assertTrue(TestConf.waitUntil(() -> an_list.indexOf(id)==-1));
		assertFalse(cache(id).exists());
		assertTrue(TestConf.waitUntil(() -> client.calls.contains("event "+id)));
	}

	@Test
	public void ownBadAndUnreadablePacketsAreSkipped() throws Exception
	{
		// Skipped packets leave nothing to wait for, so a valid packet sent last serves as marker:
		// once "after" is listed, the three before it have been handled, given ordered delivery on
		// this host.
		send(0,TestConf.sdp("mvod","1",SapReceiver.getLocalHost()));
		send(0,"v=0\ns=no origin\n");
		send(2,"encrypted");
		send(0,TestConf.sdp("after","1","127.0.0.1"));
		assertTrue(TestConf.waitUntil(() -> an_list.indexOf("after_42_127.0.0.1")!=-1));
		assertEquals(-1,an_list.indexOf("mvod_42_"+SapReceiver.getLocalHost()));
		assertTrue(conf.read("mvod.log").contains("Bad Announcement received: o= missing"));
	}

	@Test
	public void cacheIsReadBackOrCleaned() throws Exception
	{
		String id="cached_42_127.0.0.1";
		send(0,TestConf.sdp("cached","1","127.0.0.1"));
		assertTrue(TestConf.waitUntil(() -> cache(id).exists()));
		File junk=cache("junk");
		java.nio.file.Files.write(junk.toPath(),"junk".getBytes());
		// Counts every .an file including junk, so read_cache(false) is expected to load one fewer
		// and delete junk.
		int cached=new File(conf.dir,"cache").list(new mvod.tools.EndsWithFilter(".an")).length;
		// Emptying an_list means version(id) below can only come from the cache.
		an_list.removeAllElements();
		assertEquals(cached-1,SapReceiver.read_cache(false));
		assertEquals("1",version(id));
		assertFalse(junk.exists());
		// With true, read_cache clears the cache files instead of loading them.
		SapReceiver.read_cache(true);
		assertFalse(cache(id).exists());
	}

	@Test
	public void announcementTimesOut() throws Exception
	{
		String id="old_42_127.0.0.1";
		send(0,TestConf.sdp("old","1","127.0.0.1"));
		assertTrue(TestConf.waitUntil(() -> an_list.indexOf(id)!=-1));
		String timeout=sap_file.getProperty("timeout");
		// timeout is shared static config; setting it to 1 lets AnnouncementTimeout drop the
		// announcement quickly, and finally restores it for the other tests.
		sap_file.setProperty("timeout","1");
		AnnouncementTimeout t=new AnnouncementTimeout();
		try
		{
			assertTrue(TestConf.waitUntil(() -> an_list.indexOf(id)==-1));
		}
		finally
		{
			// kill and then join, so the timeout thread has ended before the old value is put
			// back.
			t.kill();
			t.join();
			sap_file.setProperty("timeout",timeout);
		}
		assertFalse(cache(id).exists());
		assertTrue(client.calls.contains("event "+id));
		assertTrue(conf.read("mvod.log").contains("Announcement ("+id+") timed out."));
	}
}
