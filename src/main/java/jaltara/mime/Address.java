package jaltara.mime;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p> This class models an RFC822 address. </p>
 * <p> The Address class is used to represent
 * the &quot;From&quot;, &quot;To&quot;, &quot;Cc&quot;, ...
 * An address is made of the mail box address and an optional
 * display name.
 *
 * 
 */
public class Address implements Serializable {

    /** Logger */
	private static Log logger = LogFactory.getLog(Address.class);
	
	/** Version */
	static final long serialVersionUID = 1L;
	
    /** Address.*/
    private String address = null;

    /** Optional name. */
    private String name = null;

    /**
     * Constructor.
     */
    public Address() {
    }

    /**
     * Constructor.
     */
    public Address(String address) {
        this.address = address;
    }

    /**
     * Constructor.
     */
    public Address(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /**
     * Constructor.
     */
    public Address(String address, String name, String mimeCharset, char encoding) 
    		throws UnsupportedEncodingException {
        this.address = address;
        // The name is encoded only when MimeUtility reports that it needs encoding; any other name
        // is stored exactly as given.
        if (MimeUtility.isEncodingRequired(name)) {
            this.name = encodeName(name, mimeCharset, encoding);
        } else {
            this.name = name;
        }
    }
    
    /**
     * Constructor.
     */
    public Address(String address, String name, boolean encoded) throws UnsupportedEncodingException {
        this.address = address;
        // With encoded false the name is stored verbatim, even when it would need encoding.
        if (encoded && MimeUtility.isEncodingRequired(name)) {
            this.name = encodeName(name);
        } else {
            this.name = name;
        }
    }
    

    /** Get the address text. */
    public String getAddress() {
        return this.address;
    }

    /** Get the name. */
    public String getName() {
        return this.name;
    }

    /** Get the decoded name. */
    public String getDecodedName() {
        return decodeName(this.name);
    }

    /** Set the address */
    public void setAddress(String address) {
        this.address = address;
    }

    /** Set the name. */
    public void setName(String name) {
        this.name = name;
    }

    /** Set the name. */
    public void setEncodeName(String name, String mimeCharset, char encoding) throws UnsupportedEncodingException {
        if (MimeUtility.isEncodingRequired(name)) {
            this.name = encodeName(name, mimeCharset, encoding);
        } else {
            this.name = name;
        }
    }

    /** Set encoded name. */
    public void setEncodeName(String name) {
        this.name = encodeName(name);
    }
    
    /** Encode name. */
    public static String encodeName(String name, String mimeCharset, char encoding) 
    			throws UnsupportedEncodingException {
        return MimeUtility.encodeString(name, mimeCharset, encoding);
    }

    /** Encode name. */
    public static String encodeName(String name) {
        return MimeUtility.encodeString(name);
    }
    
    /** Decode a name. */
    public static String decodeName(String name) {
        // If the charset is unsupported, the failure is logged and the input is returned
        // unchanged, so callers always get a string back.
        try {
            return MimeUtility.decodeString(name);
        } catch (UnsupportedEncodingException ex) {
        	logger.error("Unsupported address name decoding : " + name);
            return name;
        }
    }

    /**
     * Appends this object as a MIME address string to the given output.
     */
    public void toAddressString(Appendable sb) throws IOException {
        if (this.name != null) {
            // If the name is MIME encoded then dont quote it
            if (this.name.startsWith("=?") && this.name.endsWith("?=")) {
                sb.append(this.name);
                sb.append(' ');
            } else {
                sb.append(HeaderTokenizer.quote(this.name));
                sb.append(' ');
            }
        }
        // The angle brackets are always written, so a null address comes out as "<>".
        sb.append('<');
        if (this.address != null) {
        	sb.append(this.address);
        }
        sb.append('>');
    }

    public String toAddressString() {
    	StringBuilder sb = new StringBuilder(64);
    	// StringBuilder appends do not throw IOException, so the wrap only satisfies the
    	// Appendable signature.
    	try {
			this.toAddressString(sb);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
    	return sb.toString();
    }

    
    /**
     * Get string value.
     */
    @Override
    public String toString() {
        return this.toAddressString();
    }

    /**
     * Parses the given string to return an array of Address objects.
     */
    public static Address[] parse(String addresses) {
        return parse(addresses, false);
    }
    
    /**
     * Parse a single address
     */
    public static Address parseSingle(String address) {
    	// Only the first address is kept. The result is null when the string holds no address.
    	Address[] addrs = parse(address, false);
    	if (addrs != null && addrs.length > 0)
    		return addrs[0];
    	return null;
    }
    
    /**
     * Parses the given string to return an array of Address objects.
     * The strict flag is passed on to the header tokenizer.
     */
    public static Address[] parse(String addresses, boolean strict) {
    	
        // the display name associated with this address
        String name = null;
        // the address component
        String address = null;
        boolean inquote = true; // still collecting words before any '<' ?
        // save the list of addresses
        ArrayList<Address> vect = new ArrayList<Address>();
        HeaderTokenizer h = new HeaderTokenizer(addresses, "<>,;\t ", false, strict);
        for (;;) {
            int c = HeaderTokenizer.Token.EOF;
            HeaderTokenizer.Token tk = null;
            // try to get next word; a parse error ends the list
            try {
            	// On a ParseException tk stays null, so whatever was collected is stored and the
            	// loop ends, returning a partial list.
            	tk = h.next();
            } catch (ParseException ex) {
            	logger.error("Failed to parse address", ex);
            }
            if (tk != null) {
            	c = tk.getType();
            }
            if (c == HeaderTokenizer.Token.EOF || c == ',' || c == ';') {
                // Empty entries such as ",," or a trailing ';' add nothing.
                if (address != null || name != null) { // store
                    // save the final address
                    vect.add(new Address(address, name));
                    // continue
                    name = address = null;
                }
                inquote = true;
            }
            if (tk == null) {
                break;
            } else if (c == '<') {
                inquote = false;
                // The words seen before '<' become the display name. The '>' token and comment
                // tokens are ignored.
                name = address;
                address = null;
            } else if (c == HeaderTokenizer.Token.ATOM || c == HeaderTokenizer.Token.QUOTEDSTRING) {
                if (!inquote) {
                    address = tk.getValue();
                } else if (address == null) {
                    address = tk.getValue();
                } else {
                	address += ' ' + tk.getValue();
                }
            }
        }
        int n = vect.size();
        Address[] addrs = new Address[n];
        for (int i = 0; i < n; i++) {
            addrs[i] = vect.get(i);
        }
        return addrs;
    }

    /**
     * Converts this array of Address objects to a string delimited by a ','
     * @param addresses array of Address objects
     * @return String the delimited list
     */
    public static String toString(Address[] addresses) {
    	if (addresses == null)
    		return null;
    	if (addresses.length == 0)
    		return "";
    	// A single address is returned without any folding check.
    	if (addresses.length == 1) 
    		return addresses[0].toAddressString();
    	StringBuilder sb = new StringBuilder(128 * addresses.length);
    	// col tracks the output column and starts at 6, not 0.
    	int col = 6;
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
            	sb.append(", ");
            	col += 2;
            }
            int start = sb.length();
        	try {
        		addresses[i].toAddressString(sb);
            } catch (IOException ex) {
            	throw new RuntimeException(ex.getMessage(), ex);
            }
            int added = sb.length() - start;
            // fold the line before this address if it would get too long
            if (col + added > 76) {
            	sb.insert(start, "\r\n\t");
        		col = 0;
            }
            col += added;
        }
        return sb.toString();
    }

}
