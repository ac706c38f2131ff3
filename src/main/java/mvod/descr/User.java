package mvod.descr;

import java.io.Serializable;

import mvod.client.roj.ClientEventInterfaceRef;

/**
 * A connected user with the callback of its client.
 */
public class User implements UserRef, Serializable
{
	private String id;
	private String password;
	private String name;
	private String email;
	private String phone;
	private String group;
	private String rights;
	private String ttl;
	private ClientEventInterfaceRef evtIf;
	private int check=0;

	public void setId(String id)
	{
		this.id=id;
	}

	public void setPassword(String password)
	{
		this.password=password;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public void setEmail(String email)
	{
		this.email=email;
	}

	public void setPhone(String phone)
	{
		this.phone=phone;
	}

	public void setGroup(String group)
	{
		this.group=group;
	}

	public void setRights(String rights)
	{
		this.rights=rights;
	}

	public void setTtl(String ttl)
	{
		this.ttl=ttl;
	}

	public void setEvtIf(ClientEventInterfaceRef evtIf)
	{
		this.evtIf=evtIf;
	}

	public String getId()
	{
		return id;
	}

	public String getRights()
	{
		return rights;
	}

	public ClientEventInterfaceRef getEvtIf()
	{
		return evtIf;
	}

	/**getCheck: counts one more try to reach the client.
	 *
	 * @return the tries counted since the last reset
	 */
	public synchronized int getCheck()
	{
		return ++check;
	}

	public synchronized void resetCheck()
	{
		check=0;
	}
}
