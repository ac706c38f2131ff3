/*
 * Tests ClientManager in this JVM against a fresh TestConf copy, registering users whose event
 * interface is a TestClient so each callback shows up in its calls list or fails on demand. setUp
 * builds a new copy and manager per test, while si_list and the config files are static state
 * reached through the implemented interfaces.
 */
package mvod.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import mvod.descr.Session;
import mvod.descr.User;
import mvod.rdcp.RdcpEvent;
import mvod.rdcp.RdcpStreamCtrlCmd;
import mvod.server.roj.SessionInterface;

/**
 * ClientManager with clients written here, as a client hands its callback in.
 */
public class ClientManagerTest implements MvodInfo, MvodConfigFiles
{
	TestConf conf;
	ClientManager cm;

	@Before
	public void setUp() throws Exception
	{
		conf=new TestConf();
		// The static config files are read from this test's copy before the manager is built, so
		// readUser below sees this copy.
		mvod_file.read(conf.dir+"/.mvod");
		passwd_file.read(conf.dir+"/.mvod_passwd");
		cm=new ClientManager();
	}

	/**
	 * add: registers a user with the given rights whose callbacks go to client, and returns that
	 * same User so tests can compare by identity.
	 */
	User add(String id, String rights, TestClient client)
	{
		User user=new User();
		user.setId(id);
		user.setRights(rights);
		user.setEvtIf(client);
		cm.addClient(user);
		return user;
	}

	@Test
	public void clientsAreListedCheckedAndDropped() throws Exception
	{
		TestClient a=new TestClient(), b=new TestClient();
		User ua=add("a","",a), ub=add("b","",b);
		assertEquals(2,cm.getNbOfUsers());
		assertEquals(2,cm.getUsers().length);
		assertSame(ub,cm.getUser("b"));
		// From here every call on b throws RemoteException.
		b.fail=true;
		// In this setup a client survives five failed checks and is dropped on the sixth, as the
		// next asserts show.
		for(int i=0;i<5;i++) cm.checkClients();
		assertSame(ub,cm.getUser("b"));
		cm.checkClients();
		assertNull(cm.getUser("b"));
		assertSame(ua,cm.getUser("a"));
		// a answered all six rounds, each leaving one "check" entry.
		assertEquals(6,a.calls.size());
		// Even while b still fails, checkClient on the dropped user leaves getUser returning that
		// same object again.
		cm.checkClient(ub);
		assertSame(ub,cm.getUser("b"));
	}

	@Test
	public void removeAndForceLogout() throws Exception
	{
		TestClient b=new TestClient();
		add("a","",new TestClient());
		add("b","",b);
		// Each SessionInterface is expected to be listed in si_list under its session id, owned by
		// a and b in turn.
		new SessionInterface(new Session("sa","a"));
		new SessionInterface(new Session("sb","b"));
		// Removing a must also drop a's session and leave b's alone.
		cm.removeClient("a");
		assertNull(cm.getUser("a"));
		assertFalse(si_list.containsKey("sa"));
		assertTrue(si_list.containsKey("sb"));
		// forceLogout, unlike removeClient, first calls logout on the client.
		cm.forceLogout("b");
		assertEquals(Arrays.asList("logout"),b.calls);
		assertNull(cm.getUser("b"));
		assertFalse(si_list.containsKey("sb"));
	}

	@Test
	public void eventsAndCommandsReachTheirClients() throws Exception
	{
		TestClient inactive=new TestClient(), noRight=new TestClient(), active=new TestClient(), other=new TestClient();
		add("inactive","r",inactive);
		add("noRight","w",noRight);
		add("active","rw",active);
		add("other","r",other);
		// The owner is not registered and other takes no part, so only the three participants and
		// their active flags matter.
		Session se=new Session("s","owner");
		se.addParticipant("inactive",false);
		se.addParticipant("noRight",true);
		se.addParticipant("active",true);
		cm.sendEvent(RdcpEvent.announcementDeleted("all"));
		// The expectations below encode the delivery rules: session events go only to participants
		// holding r, the true flag narrows them to active ones, and the command reaches the two
		// active participants, both of which hold w.
		cm.sendEvent(RdcpEvent.announcementDeleted("participants"),se,false);
		cm.sendEvent(RdcpEvent.announcementDeleted("active"),se,true);
		cm.sendCmd(new RdcpStreamCtrlCmd(7),se);
		assertEquals(Arrays.asList("event all","event participants"),inactive.calls);
		assertEquals(Arrays.asList("event all","command 7 s"),noRight.calls);
		assertEquals(Arrays.asList("event all","event participants","event active","command 7 s"),active.calls);
		assertEquals(Arrays.asList("event all"),other.calls);
	}

	@Test
	public void readUser() throws Exception
	{
		User user=cm.readUser("admin");
		assertEquals("admin",user.getId());
		assertEquals("rw",user.getRights());
		assertNull(cm.readUser("nobody"));
		File f=new File(conf.dir,".mvod_passwd");
		// Rewriting every "t=" key to "x=" in the passwd copy makes readUser return null for an
		// admin it found just before.
		Files.write(f.toPath(),conf.read(".mvod_passwd").replace("t=","x=").getBytes());
		assertNull(cm.readUser("admin"));
	}
}
