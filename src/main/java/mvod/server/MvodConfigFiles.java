package mvod.server;

import mvod.admintool.Groups;
import mvod.admintool.Mvod;
import mvod.admintool.Mvodap;
import mvod.admintool.Passwd;
import mvod.admintool.Sap;

/**
 * The MVoD configuration files, one object each for the whole server.
 */
public interface MvodConfigFiles
{
	Mvod mvod_file=new Mvod();
	Sap sap_file=new Sap();
	Mvodap mvodap_file=new Mvodap();
	Passwd passwd_file=new Passwd();
	Groups group_file=new Groups();
}
