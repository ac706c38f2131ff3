package mvod.admintool;

/**
 * MVoD groups (.mvod_groups): lines "group=name".
 */
public class Groups extends ConfigFile
{
	public Groups()
	{
		super(new String[0]);
	}
}
