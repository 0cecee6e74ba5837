/*
 * Adds typed posting to login: an implementation lists the message types it supports and posts a
 * subject and a message of one type to recipients, with extra properties.
 */
package jaltara.invitesender;

import java.io.IOException;
import java.util.Collection;

import jaltara.http.HttpException;

public interface SocialNetworkPoster extends SocialNetwork {
	public String[] getSupportedMessageTypes();

	public boolean post(String type, Collection<SocialContact> recipients, String subject, String message,
			SocialNetworkMessageProperties properties) throws HttpException, IOException;
}
