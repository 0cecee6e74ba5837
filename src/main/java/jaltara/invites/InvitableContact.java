/*
 * A serializable class for a contact that can receive an invite; it has no fields.
 */
package jaltara.invites;

import java.io.Serializable;

public class InvitableContact implements Serializable {
}
