/*
 * Starts the MBone VCR on Demand server process and keeps it running. main builds one Server, runs
 * init, then starts the thread. init parses the command line and reads the main config file, whose
 * root directory locates the other four. It then starts the optional admin interface, initializes
 * the ORB, and publishes the ServiceAccessInterface under a name. Next it loads sessions and
 * announcements, and starts the announcement sender last. Any startup failure prints a message and
 * exits. Afterwards run checks clients every minute, while the admin callbacks log actions under
 * the last logged-in user and reload configuration.
 */
package mvod.server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Date;

import mvod.admintool.AdminServer;
import mvod.admintool.FileAccessException;
import mvod.admintool.FileCorruptException;
import mvod.admintool.Mvod;
import mvod.admintool.MvodAdminInterface;
import mvod.admintool.Mvodap;
import mvod.admintool.PasswdUser;
import mvod.admintool.Sap;
import mvod.server.roj.ServiceAccessInterface;
import mvod.server.roj.ServiceAccessInterfaceRef;
import mvod.server.roj.ServiceAccessInterfaceSkeleton;

import sunw.door.Naming;
import sunw.door.Orb;
import sunw.door.SingletonServer;
import sunw.door.naming.ContextRef;

/**
 * The main MVoD Server. It reads the MVoD configuration files, starts the
 * RMI MVoD Admin Interface, registers the ServiceAccessInterface as a CORBA
 * object, reads the recorded sessions and cached announcements and starts
 * the SAP receiver and the MVoD Announcement Protocol sender.
 */
public class Server extends Thread implements MvodConfigFiles, MvodInfo,  MvodAdminInterface {

	/**
	 * Current Server version.
	 */
	public static final double SERVER_VERSION = 0.9;
	/**
	 * Evaluates to "v0.9a", since String.valueOf(0.9) gives "0.9"; its length also sets the banner
	 * padding in init.
	 */
	public static final String SERVER_VERSION_STRING = "v"+String.valueOf(SERVER_VERSION)+"a";

	/**
	 * Minimum required client version.
	 */

	public static final double REQUIRED_CLIENT_VERSION = 0.9;
	public static final double LATEST_CLIENT_VERSION = 0.9;

	private static final int RDCP_DEBUG = 0;

	/**
	 * MBone VCR on Demand Server configuration file.
	 */
	private String mvodConfigFile = ".mvod";

	/**
	 * MVoD Server user id/password file.
	 */
	private String passwdFile = ".mvod_passwd";

	/**
	 * MVoD Server group file.
	 */
	private String groupFile = ".mvod_groups";

	/**
	 * MVoD Server Announcement Protocol configuration file.
	 */
	private String mvodapConfigFile = ".mvodap";

	/**
	 * SAP/SDP Server configuration file.
	 */
	private String sapConfigFile = ".sap";

	/**
	 * Kept as a string because it is passed unchanged to AdminServer; replaced by the -p option.
	 */
	String rmi_port = "1099";

	/**
	 * Stays null when -n is given, and is passed in that state to the ServiceAccessInterface
	 * constructor.
	 */
	static AdminServer admin=null;

	/**
	 * The object that serves clients; it holds the current MvodApServer and is told about
	 * replacements in setMVODAP.
	 */
	private ServiceAccessInterface service_access_interface;

	/**
	 * CORBA reference to service_access_interface, created via orb_server and bound in the naming
	 * context under the configured object name.
	 */
	private ServiceAccessInterfaceRef service_access_interface_ref;

	/**
	 * The SAP/SDP Server. Receives SAP Announcements from the Multicast Backbone
	 * and updates the list of Active Sessions.
	 */
	private SapReceiver sap_receiver;

	/**
	 * Created with the current time in milliseconds; replaced by a fresh instance whenever the
	 * MVoD AP configuration changes.
	 */
	private MvodApServer mvodap_server;

	/**
	 * Our MVoD Announcement Protocol sender.
	 */
	private MvodApSender mvodap_sender;

	/**
	 * Created and replaced together with sap_receiver, so both always follow the same SAP
	 * configuration.
	 */
	private AnnouncementTimeout announcement_timeout;

	/**
	 * Singleton ORB server that hosts the skeleton for service_access_interface.
	 */
	private sunw.orb.Server orb_server;

