/*
 * Reads and writes the user file as a list of PasswdUser entries of eight prefixed lines in fixed
 * order. read parses into a fresh list and swaps it in only on success, so a failed read keeps the
 * previous users; write prints each user's toString, which yields the same prefixed lines.
 */
package mvod.admintool;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import mvod.tools.ParserInputStream;

/**
 * MVoD user id/password file (.mvod_passwd): entries of the lines u= l= n= e= p= g= r= t=.
 */
public class Passwd
{
	private String fileName;
	private Vector<PasswdUser> users=new Vector<PasswdUser>();

	/**read
	 *
	 * @param file
	 */
	public void read(String file) throws FileAccessException, FileCorruptException
	{
		Vector<PasswdUser> list=new Vector<PasswdUser>();
		try(ParserInputStream pis=new ParserInputStream(new FileInputStream(file)))
		{
			while(true)
			{
				PasswdUser user=new PasswdUser();
				try
				{
					user.id=pis.get("u=");
				}
				catch(EOFException e)
				{
					// End of input at an entry's first field is the normal end of the file; end of
					// input at any later field reaches the outer catch as a corrupt entry.
					break;
				}
				user.password=pis.get("l=");
				user.name=pis.get("n=");
				user.email=pis.get("e=");
				user.phone=pis.get("p=");
				user.groups=pis.get("g=");
				user.rights=pis.get("r=");
				user.ttl=pis.get("t=");
				list.addElement(user);
			}
		}
		catch(EOFException e)
		{
			throw new FileCorruptException(file+": incomplete entry");
		}
		catch(IOException e)
		{
			throw new FileAccessException("can't read "+file+": "+e.getMessage());
		}
		users=list;
		fileName=file;
	}

	/**write
	 *
	 * @param file
	 */
	public void write(String file) throws FileAccessException
	{
		try(FileWriter out=new FileWriter(file))
		{
			for(int i=0;i<users.size();i++)
			{
				out.write(users.elementAt(i).toString()+"\n");
			}
		}
		catch(IOException e)
		{
			throw new FileAccessException("can't write "+file+": "+e.getMessage());
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	public Vector<PasswdUser> getUsers()
	{
		// Returns the live list, not a copy, so changes made through it are what write saves.
		return users;
	}

	public PasswdUser getUser(String id)
	{
		for(int i=0;i<users.size();i++)
		{
			// Linear search returning the first entry whose id equals the argument, or null.
			if(users.elementAt(i).id.equals(id)) return users.elementAt(i);
		}
		return null;
	}
}
