/*
 * An abstract serializable base for extra settings passed to SocialNetworkPoster.post.
 */
package jaltara.invitesender;

import java.io.Serializable;

public abstract class SocialNetworkMessageProperties implements Serializable {

}