	/**
	 * Set by -v; when false, progress is shown only as dots on standard output.
	 */
	boolean verbose = false;

	/**
	 * Clean all previously read SAP/SDP announcements.
	 */
	boolean clean_cached_announcements = false;

	/**
	 * Clean cached active sessions.
	 */
	boolean clean_cached_sessions = false;

	/**
	 * Read cached active sessions.
	 */
	boolean read_cached_sessions = true;

	/**
	 * No MVoD Admin Interface
	 * started.
	 */
	boolean no_admin = false;

	/**
	 * Initialize MVoD server.
	 */
	private void init(String[] argv)
	{
		/* ********************************************************

		***
		*** Parse Command Line Arguments and Check Configuration
		***
		*/

		System.err.println ("");
		System.err.println ("* * * * * * * * * * * * * * * * * * * * * * *");
		System.err.print   ("* MBone VCR on Demand Server "+SERVER_VERSION_STRING);
		// Pads the version to 15 characters so the closing star lines up with the frame; "v0.9a"
		// has 5 characters, so 10 spaces are printed.
		for (int i=0; i<(15-SERVER_VERSION_STRING.length()); i++)
			System.err.print (" ");
		System.err.println ("*");
		System.err.println ("* Copyright (c) 1997 University of Mannheim *");
		System.err.println ("* * * * * * * * * * * * * * * * * * * * * * *");

		// Parse command line arguments
		for (int i=0; i<argv.length; i++)
		{
			// Options are matched exactly, except for the attached "-p<port>" form; later
			// occurrences of an option overwrite earlier ones.
			if (argv[i].equals("-v"))
				verbose = true;
			else if (argv[i].equals("-a"))
				clean_cached_announcements = true;
			else if (argv[i].equals("-s"))
				clean_cached_sessions = true;
			else if (argv[i].equals("-r"))
				read_cached_sessions = false;
			else if (argv[i].equals("-n"))
				no_admin = true;
			else if (argv[i].equals("-p")) // port given as the next argument
			{
				// A trailing "-p" with no value ends the process with status 0, the same status as
				// every other command-line error.
				if (i+1 == argv.length)
				{
					System.err.println ("MVoD Server: option \"-p\" needs <rmi_port>, use -h for details.");
					System.err.println ("");
					System.exit(0);
				}
				// The increment skips the consumed port value, so it is not taken as the config
				// file name.
				rmi_port = argv[i+1];
				i++;
			} 
				else 	if (argv[i].startsWith("-p") && 
						  !(argv[i].equals("-p"))) 
					{
						// Handles the attached form: "-p2000" gives "2000". A bare "-p" never gets
						// here because the previous branch catches it.
						rmi_port = argv[i].substring(2);
					}
					else if (argv[i].equals("-h"))
					{
						System.err.println("\nMVoD Server Help");
						System.err.println("Options:");
						System.err.println(" -a:\tclean cached announcements");
						System.err.println(" -h:\tthis help");
						System.err.println(" -n:\tdo not start the RMI MVoD Admin Interface");
						System.err.println(" -p <rmi_port>:\tuse <rmi_port> to contact the RMI registry");
						System.err.println(" -r:\tdo not try to restart cached active sessions");
						System.err.println(" -s:\tclean cached active sessions");
						System.err.println(" -v:\tverbose mode, displays connection information");
						System.err.println(" <filename>:\tfull path of the mvod config file, default ./.mvod");
						System.err.println("");
						System.exit(0);
					}

					else if (argv[i].indexOf("-") == 0)
					{
						System.err.println ("MVoD Server: invalid option \"" + argv[i] + "\", use -h for details.");
						System.err.println ("");
						System.exit(0);
					}
					else
						mvodConfigFile = argv[i];
		} // end for


		// is the option combination ok ?
		if (!read_cached_sessions && clean_cached_sessions)
		{
			System.err.println ("MVoD Server: invalid option combination:");
			System.err.println ("             -s and -r may not be specified together.");
			System.err.println ("");
			System.exit(0);
		}

		// exists() is checked on this original File; if canonicalization fails, the path keeps its
		// given form.
		File f = new File (mvodConfigFile);

		// resolve the canonical path of the configuration file
		try
		{
			mvodConfigFile = f.getCanonicalPath();
		} catch (IOException e) { }

		if ( ! f.exists())
		{
			System.out.println ("");
			System.out.println ("MVoD config file " + mvodConfigFile + " not found.");
			System.out.println ("");
			System.exit(1);
		}

		// Read configuration
		try
		{
			if (verbose) System.out.println ("Reading MVoD config ("+mvodConfigFile+")...");
			// Must come first, since getRootDirectory and the log used below depend on this
			// configuration.
			mvod_file.read (mvodConfigFile);
		} catch (Exception ex) {
			System.out.println ("");
			System.out.println("Error reading " + mvodConfigFile + ":\n"+ ex.getMessage());
			System.out.println("");
			System.exit(1);
		}

		mvod_file.log (1, "----------------------------------------------------------");
		mvod_file.log (1, "MVoD Server "+SERVER_VERSION_STRING+" coming up...");
		mvod_file.log (1, "----------------------------------------------------------");

		if (!no_admin)
		{
			try
			{
				if (verbose) 
				{
					System.out.print ("Starting RMI MVoD AdminInterface... ");
				}
				else
					System.out.print (".");

				
				// Passes this server as the MvodAdminInterface, so admin actions call back into
				// the event and set methods at the end of the class.
				admin = new AdminServer (this, mvod_file.getRootDirectory(), rmi_port);
				
        if (verbose) System.out.println ("done."); else System.out.print (".");
				mvod_file.log (1, "RMI MVoD AdminInterface started.");
			} catch (FileAccessException e) {
				mvod_file.log (1, "MVoD Server error: " + e.getMessage());
				System.out.println("MVoD Server error: could not read MVoD config files:");
				System.out.println(e.getMessage());
				System.exit(1);
			} catch (FileCorruptException e) {
				mvod_file.log (1, "MVoD Server error: " + e.getMessage());
				System.out.println("MVoD Server error: could not read MVoD config files:");
				System.out.println(e.getMessage());
				System.exit(1);
			} catch (Exception e) {
				// Any failure other than config file errors is treated as a failed binding in the
				// RMI registry.
				mvod_file.log (1, "MVoD Server error: " + e.getMessage());
				System.out.println("MVoD Server error: ");
				System.out.println(e.getMessage());
				System.out.println("");
				System.out.println("Could not bind RMI MVoD AdminInterface in RMI naming context.");
				System.out.println("Make sure that rmiregistry is running (e.g. you can start it");
				System.out.println("with the command \"mvod reg\" in $MVOD_HOME/bin). If you didn't");
				System.out.println("start rmiregistry with the \"mvod\" script, make sure that");
				System.out.println("the MVoD admin classes (in $MVOD_HOME/bin/mvod-admin.jar)");
				System.out.println("are added to the CLASSPATH before starting rmiregistry.");
				System.out.println("");
				System.out.println("If the rmiregistry is allready running but listening on a different");
				System.out.println("port than the standard port (1099), you may specify the portnumber");
				System.out.println("when starting the MVoD Server with \"-p <rmi_port>\".");
				System.out.println("");
				System.out.println("If you don't want to start the MVoD server with the RMI MVoD Admin-");
				System.out.println("Interface, you may start the MVoD Server with the otion \"-n\".");
				System.out.println("However, be aware that in this case you may not change any of the");
				System.out.println("configuration parameters during runtime.");
				System.out.println("");
				System.exit(1);
			}
		} 
		else
		{
			System.out.println ("Note: MVoD Server starts without RMI MVoD AdminInterface.");
			mvod_file.log (1, "MVoD Server starts without RMI MVoD AdminInterface.");
		}

		// Read SAP configuration
		sapConfigFile = mvod_file.getRootDirectory() + "/" + sapConfigFile;
		try
		{
			if (verbose)
				System.out.println ("Reading SAP/SDP config ("+sapConfigFile+")...");
			sap_file.read (sapConfigFile);
			mvod_file.log (1, "SAP/SDP configuration read.");
		} catch (Exception ex) {
			System.out.println ("");
			System.out.println("Error reading " + sapConfigFile + ":\n"+ ex.getMessage());
			System.out.println("");
			mvod_file.log (1, "MVoD Server error: " + ex.getMessage());
			System.exit(1);
		}

		// Read MVoD AP configuration
		mvodapConfigFile = mvod_file.getRootDirectory() + "/" + mvodapConfigFile;
		try
		{
			if (verbose)
				System.out.println ("Reading MVoD AP config ("+mvodapConfigFile+")...");
			mvodap_file.read (mvodapConfigFile);
			mvod_file.log (1, "MVod AP configuration read.");
		} catch (Exception ex) {
			System.out.println ("");
			System.out.println("Error reading " + mvodapConfigFile + ":\n"+ ex.getMessage());
			System.out.println("");
			mvod_file.log (1, "MVoD Server error: " + ex.getMessage());
			System.exit(1);
		}

		// Read passwd file
		passwdFile = mvod_file.getRootDirectory() + "/" + passwdFile;
		try
		{
			if (verbose)
				System.out.println ("Reading user information ("+passwdFile+")...");
			passwd_file.read (passwdFile);
			mvod_file.log (1, "Passwd file read.");
		} catch (Exception ex) {
			System.out.println ("");
			System.out.println("Error reading " + passwdFile + ":\n"+ ex.getMessage());
			System.out.println("");
			mvod_file.log (1, "MVoD Server error: " + ex.getMessage());
			System.exit(1);
		}

		// Read groups file
		groupFile = mvod_file.getRootDirectory() + "/" + groupFile;
		try
		{
			if (verbose)
				System.out.println ("Reading group information ("+groupFile+")...");
			group_file.read (groupFile);
			mvod_file.log (1, "Group file read.");
		} catch (Exception ex) {
			System.out.println ("");
			System.out.println("Error reading " + groupFile + ":\n"+ ex.getMessage());
			System.out.println("");
			mvod_file.log (1, "MVoD Server error: " + ex.getMessage());
			System.exit(1);
		}

		// check that the ORB port is free before initialising the ORB
		if (verbose) System.out.println ("Initializing CORBA ORB on port "+mvodap_file.getOrbPort()+"...");
		try
		{
			ServerSocket ss = new ServerSocket (mvodap_file.getOrbPort());
			ss.close();
		}catch (Exception ex) {
			System.out.println ("");
			System.out.println("Initialisation of the CORBA ORB failed: "+ex.getMessage());
			System.out.println("(another process on this machine may allready use port "+mvodap_file.getOrbPort()+")");
			System.out.println("");
			mvod_file.log (1, "MVoD Server error: " + ex.getMessage());
			System.exit(1);
		}

		// -------------------
		// Init CORBA ORB.
		// -------------------
		Orb.initialize(mvodap_file.getOrbPort());
		Orb.logConnections(verbose);
		Orb.enableRecycling(false);

		// Create our Announcement Protocol Server
		mvodap_server = new MvodApServer (new Date().getTime());

		// Create new Service Access Interface.
		service_access_interface = new ServiceAccessInterface(mvodap_server, admin);

		// Make this a CORBA object.
		if (verbose) System.out.println ("Creating CORBA object ServiceAccessInterface ...");
		orb_server = new SingletonServer();
		service_access_interface_ref = ServiceAccessInterfaceSkeleton.createRef(orb_server, service_access_interface);

		// Bind it in the Naming Context
		try
		{
			ContextRef context = Orb.getOurContext();
			// rebind replaces any object already bound under the same name instead of failing.
			Naming.rebind(context, mvodap_file.getOrbObjectName(), service_access_interface_ref);
		} catch (Exception ex) {
			System.err.println ("Couldn't bind " + mvodap_file.getOrbObjectName() +
				" in naming context: " + ex.getMessage());
			System.out.println ("");
			mvod_file.log (1, "MVoD Server error: " + ex.getMessage());
			System.exit(1);
		}

		// read recorded sessions
		int nb = 0;
		try 
		{
			if (verbose) System.out.println ("Reading recorded sessions ("+mvod_file.getSessionDirectory()+"/)... ");
			// Reading recorded sessions needs the RTP DataPump, so any failure here is reported as
			// a connection problem with the pump host.
			nb = service_access_interface.read_sessions();
			if (verbose)
			{
				if (nb>0) System.out.println ("\n"+nb+" recorded session(s) read.");
				else System.out.println ("no recorded sessions found.");
			}
			mvod_file.log (1, nb+" recorded session(s) read.");
		} catch (Exception ex) {
			System.out.println ("");
			System.out.println("MVoD Server error: " + ex.getMessage());
			System.out.println ("");
			System.out.println("Could not connect to RTP DataPump on host: " + mvod_file.getDataPumpHost());
			System.out.println("Make sure that the RTP DataPump is running on the specified host");
			System.out.println("(you can start it with the command \"mvod pump\" in $MVOD_HOME/bin)"); 
			System.out.println("and that the RTP DataPump host/userid/password are set correctly.");
			System.out.println ("");
			mvod_file.log (1, "MVoD Server error: " + ex.getMessage());
			System.exit(1);
		}
		
		// read older SAP/SDP announcements from cache
		if (verbose) System.out.println ("Reading cached announcements ("+mvod_file.getCacheDirectory()+"/)... ");
		// When -a was given, the cache is cleaned, so a count of zero is reported as "cleaned"
		// rather than as "none found".
		nb = SapReceiver.read_cache (clean_cached_announcements);
		mvod_file.log (1, nb+" cached anouncement(s) read.");
		if (verbose)
		{
			if (nb>0)
				System.out.println ("\n"+nb+" cached announcement(s) read.");
			else if ( ! clean_cached_announcements)
				System.out.println ("no cached announcement found.");
			else
				System.out.println ("cached announcements cleaned.");
		}

		if (verbose) System.out.println ("Starting Session Announcement Protocol Receiver...");
		// Each SapReceiver and AnnouncementTimeout pair is created here, and again only in setSAP
		// after a configuration reload.
		sap_receiver = new SapReceiver();
		announcement_timeout = new AnnouncementTimeout();	
		if ( !verbose) System.err.println ("");
 
		// Read older active sessions from cache.
		if (verbose) System.out.println ("Reading active sessions ("+mvod_file.getCacheDirectory()+"/)... ");
		// The count means different things by mode. With -s it is the number cleaned. By default
		// it is the number recovered. With -r it is the number left in the cache. The nested
		// if/else below pairs each else with the nearest unmatched if, as indented.
		nb = service_access_interface.read_cache(read_cached_sessions, clean_cached_sessions);
		mvod_file.log (1, nb+" active sessions found.");
		if (verbose)
		{	  
			if (clean_cached_sessions)
				if (nb>0) System.out.println (nb+" active session(s) cleaned.");
				else System.out.println ("no active sessions to clean.");
			else if (read_cached_sessions)
				if (nb>0) System.out.println (nb+" active session(s) recovered.");
				else System.out.println ("no active sessions recovered.");

			else if (nb>0) System.out.println ("no active session recoverd, "+nb+" still dumped.");
			else System.out.println ("no active sessions recovered.");
		}

		// Start MVoD AP Sender for service access clients, should be done last !
		if (verbose) System.out.println ("Starting MVoD Announcement Protocol Sender...");
	
		// The sender is built on the same mvodap_server the service access interface already
		// holds, so announcements reflect a fully loaded server.
		mvodap_sender = new MvodApSender (mvodap_server);
		mvod_file.log (1, "MVoD AP sender started.");
		
		mvod_file.log (1, "----------------------------------------------------------");
		mvod_file.log (1, "MVoD Server " + mvodap_file.getName() + " sucessfully started.");
		mvod_file.log (1, "----------------------------------------------------------");
	
		// Goes to standard error, so in non-verbose mode it appears after the progress dots and
		// the blank line printed above.
		System.err.println (mvodap_file.getName() + " sucessfully started.");	
	}

