/*
 * Tests three things: removing contacts with duplicate emails and sorting by name, choosing an
 * importer through the domain registry of SimpleAddressBookImporter, and the trial filter refusing
 * once its date has passed.
 */
package jaltara.addressbook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jaltara.tools.TTools;

import org.junit.jupiter.api.Test;

public class AddressBookTest
{
	/**
	 * An importer as a caller would register it: it answers with one contact for the account.
	 */
	public static class EchoImporter implements AddressBookImporter
	{
		public List<Contact> fetchContacts(String email, String password)
		{
			List<Contact> list = new ArrayList<Contact>();
			// The password becomes the name, so the printed contact shows which credentials
			// reached the importer.
			list.add(new Contact(password, email));
			return list;
		}
	}

	@Test
	public void deduplicateAndSort()
	{
		List<Contact> list = Arrays.asList(new Contact("bob", "bob@example.com"), new Contact("Ann", "ann@example.com"),
				new Contact("Bobby", "BOB@example.com"), new Contact("ann", "aa@example.com"));
		List<Contact> unique = Tools.deduplicateByEmail(list);
		assertEquals(Arrays.asList(list.get(0), list.get(1), list.get(3)), unique);

		List<Contact> sorted = Tools.sortByName(unique);
		// Names compare ignoring case, so ann and Ann tie and the email decides: aa@ sorts before
		// ann@.
		assertEquals("[ann <aa@example.com>, Ann <ann@example.com>, bob <bob@example.com>]", sorted.toString());
		// sortByName leaves its argument in its earlier order.
		assertEquals("bob", unique.get(0).getName());

		// contacts equal but for letter case are one entry in a hash set
		assertEquals(1, new HashSet<Contact>(Arrays.asList(new Contact("Ann Lee", "ann@example.com"),
				new Contact("ANN lee", "Ann@Example.com"))).size());
	}

	@Test
	public void importerChosenByDomain() throws Exception
	{
		SimpleAddressBookImporter.register("mail.test", EchoImporter.class);

		assertTrue(SimpleAddressBookImporter.isSupported("Ann@Mail.Test"));
		// A registered domain also covers its subdomains and is matched ignoring case.
		assertTrue(SimpleAddressBookImporter.createImporter("ann@eu.mail.test") instanceof EchoImporter);
		List<Contact> contacts = SimpleAddressBookImporter.fetchContacts("ann@eu.mail.test", "secret");
		assertEquals("secret <ann@eu.mail.test>", contacts.get(0).toString());
	}

	@Test
	public void importerLookupFailures()
	{
		SimpleAddressBookImporter.register("other.test", EchoImporter.class);

		assertFalse(SimpleAddressBookImporter.isSupported("ann@example.org"));
		// Without an '@' there is no domain to look up.
		assertFalse(SimpleAddressBookImporter.isSupported("other.test"));
		assertNull(SimpleAddressBookImporter.createImporter(null));
		assertThrows(UnsupportedAddressBookException.class,
				() -> SimpleAddressBookImporter.fetchContacts("ann@example.org", "secret"));
		// Credentials are checked before the domain.
		assertThrows(AddressBookAuthenticationException.class,
				() -> SimpleAddressBookImporter.fetchContacts("ann@example.org", ""));
		assertThrows(AddressBookAuthenticationException.class,
				() -> SimpleAddressBookImporter.fetchContacts(null, "secret"));
	}

	@Test
	public void trialFilterRefusesAfterTheTrialDate()
	{
		List<Contact> list = new ArrayList<Contact>();
		// Expects the trial date to be past already; the message names the expiry.
		IllegalStateException ex = assertThrows(IllegalStateException.class, () -> TTools.filter(list));
		assertTrue(ex.getMessage().contains("expired"));
		assertThrows(IllegalStateException.class, () -> TTools.filterMsg("hello"));
		assertThrows(IllegalStateException.class, () -> TTools.checkExp());
	}
}
