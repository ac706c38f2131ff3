/*
 * Starts the server as a separate process with -p and the port of an RMI registry created in this
 * JVM, then drives the admin interface found there through login, user and group changes, and SAP
 * and MVoD AP reconfiguration. Each change is checked by its effect: users read back through
 * ClientManager, the groups file, an announcement cached after arriving on the new SAP port, the
 * renamed AP heard on its group, and finally the log lines. The finally block kills the process
 * and unexports the registry so its port is released.
 */
package mvod.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

import mvod.admintool.AdminInterface;
import mvod.admintool.Mvodap;
import mvod.admintool.PasswdUser;
import mvod.admintool.Sap;

/**
 * The RMI MVoD Admin Interface of Server.main, started with -p on a registry made here.
 */
public class AdminTest implements MvodConfigFiles
{
	@Test
	public void adminInterface() throws Exception
	{
		TestConf conf=new TestConf();
		int port=TestConf.freePort();
		// The registry has to exist before the server starts, because the server is handed only
		// the port and the lookup below goes through this same registry object.
		Registry registry=LocateRegistry.createRegistry(port);
		Process server=conf.start("-p",""+port);
		try
		{
			// waitFor gives up after about 20 s and still returns the output, so this contains
			// check is what fails the test when the server never reports its start.
			assertTrue(conf.waitFor("sucessfully started.").contains("sucessfully started."));
			AdminInterface admin=(AdminInterface)registry.lookup("AdminInterface");
			assertFalse(admin.login("admin","wrong"));
			assertTrue(admin.login("admin","admin"));

			PasswdUser user=new PasswdUser();
			user.id="bob";
			user.rights="r";
			admin.createUser(user);
			// The static passwd_file in this JVM is read from the copy the server process has just
			// changed, before ClientManager is used here.
			passwd_file.read(conf.dir+"/.mvod_passwd");
			assertEquals("r",new ClientManager().readUser("bob").getRights());
			admin.deleteUser("bob");
			assertNull(new ClientManager().readUser("bob"));
			assertEquals("admin",new ClientManager().readUser("admin").getId());

			admin.createGroup("staff","Staff");
			assertEquals("Staff",conf.get(".mvod_groups","staff"));
			admin.deleteGroup("staff");
			assertNull(conf.get(".mvod_groups","staff"));

			Sap sap=new Sap();
			sap.read(conf.dir+"/.sap");
			// A fresh free port means the packet below can only reach the server if setSAP made it
			// listen on the new port.
			sap.setProperty("sap_port",""+TestConf.freePort());
			admin.setSAP(sap);
			// Leaves the server time to take up the new SAP settings; a UDP packet sent before it
			// listens is simply lost.
			Thread.sleep(1000);
			TestConf.sendSap(sap.getSapAddress(),sap.getSapPort(),0,TestConf.sdp("moved","1","127.0.0.1"));
			assertTrue(TestConf.waitUntil(() -> new File(conf.dir,"cache/moved_42_127.0.0.1.an").exists()));

			Mvodap ap=new Mvodap();
			ap.read(conf.dir+"/.mvodap");
			ap.setProperty("name","renamed");
			admin.setMVODAP(ap);
			String heard="";
			// Up to three datagrams are read because one sent under the old name can still arrive
			// after the change; each receive waits at most 10 s.
			for(int i=0;i<3 && !heard.startsWith("renamed ");i++) heard=TestConf.receive(ap.getAddress(),ap.getPort());
			assertTrue(heard,heard.startsWith("renamed "));

			// The log is checked last, once every admin action above has run.
			String log=conf.read("mvod.log");
			for(String s : new String[] {"ADMIN user admin logged in.","ADMIN user bob was created by admin",
				"ADMIN user bob was deleted by admin.","ADMIN group staff was created by admin.",
				"ADMIN group staff was deleted by admin.","ADMIN SAP configuration was changed by admin",
				"ADMIN MVoD AP configuration was changed by admin"})
			{
				assertTrue(s,log.contains(s));
			}
		}
		finally
		{
			server.destroy();
			UnicastRemoteObject.unexportObject(registry,true);
		}
	}
}
