package jaltara.addressbook.csv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jaltara.addressbook.Contact;
import jaltara.csv.CsvReader;
import jaltara.tools.StringTools;

/**
 * Maps CSV header columns to field ids and turns the rows below them into contacts.
 */
public class CsvExtractor
{
	/**
	 * Header names of the known exports and the field id each one gives.
	 */
	private static String[][] HEADER_NAMES = {
		{ "First Name", "FirstName" },
		{ "Middle Name", "MiddleName" },
		{ "Last Name", "LastName" },
		{ "Name", "DisplayName" },
		{ "Display Name", "DisplayName" },
		{ "Nickname", "NickName" },
		{ "E-mail Address", "EmailAddress" },
		{ "E-mail 2 Address", "Email2Address" },
		{ "E-mail 3 Address", "Email3Address" },
		{ "Primary Email", "EmailAddress" },
		{ "Secondary Email", "Email2Address" },
		{ "Email Address", "EmailAddress" },
		{ "Email Address 1", "EmailAddress" },
		{ "Email Address 2", "Email2Address" },
		{ "Email Address 3", "Email3Address" },
		{ "Email", "EmailAddress" },
	};

	private static String[] EMAIL_IDS = { "EmailAddress", "Email2Address", "Email3Address" };

	/**
	 * Lower case without spaces, '-' and '_', so "E-mail Address" and "email_address" match.
	 */
	private static String looseName(String name)
	{
		StringBuilder sb = new StringBuilder(name.length());
		int n = name.length();
		for (int i = 0; i < n; i++)
		{
			char c = name.charAt(i);
			if (c != ' ' && c != '-' && c != '_')
				sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}

	/**
	 * Returns one field id for each header column, null where the column is not known.
	 */
	public static String[] detectFields(List<String> header, boolean loose)
	{
		String[] fieldIds = new String[header.size()];
		for (int i = 0; i < fieldIds.length; i++)
		{
			String column = header.get(i);
			if (loose)
				column = looseName(column);

			for (String[] entry : HEADER_NAMES)
			{
				String name = loose ? looseName(entry[0]) : entry[0];
				if (name.equals(column))
				{
					fieldIds[i] = entry[1];
					break;
				}
			}
		}
		return fieldIds;
	}

	/**
	 * The first non-blank value of the columns with this id, trimmed, or "" when there is none.
	 * Columns past the end of a short row count as empty.
	 */
	private static String getValue(List<String> cols, String[] fieldIds, String id)
	{
		for (int i = 0; i < fieldIds.length && i < cols.size(); i++)
		{
			if (id.equals(fieldIds[i]))
			{
				String value = cols.get(i).trim();
				if (value.length() > 0)
					return value;
			}
		}
		return "";
	}

	/**
	 * Reads the remaining rows; each non-blank email of a row gives one contact.
	 */
	public static List<Contact> extractContactsFromCsv(CsvReader reader, String[] fieldIds)
	throws IOException
	{
		List<Contact> al = new ArrayList<Contact>();

		List<String> cols = new ArrayList<String>();
		while (reader.readRow(cols) > 0)
		{
			// Display name, else the name parts, else the nickname
			String name = getValue(cols, fieldIds, "DisplayName");
			if (name.length() == 0)
			{
				name = getValue(cols, fieldIds, "FirstName") + ' ' + getValue(cols, fieldIds, "MiddleName")
						+ ' ' + getValue(cols, fieldIds, "LastName");
				name = StringTools.collapseWhitespace(name);
			}
			if (StringTools.isNullOrEmpty(name))
				name = getValue(cols, fieldIds, "NickName");

			for (String id : EMAIL_IDS)
			{
				String email = getValue(cols, fieldIds, id);
				if (email.length() > 0)
					al.add(new Contact(name, email));
			}

			cols.clear();
		}
		return al;
	}
}
