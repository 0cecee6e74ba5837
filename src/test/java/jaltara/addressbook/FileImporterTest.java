/*
 * Tests each file format through Tools: generic CSV with header detection, the Yahoo, Gmail and
 * Thunderbird CSV layouts, LDIF and vCard. Every check compares the contacts' "Name <email>"
 * strings in order, so both content and order of the result matter.
 */
package jaltara.addressbook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class FileImporterTest
{
	private static List<String> lines(List<Contact> contacts)
	{
		List<String> result = new ArrayList<String>();
		for (Contact c : contacts)
			result.add(c.toString());
		return result;
	}

	private static void assertContacts(List<Contact> contacts, String... expected)
	{
		List<String> want = new ArrayList<String>();
		for (String s : expected)
			want.add(s);
		assertEquals(want, lines(contacts));
	}

	@Test
	public void genericCsv() throws Exception
	{
		String csv = "First Name,Last Name,E-mail Address,E-mail 2 Address\r\n"
				+ "Ann,Lee,ann@example.com,ann@work.example.com\r\n"
				+ "Bob,Stone,bob@example.com,\r\n";
		// One contact for each non-blank email, so Bob's empty second address gives none. The name
		// is First, Middle and Last joined with spaces and collapsed, so the missing middle name
		// still leaves "Ann Lee".
		assertContacts(Tools.extractContactsFromCsv(csv),
				"Ann Lee <ann@example.com>", "Ann Lee <ann@work.example.com>", "Bob Stone <bob@example.com>");
	}

	@Test
	public void genericCsvDetectsDelimiterAndReadsQuotedFields() throws Exception
	{
		// Semicolons give more columns than commas; quoted fields hold ';', '""' and a line break.
		String csv = "Name;Email;Nickname\n"
				+ "\"Lee; Ann \"\"Annie\"\"\";ann@example.com;a\n"
				+ "\n"
				+ "\"Bob\nStone\";bob@example.com;b\n";
		// The blank line between rows is skipped. The display name is only trimmed, not collapsed,
		// so the line break inside Bob's name stays; the nickname goes unused as a name is
		// present.
		assertContacts(Tools.extractContactsFromCsv(csv),
				"Lee; Ann \"Annie\" <ann@example.com>", "Bob\nStone <bob@example.com>");

		// Tab-separated, with loose header names and a short row.
		String tsv = "display_name\tFIRST-NAME\temail address 1\n"
				+ "\tCid\tcid@example.com\n"
				+ "Dee Doe\n";
		// Loose matching drops case, spaces, '-' and '_': display_name, FIRST-NAME and email
		// address 1 map to DisplayName, FirstName and EmailAddress. Cid's display name is empty,
		// so the name parts give "Cid"; the short row for Dee Doe has no email column and gives
		// nothing.
		assertContacts(Tools.extractContactsFromCsv(tsv), "Cid <cid@example.com>");

		assertEquals(0, Tools.extractContactsFromCsv("").size());
	}

	private static String yahooRow(String first, String last, String nick, String email, String id)
	{
		// Columns 0, 2, 3, 4 and 7 carry first name, last name, nickname, email and id; every cell
		// is quoted.
		String[] cols = new String[43];
		for (int i = 0; i < cols.length; i++)
			cols[i] = "";
		cols[0] = first;
		cols[2] = last;
		cols[3] = nick;
		cols[4] = email;
		cols[7] = id;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cols.length; i++)
			sb.append(i == 0 ? "" : ",").append('"').append(cols[i]).append('"');
		return sb.append("\n").toString();
	}

	@Test
	public void yahooCsv() throws Exception
	{
		String csv = yahooRow("First", "Last", "Nickname", "Email", "Messenger ID")
				+ yahooRow("Ann", "Lee", "", "ann@example.com", "")
				+ yahooRow("Bob &amp; Co", "", "", "bob@example.com", "");
		// The first row is the header, and "&amp;" is expected to be decoded to "&".
		assertContacts(Tools.extractContactsFromYahooCsv(csv),
				"Ann Lee <ann@example.com>", "Bob & Co <bob@example.com>");
	}

	@Test
	public void yahooCsvFallsBackToTheId() throws Exception
	{
		String csv = yahooRow("First", "Last", "Nickname", "Email", "Messenger ID")
				+ yahooRow("", "", "annie", "", "annlee")
				+ yahooRow("", "", "", "", "bob@example.com");
		// Without an email the id is expected to gain "@yahoo.com", named by the nickname; with no
		// name at all, the address serves as the name.
		assertContacts(Tools.extractContactsFromYahooCsv(csv),
				"annie <annlee@yahoo.com>", "bob@example.com <bob@example.com>");

		// A three-column file is not the Yahoo layout and must be refused.
		assertThrows(UnexpectedFormatException.class,
				() -> Tools.extractContactsFromYahooCsv("First,Last,Email\nAnn,Lee,ann@example.com\n"));
	}

	@Test
	public void gmailCsv() throws Exception
	{
		String csv = "Name,Given Name,E-mail 1 - Type,E-mail 1 - Value,E-mail 2 - Value\n"
				+ "Ann Lee,Ann,* Home,ann@example.com ::: ann@work.example.com,\n"
				+ "Bob Stone,Bob,,bob@example.com,bob@home.example.com;bob@old.example.com\n"
				+ "Cid\n";
		// One cell may hold several addresses, split at " ::: " or ";", each giving a contact; the
		// type column is ignored and the row with only a name gives nothing.
		assertContacts(Tools.extractContactsFromGmailCsv(csv),
				"Ann Lee <ann@example.com>", "Ann Lee <ann@work.example.com>", "Bob Stone <bob@example.com>",
				"Bob Stone <bob@home.example.com>", "Bob Stone <bob@old.example.com>");
	}

	@Test
	public void thunderbirdCsv() throws Exception
	{
		String csv = "First Name,Last Name,Display Name,Nickname,Primary Email,Secondary Email,Screen Name\n"
				+ "Ann,Lee,,,ann@example.com,ann2@example.com,\n"
				+ "Bob,Stone,Bobby S,,bob@example.com,,\n";
		// The display name wins over first and last name, as for Bob.
		assertContacts(Tools.extractContactsFromThunderbirdCsv(csv),
				"Ann Lee <ann@example.com>", "Ann Lee <ann2@example.com>", "Bobby S <bob@example.com>");
	}

	@Test
	public void thunderbirdCsvWithoutHeaderUsesTheFixedLayout() throws Exception
	{
		String csv = "Ann,Lee,Ann Lee,annie,ann@example.com,ann2@example.com,annscreen\n"
				+ "Bob,Stone,,bobby,bob@example.com,,\n";
		// With no known header names the columns are read in the order of the header above; Bob's
		// empty display name falls back to "Bob Stone".
		assertContacts(Tools.extractContactsFromThunderbirdCsv(csv),
				"Ann Lee <ann@example.com>", "Ann Lee <ann2@example.com>", "Bob Stone <bob@example.com>");

		// Three columns are too few for that layout and must be refused.
		assertThrows(UnexpectedFormatException.class,
				() -> Tools.extractContactsFromThunderbirdCsv("Ann,Lee,ann@example.com\n"));
	}

	@Test
	public void ldif() throws Exception
	{
		String ldif = "dn: cn=Ann Lee,mail=ann@example.com\n"
				+ "objectclass: person\n"
				+ "cn: Ann Lee\n"
				+ "mail: ann@example.com\n"
				+ "mozillaSecondEmail: ann@work.example.com\n"
				+ "\n"
				+ "dn: cn=Bob Stone\n"
				+ "cn: Bob Stone\n"
				+ "mail: bob@example.com\n";
		// Each record gives one contact for mail and one for mozillaSecondEmail, both named by cn.
		assertContacts(Tools.extractContactsFromLdif(ldif),
				"Ann Lee <ann@example.com>", "Ann Lee <ann@work.example.com>", "Bob Stone <bob@example.com>");
	}

	@Test
	public void ldifBase64ContinuedLinesAndComments() throws Exception
	{
		// "Björn Berg" in Base64 of UTF-8; the address is folded onto a continuation line.
		String ldif = "# exported\n"
				+ "dn: cn=x\n"
				+ "CN:: QmrDtnJuIEJlcmc=\n"
				+ "mail: bjorn@exa\n"
				+ " mple.com\n"
				+ "\n"
				+ "\n"
				+ "dn: cn=nobody\n"
				+ "cn: Nobody\n";
		// The Base64 "CN::" line answers for cn, since names match ignoring case; the continuation
		// line is joined without its leading space; the second blank line is skipped; the Nobody
		// record has no mail and gives nothing.
		assertContacts(Tools.extractContactsFromLdif(new StringReader(ldif)), "Bj\u00f6rn Berg <bjorn@example.com>");
	}

	@Test
	public void vcard() throws Exception
	{
		String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nEMAIL;TYPE=INTERNET:ann@example.com\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Stone\r\nitem1.EMAIL:bob@example.com\r\nEND:VCARD\r\n";
		// The group prefix item1. is dropped, so item1.EMAIL counts as EMAIL.
		assertContacts(Tools.extractContactsFromVcard(vcf), "Ann Lee <ann@example.com>", "Bob Stone <bob@example.com>");
	}

	@Test
	public void vcardQuotedPrintableFoldingEscapesAndSeveralEmails() throws Exception
	{
		String vcf = "BEGIN:VCARD\n"
				+ "VERSION:2.1\n"
				+ "FN;CHARSET=ISO-8859-1;ENCODING=QUOTED-PRINTABLE:Bj=F6rn =\n"
				+ "Berg\n"
				+ "EMAIL;INTERNET:bjorn@example.com\n"
				+ "EMAIL;INTERNET:not an address\n"
				+ "EMAIL;INTERNET:bjorn@\n"
				+ " work.example.com\n"
				+ "END:VCARD\n"
				+ "FN:Outside\n"
				+ "BEGIN:VCARD\n"
				+ "FN:Lee\\, Ann\\;\\\\\n"
				+ "EMAIL:ann@example.com\n"
				+ "END:VCARD\n"
				+ "BEGIN:VCARD\n"
				+ "FN:No Mail\n"
				+ "END:VCARD\n";
		List<Contact> contacts = Tools.extractContactsFromVcard(new ByteArrayInputStream(vcf.getBytes("UTF-8")));
		// The trailing '=' joins the next line before =F6 decodes in ISO-8859-1; "not an address"
		// is dropped; the folded address is joined; FN:Outside lies outside any card and is
		// ignored; the escapes turn Lee\, Ann\;\\ into "Lee, Ann;\"; the card without EMAIL gives
		// nothing.
		assertContacts(contacts, "Bj\u00f6rn Berg <bjorn@example.com>", "Bj\u00f6rn Berg <bjorn@work.example.com>",
				"Lee, Ann;\\ <ann@example.com>");
	}
}
