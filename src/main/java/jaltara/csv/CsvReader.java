package jaltara.csv;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

/**
 * Reads delimited text one row at a time. A field in double quotes may hold the delimiter, line
 * breaks and "" for a quote.
 */
public class CsvReader
{
	private Reader reader;
	private char delimiter;

	public CsvReader(Reader reader)
	{
		this(reader, ',');
	}

	public CsvReader(Reader reader, char delimiter)
	{
		this.reader = reader;
		this.delimiter = delimiter;
	}

	/**
	 * Appends the fields of the next row to cols and returns their count, or 0 at the end of the
	 * input. Blank lines are skipped.
	 */
	public int readRow(List<String> cols)
	throws IOException
	{
		int c = reader.read();
		// Skips blank lines, and the LF of a CRLF that ended the row before
		while (c == '\r' || c == '\n')
			c = reader.read();
		if (c == -1)
			return 0;

		int count = 0;
		boolean quoted = false;
		StringBuilder field = new StringBuilder();
		for (;;)
		{
			if (c == -1 || (!quoted && (c == '\r' || c == '\n')))
			{
				cols.add(field.toString());
				return count + 1;
			}

			if (quoted)
			{
				if (c == '"')
				{
					c = reader.read();
					if (c != '"')
					{
						// Closing quote; the character after it is handled as unquoted
						quoted = false;
						continue;
					}
				}
				field.append((char)c);
			}
			else if (c == delimiter)
			{
				cols.add(field.toString());
				count++;
				field.setLength(0);
			}
			else if (c == '"' && field.length() == 0)
				quoted = true;
			else
				field.append((char)c);

			c = reader.read();
		}
	}
}
