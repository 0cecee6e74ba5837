/*
 * Signals that address book credentials were rejected or missing. The fetch path throws it, for
 * example, when the user name or password is empty.
 */
package jaltara.addressbook;

public class AddressBookAuthenticationException extends AddressBookException
{
	private static final long serialVersionUID = 1L;

    public AddressBookAuthenticationException(String message)
    {
        super(message);
    }

    public AddressBookAuthenticationException(Throwable cause)
    {
        super(cause);
    }

    public AddressBookAuthenticationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
