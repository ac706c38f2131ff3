package mvod.admintool;

import java.io.Serializable;

/**
 * One user of the passwd file.
 */
public class PasswdUser implements Serializable
{
	public String id="";
	public String password="";
	public String name="";
	public String email="";
	public String phone="";
	public String groups="";
	public String rights="";
	public String ttl="";

	/**toString
	 *
	 * @return the user's entry as the passwd file holds it
	 */
	public String toString()
	{
		return "u="+id+"\nl="+password+"\nn="+name+"\ne="+email+"\np="+phone+
			"\ng="+groups+"\nr="+rights+"\nt="+ttl+"\n";
	}
}
