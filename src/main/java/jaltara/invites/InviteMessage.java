/*
 * A serializable invite message type with a fixed serial version and no fields.
 */
package jaltara.invites;

import java.io.Serializable;

public class InviteMessage implements Serializable {
	private static final long serialVersionUID = 1L;

}
