package mvod.descr;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A session with its owner and participants.
 */
public class Session implements Serializable
{
	private String id;
	private String user_id;
	/** participant id -> active */
	private Hashtable<String,Boolean> participants=new Hashtable<String,Boolean>();

	public Session(String id, String user_id)
	{
		this.id=id;
		this.user_id=user_id;
	}

	public String getId()
	{
		return id;
	}

	public String getUserId()
	{
		return user_id;
	}

	public void addParticipant(String id, boolean active)
	{
		participants.put(id,active);
	}

	public boolean checkParticipant(String id)
	{
		return participants.containsKey(id);
	}

	public boolean checkActiveParticipant(String id)
	{
		return Boolean.TRUE.equals(participants.get(id));
	}

	/**checkRights
	 *
	 * @return whether the user owns this session or has the right
	 */
	public boolean checkRights(User user, String right)
	{
		return user.getId().equals(user_id) ||
			(user.getRights()!=null && user.getRights().indexOf(right)!=-1);
	}
}
