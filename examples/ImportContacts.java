/*
 * Command-line importer: it needs exactly one argument naming an existing file, picks a parser
 * from the file's extension, reads all contacts, then prints them deduplicated by email and sorted
 * by name, one per line. Wrong usage exits with 2, a missing file with 1.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import jaltara.addressbook.Contact;
import jaltara.addressbook.Tools;

/**
 * Reads an exported address book (.vcf, .ldif or .csv), drops duplicate addresses, sorts by name
 * and prints one "Name <email>" line a contact.
 */
public class ImportContacts
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println("usage: ImportContacts <file.vcf|file.ldif|file.csv>");
			System.exit(2);
		}
		File file = new File(args[0]);
		if (!file.isFile())
		{
			System.err.println("No such file: " + file);
			System.exit(1);
		}

		// Lower-cased so FILE.VCF matches too; any name not ending in .vcf or .ldif is read as
		// CSV.
		String lname = file.getName().toLowerCase();
		List<Contact> contacts;
		InputStream in = new FileInputStream(file);
		try
		{
			if (lname.endsWith(".vcf"))
				contacts = Tools.extractContactsFromVcard(in);
			else if (lname.endsWith(".ldif"))
				contacts = Tools.extractContactsFromLdif(new InputStreamReader(in, "UTF-8"));
			else
				contacts = Tools.extractContactsFromCsv(readText(new InputStreamReader(in, "UTF-8")));
		}
		finally
		{
			in.close();
		}

		for (Contact c : Tools.sortByName(Tools.deduplicateByEmail(contacts)))
			System.out.println(c);
	}

	/**
	 * Reads to the end in 4096-char chunks; an empty file gives an empty string.
	 */
	private static String readText(Reader reader) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = reader.read(buf)) != -1)
			sb.append(buf, 0, n);
		return sb.toString();
	}
}
