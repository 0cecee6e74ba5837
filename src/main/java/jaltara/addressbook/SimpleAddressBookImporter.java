/*
 * Chooses a webmail importer for an email address by its domain and runs it. A static map from
 * domain to importer class is filled through register. At class initialisation, optional bundle
 * classes are loaded and instantiated. Lookup tries the full lower-cased domain first, then each
 * shorter dot-separated suffix, and builds a new importer for the first match. fetchContacts
 * checks that credentials are present, picks the importer and passes its result or exception
 * straight to the caller.
 */
package jaltara.addressbook;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jaltara.http.HttpException;
import jaltara.tools.StringTools;

public class SimpleAddressBookImporter
{
	/**
	 * Keys are domain suffixes without the "@", matched against a lower-cased address.
	 */
	private static Map<String, Class> domainImporter;
	
	static
	{
		domainImporter = new HashMap<String, Class>();

		loadLibraries();
	}

	public static void register(String domain, Class clazz)
	{
		synchronized (domainImporter)
		{
			domainImporter.put(domain, clazz);
		}
	}

	// Optional importer bundles; missing ones are ignored
	private static void loadLibraries()
	{
		// Each bundle is loaded and instantiated in its own try block, so a bundle that is absent
		// or fails does not stop the others.
		try
		{
			Class clz = Class.forName("jaltara.addressbook.AddressBookImporterBundle1");
			if (clz != null)
				clz.newInstance();
		}
		catch (Exception ex) { }

		try
		{
			Class clz = Class.forName("jaltara.addressbook.AddressBookImporterBundle2");
			if (clz != null)
				clz.newInstance();
		}
		catch (Exception ex) { }

		try
		{
			Class clz = Class.forName("jaltara.addressbook.AddressBookImporterBundle3");
			if (clz != null)
				clz.newInstance();
		}
		catch (Exception ex) { }
		
		try
		{
			Class clz = Class.forName("jaltara.addressbook.AddressBookImporterBundle4");
			if (clz != null)
				clz.newInstance();
		}
		catch (Exception ex) { }
		
		try
		{
			Class clz = Class.forName("jaltara.addressbook.AddressBookImporterBundleX");
			if (clz != null)
				clz.newInstance();
		}
		catch (Exception ex) { }
	}
	
	private static String getDomainPart(String email)
	{
		int i = email.indexOf('@');
		if (i == -1)
			return null;
		
		return email.substring(i).toLowerCase().trim();
	}
	
	public static AddressBookImporter createImporter(String email)
	{
		if (email == null)
			return null;
		
		email = email.toLowerCase();
		
		String domain = getDomainPart(email);
		if (domain == null)
			return null;
		
		// Try the full domain first, then each shorter suffix
		int i = 0;
		do
		{
			// i starts at the "@" and then moves to each dot, so "@mail.example.com" tries
			// "mail.example.com", then "example.com", then "com".
			String dom = domain.substring(i + 1).trim();
			if (StringTools.isNullOrEmpty(dom))
				return null;
			
			Class importerClass = domainImporter.get(dom);
			if (importerClass != null)
			{
				if (dom.indexOf('.') == -1)
				{
					int dotIndex = email.lastIndexOf('.');
					if (dotIndex != -1)
						email = email.substring(0, dotIndex);
				}
				try
				{
					// Every call builds a new instance through the no-argument constructor, and
					// any failure is rethrown unchecked.
					return (AddressBookImporter)importerClass.newInstance();
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
			}
			
			i = domain.indexOf('.', i+1);
		}
		while (i != -1);
		
		return null;
	}
	
	public static boolean isSupported(String email)
	{
		// Answers by building an importer and discarding it.
		return createImporter(email) != null;
	}
	
	public static List<Contact> fetchContacts(String email, String password)
	throws HttpException, IOException
	{
		// Empty credentials are rejected before any domain lookup.
		if (StringTools.isNullOrEmpty(email) || StringTools.isNullOrEmpty(password))
			throw new AddressBookAuthenticationException("Missing user name or password");
		
		AddressBookImporter importer = createImporter(email);
		if (importer == null)
			throw new UnsupportedAddressBookException("Unsupported webmail : " + email);
		
		try
		{
			return importer.fetchContacts(email, password);
		}
		catch (HttpException ex)
		{
			throw ex;
		}
		catch (IOException ex)
		{
			throw ex;
		}
	}

}
