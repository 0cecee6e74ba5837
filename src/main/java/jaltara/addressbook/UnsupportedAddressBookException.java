/*
 * Raised when no registered importer matches an address's domain. The fetch path puts the address
 * in the message.
 */
package jaltara.addressbook;

public class UnsupportedAddressBookException extends AddressBookException
{
	private static final long serialVersionUID = 1L;

    public UnsupportedAddressBookException(String message)
    {
        super(message);
    }

    public UnsupportedAddressBookException(Throwable cause)
    {
        super(cause);
    }

    public UnsupportedAddressBookException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
