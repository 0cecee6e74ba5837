package jaltara.invitesender;

import java.io.Serializable;

/**
 * Serializable contact passed between fetchContacts, sendMessages and post; it has no fields.
 */
public class SocialContact implements Serializable {
	private static final long serialVersionUID = 1L;

}