	/**
	 * Periodically checks the connected clients.
	 */
	public void run()
	{
		// Never ends. An interrupt only cuts the current wait short, so checkClients then runs
		// early and the loop goes on.
		while(true)
		{
			// main loop: wake up every minute and check for "disconnected" clients
			try
			{ Thread.sleep (60000); }
			
			catch (InterruptedException e)
			{ System.out.println ("Server::run() interrupted."); }

			// Runs once per minute on this thread, apart from any admin callbacks that touch
			// cl_man.
			cl_man.checkClients();
		} //while
	}


	public static void main (String[] argv)
	{
		// init runs fully before start, so the checking thread only begins after every startup
		// step has succeeded; any failure exits inside init.
		Server server = new Server();
		server.init (argv);
		server.start();
	}
	

	/**
	 * Called when the server object is finalized.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Only prints a trace line and releases nothing.
		System.out.println ("Server::finalize()");
	}


	//
	// Here are the MVoD Admin interface methods, notifying this server about admin actions
	//

	private String userid;

	/**
	 * The stored id names the actor in every later admin log entry; logout_event logs it but does
	 * not clear it.
	 */
	public void login_event (String userid)
	{
		this.userid = userid;
		mvod_file.log (1, "ADMIN user "+userid+" logged in.");
	}

