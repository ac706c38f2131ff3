package mvod.admintool;

/**
 * Notifies the MVoD server about the actions of the MVoD Admin Interface.
 */
public interface MvodAdminInterface
{
	public void login_event(String userid);
	public void logout_event();
	public void create_user_event(PasswdUser user);
	public void modify_user_event(PasswdUser user);
	public void delete_user_event(PasswdUser user);
	public void create_group_event(String group, String name);
	public void modify_group_event(String group, String name);
	public void delete_group_event(String group, String name);
	public void setMVOD(Mvod d);
	public void setSAP(Sap d);
	public void setMVODAP(Mvodap d);
}
