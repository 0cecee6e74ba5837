package jaltara.ldif;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import jaltara.codec.Base64Codec;

/**
 * Reads LDIF records one at a time. Records are separated by blank lines.
 */
public class LdifParser
{
	private BufferedReader in;

	public LdifParser(Reader reader)
	{
		in = new BufferedReader(reader);
	}

	/**
	 * Returns the next line with its continuation lines (those starting with one space) joined
	 * on, or null at the end.
	 */
	private String readLine()
	throws IOException
	{
		String line = in.readLine();
		if (line == null)
			return null;

		StringBuilder sb = new StringBuilder(line);
		for (;;)
		{
			// The mark covers the LF that read() skips after a CR
			in.mark(2);
			if (in.read() != ' ')
			{
				in.reset();
				break;
			}
			String more = in.readLine();
			if (more != null)
				sb.append(more);
		}
		return sb.toString();
	}

	/**
	 * Returns the next record, or null at the end.
	 */
	public LdifRecord next()
	throws IOException
	{
		LdifRecord record = null;

		String line;
		while ((line = readLine()) != null)
		{
			if (line.length() == 0)
			{
				// A blank line ends the record; blank lines before one are skipped
				if (record != null)
					break;
				continue;
			}
			if (line.startsWith("#"))
				continue;

			int colon = line.indexOf(':');
			if (colon == -1)
				continue;

			String name = line.substring(0, colon);
			String value;
			if (line.startsWith("::", colon))
			{
				// Base64 of UTF-8 text
				byte[] ba = new Base64Codec().decode(line.substring(colon + 2).trim());
				value = new String(ba, "UTF-8");
			}
			else
				value = line.substring(colon + 1).trim();

			if (record == null)
				record = new LdifRecord();
			record.add(name, value);
		}
		return record;
	}
}