	public void logout_event ()
	{
		mvod_file.log (1, "ADMIN user "+userid+" logged out.");
	}

	public void create_user_event (PasswdUser user)
	{
		mvod_file.log (1, "ADMIN user "+user.id+" was created by "+userid+":\n"+user.toString());
	}
	
	public void modify_user_event (PasswdUser user)
	{
		mvod_file.log (1, "ADMIN user "+user.id+" was changed by "+userid+":\n"+user.toString());
	}

	public void delete_user_event (PasswdUser user)
	{
		// lets disconnect that user
		cl_man.forceLogout(user.id);
		mvod_file.log (1, "ADMIN user "+user.id+" was deleted by "+userid+".");	
	}

	public void create_group_event (String group, String name)
	{
		mvod_file.log (1, "ADMIN group "+group+" was created by "+userid+".");
	}
	
	public void modify_group_event (String group, String name)
		{
			mvod_file.log (1, "ADMIN group "+group+" was changed by "+userid+".");
		}
	
	public void delete_group_event (String group, String name)
		{
			mvod_file.log (1, "ADMIN group "+group+" was deleted by "+userid+".");
		}

	/**
	 * The Mvod argument is only logged; the new settings come from rereading the canonical config
	 * file path saved in init. A failed reread leaves the previous settings in place.
	 */
	public void setMVOD (Mvod d)
		{
			mvod_file.log (1, "ADMIN MVoD configuration was changed by "+userid+":\n"+d.toString());
			// reread the configuration
			try
			{ mvod_file.read (this.mvodConfigFile); }
		
			catch (Exception e)
			{ System.out.println ("MVoD Server: setMVOD() failed, should never happen..."); }
	}
	public void setSAP (Sap d)
		{
			mvod_file.log (1, "ADMIN SAP configuration was changed by "+userid+":\n"+d.toString());
			// reread the configuration
			try
			{
				// On failure the method returns before anything is restarted, so the old receiver
				// and timeout keep running on the old settings.
				this.sap_file.read (this.sapConfigFile);
			} 
			catch (Exception e) 
			{ System.out.println ("MVoD Server: setSAP() failed, should never happen..."); return; }
			
			// restart announcement receiver and timout
			this.sap_receiver.kill();
			this.sap_receiver.interrupt();
			// The old threads are stopped first; kill marks them to stop and interrupt wakes any
			// blocking wait. The new instances then pick up the reread SAP configuration.
			this.sap_receiver = new SapReceiver();
			this.announcement_timeout.kill();
			this.announcement_timeout.interrupt();
			this.announcement_timeout = new AnnouncementTimeout();
	}

	public void setMVODAP (Mvodap d)
		{

			mvod_file.log (1, "ADMIN MVoD AP configuration was changed by "+userid+":\n"+d.toString());
			
			// reread the MVoD AP configuration
			try
			{ mvodap_file.read (mvodapConfigFile); } 

			catch (Exception e)
			{ System.out.println ("MVoD Server: setMVOD() failed, should never happen..."); return; }

			// restart sender and server
			mvodap_sender.kill();
			// Stops and wakes the old sender before a new MvodApServer with a new start time
			// replaces the old one.
			mvodap_sender.interrupt();
			mvodap_server.getServerSending();
			mvodap_server = new MvodApServer (new Date().getTime());
			// The interface must get the new server before the new sender starts, so clients and
			// announcements refer to the same instance.
			service_access_interface.setMvodAp (mvodap_server);
			mvodap_sender = new MvodApSender (mvodap_server);
	}
}
