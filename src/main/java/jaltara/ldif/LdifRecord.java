package jaltara.ldif;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of one LDIF record, in file order.
 */
public class LdifRecord
{
	private List<String> names = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	void add(String name, String value)
	{
		names.add(name);
		values.add(value);
	}

	/**
	 * Returns the first value of the attribute, the name matched ignoring case, or null when the
	 * record does not have it.
	 */
	public String getFirst(String name)
	{
		int n = names.size();
		for (int i = 0; i < n; i++)
		{
			if (names.get(i).equalsIgnoreCase(name))
				return values.get(i);
		}
		return null;
	}
}
