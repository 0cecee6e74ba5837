/*
 * Turns address book exports into Contact lists: generic, Yahoo, Gmail and Thunderbird CSV, LDIF
 * and vCard. The CSV readers take the first row as a header, then either map it through
 * CsvExtractor or use fixed column positions. The generic reader first picks whichever of comma,
 * semicolon or tab gives the most header columns. Null or empty input yields an empty list. An
 * IOException on a CSV path is logged and returns an empty or partial list instead of propagating.
 * The LDIF and vCard readers walk records in order and add one contact per address found.
 */
package jaltara.addressbook;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import jaltara.addressbook.csv.CsvExtractor;
import jaltara.csv.CsvReader;
import jaltara.html.HtmlCodec;
import jaltara.ldif.LdifParser;
import jaltara.ldif.LdifRecord;
import jaltara.tools.EmailTools;
import jaltara.tools.StringTools;
import jaltara.vcard.VCardField;
import jaltara.vcard.VCardTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileImporter
{
	private static Log log = LogFactory.getLog(FileImporter.class);
	
	private static boolean contains(String str, String substr)
	{
		return str.indexOf(substr) != -1;
	}
	
	/**
	 * Only the first row is read, and readRow's return value is taken as its column count under
	 * the given delimiter.
	 */
	private static int countFields(String csv, char delimiter)
	throws IOException
	{
		CsvReader reader = new CsvReader(new StringReader(csv), delimiter);

		List<String> cols = new ArrayList<String>();
		
		return reader.readRow(cols);
	}
	
	public static List<Contact> extractContactsFromCsv(String csv)
	throws UnexpectedFormatException
	{
		if (StringTools.isNullOrEmpty(csv))
			return new ArrayList<Contact>();
		
		// Pick the delimiter that yields the most columns in the first row
		char delim = ',';
		// Only a strictly larger count replaces the current choice, so ties keep the earlier
		// delimiter. For example, the header "a;b;c" counts 1 for comma, 3 for semicolon and 1 for
		// tab, so ';' is chosen.
		int columnCount = 0;
		try
		{
			int count = countFields(csv, ',');
			if (count > columnCount)
			{
				delim = ',';
				columnCount = count;
			}
			count = countFields(csv, ';');
			if (count > columnCount)
			{
				delim = ';';
				columnCount = count;
			}
			count = countFields(csv, '\t');
			if (count > columnCount)
			{
				delim = '\t';
				columnCount = count;
			}
		}
		catch (IOException ex)
		{
			// Reading from an in-memory string is not expected to fail, but if it does the result
			// is an empty list.
			log.error("Unexpected error", ex);
			return new ArrayList<Contact>();
		}
		return extractContactsFromCsv(csv, delim);
	}

	/**
	 * The first row is the header; CsvExtractor.detectFields maps it to field ids that drive
	 * extraction of the following rows.
	 */
	public static List<Contact> extractContactsFromCsv(String csv, char delimiter)
	throws UnexpectedFormatException
	{
		if (StringTools.isNullOrEmpty(csv))
			return new ArrayList<Contact>();
		
		try
		{
			CsvReader reader = new CsvReader(new StringReader(csv), delimiter);

			List<String> cols = new ArrayList<String>();
			
			// Consuming the header here leaves the reader at the first data row for CsvExtractor.
			reader.readRow(cols);
			
			String[] fieldIds = CsvExtractor.detectFields(cols, true);
	
			return CsvExtractor.extractContactsFromCsv(reader, fieldIds);
		}
		catch (IOException ex)
		{
			log.error("Unexpected error", ex);
			return new ArrayList<Contact>();
		}
	}
	
	public static List<Contact> extractContactsFromYahooCsv(String csv)
	throws UnexpectedFormatException
	{
		List<Contact> al = new ArrayList<Contact>();
		if (StringTools.isNullOrEmpty(csv))
			return al;
		
		try
		{
			CsvReader reader = new CsvReader(new StringReader(csv));
			
			List<String> cols = new ArrayList<String>();
			reader.readRow(cols);
			
			// A header with fewer than 43 columns is not the expected Yahoo layout.
			if (cols.size() < 43)
				throw new UnexpectedFormatException("Cannot find CSV");
			
			// Yahoo columns are fixed: first, middle and last name at 0 to 2, nickname at 3, ID at
			// 7, and addresses at 4, 16 and 17.
			int fnameIndex = 0;
			int mnameIndex = 1;
			int lnameIndex = 2;
			
			List<Integer> emailIndices = new ArrayList<Integer>();
			
			int nickIndex = 3;
			int idIndex = 7;
			
			emailIndices.add(4);
			emailIndices.add(16);
			emailIndices.add(17);
			
			String name;
			String fname, mname, lname;
			String nickname; 
			String id;
			
			cols.clear();
			// Rows are read until readRow returns zero.
			while (reader.readRow(cols) > 0)
			{
				name = null;
				fname = mname = lname = "";
				nickname = null; 
				id = null;
	
				String email = null;
				// A data row shorter than the header reads its missing columns as empty.
				while (cols.size() < 43)
					cols.add("");
				
				if (fnameIndex != -1)
					fname = cols.get(fnameIndex);
				if (mnameIndex != -1)
					mname = cols.get(mnameIndex);
				if (lnameIndex != -1)
					lname = cols.get(lnameIndex);
				if (StringTools.isNullOrEmpty(nickname) && nickIndex != -1)
					nickname = cols.get(nickIndex);
				
				if (idIndex != -1)
					id = cols.get(idIndex);
				
				// With all three name parts empty, the nickname is used, then the ID. Otherwise
				// the parts are joined and collapsed, so "Ann", "", "Lee" gives "Ann Lee".
				if (fname.length() <= 0 && mname.length() <= 0 && lname.length() <= 0)
				{
					if (!StringTools.isNullOrEmpty(nickname))
						name = nickname;
					else
						name = id;
				}
				else
				{
					name = fname + ' ' + mname + ' ' + lname;
					name = StringTools.collapseWhitespace(name);
				}
	
				// These record whether any address column was filled, and whether one already
				// holds the ID followed by "@yahoo"; both decide the ID fallback below.
				boolean writtenYahooAddress = false;
				int explicitEmailAddresses = 0;
				
				int emailCount = emailIndices.size();
				for (int i = 0; i < emailCount; i++)
				{
					String contactName = name;
					
					int emailIndex = emailIndices.get(i);
					email = cols.get(emailIndex);
					
					if (!StringTools.isNullOrEmpty(email))
						explicitEmailAddresses++;
					
					if (!StringTools.isNullOrEmpty(id))
					{
						String idEmail = (id + "@yahoo").toLowerCase();
						String emailLower = email.toLowerCase();
						if (contains(emailLower, idEmail))
						{
							writtenYahooAddress = true;
						}
					}
					if (!StringTools.isNullOrEmpty(email))
					{
						// Each non-empty address column becomes its own contact. A missing name
						// falls back to the address, and HTML entities in the name are decoded.
						if (StringTools.isNullOrEmpty(contactName))
							contactName = email;
						
						if (contactName != null)
							contactName = HtmlCodec.decode(contactName);
						al.add(new Contact(contactName, email));
					}
				}
				
				// No explicit address listed: fall back to the Yahoo ID
				if (explicitEmailAddresses == 0 && !writtenYahooAddress && !StringTools.isNullOrEmpty(id))
				{
					if (EmailTools.isValidEmailAddress(id))
						email = id;
					else
						email = id + "@yahoo.com";
	
					String contactName = name;
					if (StringTools.isNullOrEmpty(contactName))
						contactName = id;
					if (contactName != null)
						contactName = HtmlCodec.decode(contactName);
					al.add(new Contact(contactName, email));
				}
				
				// Clearing the list keeps cells from this row out of the next read.
				cols.clear();
			}
		}
		catch (IOException ex)
		{
			log.error("Unexpected error", ex);
		}
		return al;
	}

	/**
	 * Matches header cells such as "E-mail 1 - Value" in any letter case.
	 */
	private static Pattern GMAIL_EMAIL_REGEX = Pattern.compile("E-mail\\s+\\d+\\s+-\\s+Value", Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	public static List<Contact> extractContactsFromGmailCsv(String csv)
	throws UnexpectedFormatException
	{
		List<Contact> al = new ArrayList<Contact>();
		if (StringTools.isNullOrEmpty(csv))
			return al;
		
		try
		{
			CsvReader reader = new CsvReader(new StringReader(csv));
			
			List<String> cols = new ArrayList<String>();
			reader.readRow(cols);
			
			// The name always comes from column 0, and every header cell matching the pattern
			// marks an address column.
			int nameIndex = 0;
			List<Integer> emailIndices = new ArrayList<Integer>();
			
			int n = cols.size();
			for (int i = 0; i < n; i++)
			{
				String fieldName = cols.get(i);
				
				if (GMAIL_EMAIL_REGEX.matcher(fieldName).find())
					emailIndices.add(i);
			}
			
			String name;
			
			cols.clear();
			while (reader.readRow(cols) > 0)
			{
				name = null;
				
				for (int i = 0; i < emailIndices.size(); i++)
				{
					String email = null;
	
					int emailIndex = emailIndices.get(i);
					
					// A short row skips the address columns it lacks rather than failing.
					if ((nameIndex == -1 || nameIndex < cols.size()) && emailIndex < cols.size())
					{
						email = cols.get(emailIndex);

						// A cell may hold several addresses
						String[] parts = email.split(":::");
						// ":::" is tried first, and ";" only when that yields a single part, so
						// "a@x ::: b@y" gives two trimmed addresses.
						if (parts.length <= 1)
						{
							parts = email.split(";");
						}
						
						for (int j = 0; j < parts.length; j++)
						{
							String e = parts[j].trim();
							if (nameIndex != -1)
								name = cols.get(nameIndex);
		
							// Empty parts are skipped; an empty name in column 0 makes Contact use
							// the address.
							if (!StringTools.isNullOrEmpty(e))
							{
								al.add(new Contact(name, e));
							}
						}
					}
				}
				
				cols.clear();
			}
		}
		catch (IOException ex)
		{
			log.error("Unexpected error", ex);
		}
		return al;
	}
	
	public static List<Contact> extractContactsFromThunderbirdCsv(String csv)
	throws UnexpectedFormatException
	{
		List<Contact> al = new ArrayList<Contact>();
		if (StringTools.isNullOrEmpty(csv))
			return al;
		
		List<String> cols = new ArrayList<String>();
		
		try
		{
			CsvReader reader = new CsvReader(new StringReader(csv));
			reader.readRow(cols);

			// Fewer than six columns cannot hold the expected fields.
			if (cols.size() < 6)
				throw new UnexpectedFormatException("Not a valid CSV");
			
			Set<String> fields = new HashSet<String>();
			for (String column : cols)
			{
				fields.add(column);
			}
			
			String[] fieldIds;
			// The first row counts as a header only when it names first and last name plus a
			// primary/secondary, numbered or plain email column.
			if (fields.contains("First Name") && fields.contains("Last Name") && 
					((fields.contains("Primary Email") && fields.contains("Secondary Email")) || fields.contains("Email Address 1")
							|| fields.contains("Email Address")))
			{
				fieldIds = CsvExtractor.detectFields(cols, true);
			}
			else
			{
				// No header row: use the fixed column layout and reread from the start
				fieldIds = new String[7];
				// Ids follow column order: first, last, display and nick name, then two addresses.
				fieldIds[0] = "FirstName";
				fieldIds[1] = "LastName";
				fieldIds[2] = "DisplayName";
				fieldIds[3] = "NickName";
				fieldIds[4] = "EmailAddress";
				fieldIds[5] = "Email2Address";

				// A fresh reader restarts at row one, because here that row holds data rather than
				// a header.
				reader = new CsvReader(new StringReader(csv));
			}

			return CsvExtractor.extractContactsFromCsv(reader, fieldIds);
		}
		catch (IOException ex)
		{
			log.error("Unexpected error", ex);
		}
		// Reached only after a logged IOException.
		return al;
	}
	
	public static List<Contact> extractContactsFromLdif(String ldif)
	throws UnexpectedFormatException
	{
		try
		{
			if (StringTools.isNullOrEmpty(ldif))
				return new ArrayList<Contact>();
		
			return extractContactsFromLdif(new StringReader(ldif));
		}
		catch (IOException e)
		{
			// Unlike the CSV readers, LDIF read errors surface as UnexpectedFormatException.
			throw new UnexpectedFormatException("Bad format", e);
		}
	}
	
	public static List<Contact> extractContactsFromLdif(Reader reader)
	throws UnexpectedFormatException, IOException
	{
		List<Contact> al = new ArrayList<Contact>();
		
		LdifParser ldif = new LdifParser(reader);
		
		for (;;)
		{
			LdifRecord r = ldif.next();
			if (r == null)
				break;
			
			// Each record yields up to two contacts, from "mail" and "mozillaSecondEmail", both
			// trimmed and sharing the trimmed "cn"; a record with neither adds nothing.
			String name = r.getFirst("cn");
			String email = r.getFirst("mail");
			if (email != null)
				email = email.trim();
			
			if (!StringTools.isNullOrEmpty(email))
			{
				String contactName = name;
				if (contactName != null)
					contactName = contactName.trim();
				al.add(new Contact(contactName, email));
			}
			
			email = r.getFirst("mozillaSecondEmail");
			if (email != null)
				email = email.trim();
			
			if (!StringTools.isNullOrEmpty(email))
			{
				String contactName = name;
				if (contactName != null)
					contactName = contactName.trim();
				al.add(new Contact(contactName, email));
			}
		}
		
		return al;
	}
	
	public static List<Contact> extractContactsFromVcard(String vcard)
	throws UnexpectedFormatException, IOException
	{
		// The text is encoded as UTF-8 because the tokenizer reads bytes.
		byte[] ba = vcard.getBytes("utf-8");
		return extractContactsFromVcard(new ByteArrayInputStream(ba));
	}
	
	public static List<Contact> extractContactsFromVcard(InputStream instream)
	throws UnexpectedFormatException, IOException
	{
		List<Contact> cl = new ArrayList<Contact>();

		VCardTokenizer tokenizer = new VCardTokenizer(instream);
		
		// Fields count only between BEGIN:VCARD and END:VCARD; fields outside a card are ignored.
		boolean in_vcard = false;
		String name;
		String cname = "";
		List<String> cemails = new ArrayList<String>();
		
		VCardField field;
		while ((field = tokenizer.next()) != null)
		{
			if (in_vcard)	// inside a vcard entry
			{
				name = field.getName().toUpperCase();
				
				// On END:VCARD the card adds one contact per saved address, all named from FN. A
				// card without FN passes "", which Contact replaces with the address.
				if ("END".equals(name) && "VCARD".equalsIgnoreCase(field.getStringValue()))
				{
					if (cemails.size() > 0)
					{
						for (String email : cemails)
							cl.add(new Contact(cname, email));
					}
					in_vcard = false;
				}
				else if ("FN".equals(name))
				{
					cname = field.getStringValue();	// save name information
				}
				else if ("EMAIL".equals(name))
				{
					String email = field.getStringValue().trim();
					// Addresses that fail validation are dropped.
					if (EmailTools.isValidEmailAddress(email))
						cemails.add(email);	// save email information
				}
			}
			else
			{
				name = field.getName().toUpperCase();
				
				if ("BEGIN".equals(name) && "VCARD".equalsIgnoreCase(field.getStringValue()))
				{
					in_vcard = true;
					// Resetting at each BEGIN keeps one card's name and addresses out of the next.
					cname = "";
					cemails = new ArrayList<String>();
				}
			}
		}
		
		return cl;
	}
}
