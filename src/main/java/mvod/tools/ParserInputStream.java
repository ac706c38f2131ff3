package mvod.tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads "token value" lines.
 */
public class ParserInputStream extends BufferedInputStream
{
	public ParserInputStream(InputStream in)
	{
		super(in);
	}

	/**get: reads on to the next line that starts with token.
	 *
	 * @param token
	 * @return the rest of that line, trimmed
	 * @exception EOFException (without message) at the end of the input
	 */
	public String get(String token) throws IOException
	{
		while(true)
		{
			ByteArrayOutputStream line=new ByteArrayOutputStream();
			int c=read();
			if(c==-1) throw new EOFException();
			while(c!=-1 && c!='\n')
			{
				line.write(c);
				c=read();
			}
			String s=line.toString("UTF-8");
			if(s.startsWith(token)) return s.substring(token.length()).trim();
		}
	}
}
