package mvod.server;

import mvod.descr.MvodAp;

/**
 * This server as the MVoD Announcement Protocol announces it.
 */
public class MvodApServer extends MvodAp implements MvodConfigFiles
{
	public MvodApServer(long start)
	{
		super(mvodap_file.getName(),SapReceiver.getLocalHost(),mvodap_file.getOrbPort(),
			mvodap_file.getOrbObjectName(),start);
	}
}
