/*
 * A contract for a service that is configured from properties, reports the invite types it
 * supports, fetches contacts of a given type and sends an invite message to a list of them. The
 * TYPE_ constants name the invite types.
 */
package jaltara.invites;

import java.util.List;
import java.util.Properties;
import java.util.Set;

public interface Inviter {
	public static final String TYPE_MESSAGE = "htmlmessage";
	public static final String TYPE_BULLETIN = "bulletin";
	public static final String TYPE_SHOUTOUT = "shoutout";
	public static final String TYPE_ORKUT_SCRAP = "orkut.scrap";

	public void configure(Properties config);

	public Set<String> getSupportedInviteTypes();

	public List<InvitableContact> fetchContacts(String contactType);

	public void sendInvite(String inviteType, List<InvitableContact> contacts, InviteMessage message);
}
