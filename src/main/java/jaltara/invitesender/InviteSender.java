/*
 * Joins login, contact fetching and messaging into one interface without adding members.
 */
package jaltara.invitesender;

public interface InviteSender extends SocialNetwork, SocialNetworkMessage {

}
