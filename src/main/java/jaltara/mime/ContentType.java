/*
 * Holds a MIME type as a primary type, a subtype and a ParameterList, built from parts or parsed
 * from a header value with HeaderTokenizer and the MIME delimiter set. Parsing reads the primary
 * ATOM, a '/', and the subtype ATOM, lowercasing both, then passes the rest to ParameterList; a
 * failure is logged and leaves the defaults with an empty list. match compares types
 * case-insensitively, with '*' wildcards on the argument side. The string form of match first
 * looks in a shared table of prebuilt common types before parsing. toString and getTypeStringOnly
 * fall back to text/plain when either part is null.
 */
package jaltara.mime;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ContentType implements Serializable {

    static private Log logger = LogFactory.getLog(ContentType.class);
    
    /** Version */
    static final long serialVersionUID = 1L;

    private String primaryType;

    private String subType;

    private ParameterList parameterList;

    /**
     * Lookup used by match(String) so that common pattern strings skip tokenizing; it is filled
     * only in the static block, and keys must match exactly, so 'Text/Plain' misses and is parsed
     * instead.
     */
    private static Map<String, ContentType> commonTypes = new HashMap<String, ContentType>();

    static {
        commonTypes.put("text/plain", new ContentType("text", "plain"));
        commonTypes.put("text/html", new ContentType("text", "html"));
        commonTypes.put("text/*", new ContentType("text", "*"));
        commonTypes.put("multipart/*", new ContentType("multipart", "*"));
        commonTypes.put("multipart/mixed", new ContentType("multipart", "mixed"));
        commonTypes.put("multipart/alternative", new ContentType("multipart", "alternative"));
        commonTypes.put("multipart/related", new ContentType("multipart", "related"));
        commonTypes.put("message/rfc822", new ContentType("message", "rfc822"));
        commonTypes.put("image/*", new ContentType("image", "*"));
        commonTypes.put("image/jpg", new ContentType("image", "jpg"));
        commonTypes.put("image/gif", new ContentType("image", "gif"));
    }

    public ContentType() {
        this.primaryType = null;
        this.subType = null;
        parameterList = new ParameterList();
    }

    public ContentType(String primaryType, String subType, ParameterList list) {
        this.primaryType = primaryType;
        this.subType = subType;
        this.parameterList = list;
    }

    public ContentType(String primaryType, String subType) {
        this.primaryType = primaryType;
        this.subType = subType;
        this.parameterList = new ParameterList();
    }

    public ContentType(String header) {
        // These are the values reported when parsing stops early; a null or blank header keeps
        // text/plain with an empty list.
        this.primaryType = "text";
        this.subType = "plain";
        this.parameterList = null;

        HeaderTokenizer h = new HeaderTokenizer(header, HeaderTokenizer.MIME, true, false);
        try {
            // First "type"
            HeaderTokenizer.Token tk = h.next();
            if (tk == null) {
                parameterList = new ParameterList();
                return;
            }
            if (tk.getType() != HeaderTokenizer.Token.ATOM)
                throw new ParseException("Invalid content type. ATOM expected.");
            // Once the primary type is stored it stays even if the subtype part fails, so 'image'
            // alone leaves image/plain.
            primaryType = tk.getValue().toLowerCase();
            // the subtype '/' subtype
            tk = h.next();
            // '/' is in the MIME delimiter set, so it comes back as a single-character token whose
            // type is the character itself.
            if (tk == null || tk.getType() != '/')
                throw new ParseException("Invalid/Missing content subtype");
            tk = h.next();
            if (tk == null || tk.getType() != HeaderTokenizer.Token.ATOM)
                throw new ParseException("Invalid/Missing content subtype");
            if (tk == null) {
                subType = null;
            } else {
                subType = tk.getValue().toLowerCase();
            }
            // For 'text/html; charset=UTF-8' the remainder passed on is '; charset=UTF-8'.
            parameterList = new ParameterList(h.getRemainder(), false);
        } catch (ParseException ex) {
        	logger.error("ContentType cannot parse : " + header, ex);
            parameterList = new ParameterList(); // force empty parameter list on parse exception
        }
    }

    /**
     * @return the parameterList
     */
    public ParameterList getParameterList() {
        return parameterList;
    }

    /**
     * @return the primaryType
     */
    public String getPrimaryType() {
        return primaryType;
    }

    /**
     * @return the subType
     */
    public String getSubType() {
        return subType;
    }

    /**
     * @param list
     *            the parameterList to set
     */
    public void setParameterList(ParameterList list) {
        this.parameterList = list;
    }

    /**
     * @param primaryType
     *            the primaryType to set
     */
    public void setPrimaryType(String primaryType) {
        this.primaryType = primaryType;
    }

    /**
     * @param subType
     *            the subType to set
     */
    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setParameter(String name, String value) {
        parameterList.set(name, value);
    }

    public String getParameter(String name) {
        return parameterList.get(name);
    }

    /**
     * Wildcards count only in the arguments: match("text", "*") is true for text/html, but a
     * stored '*' subtype matches only a literal '*' argument. Both arguments must be non-null.
     */
    public boolean match(String primaryType, String subType) {
        if (!(primaryType.equals("*")) && !primaryType.equalsIgnoreCase(this.primaryType)) {
            return false;
        }

        if (!(subType.equals("*")) && !subType.equalsIgnoreCase(this.subType)) {
            return false;
        }

        return true;
    }

    public boolean match(ContentType contentType) {
        return this.match(contentType.getPrimaryType(), contentType.getSubType());
    }

    public boolean match(String contentType) {
        // Common keys reuse the shared instances; any other string is parsed, so 'image/png'
        // becomes a new ContentType, and a malformed string falls back to the text/plain defaults
        // through the parsing constructor.
        ContentType commonType = commonTypes.get(contentType);
        if (commonType == null)
            commonType = new ContentType(contentType);
        return this.match(commonType);
    }

    @Override
    public String toString() {
        if (this.primaryType == null || this.subType == null) {
            return "text/plain";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(primaryType);
        sb.append('/');
        sb.append(subType);
        if (parameterList.size() != 0) {
            // ParameterList receives the text length so far plus 14; for text/html that is
            // 9+14=23.
            String paramString = parameterList.toString(sb.length() + 14);
            sb.append(paramString);
        }
        return sb.toString();
    }

    /**
     * Gives the same type text as toString but without parameters, e.g. text/html for 'text/html;
     * charset=UTF-8'.
     */
    public String getTypeStringOnly() {
        if (this.primaryType == null || this.subType == null) {
            return "text/plain";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(primaryType);
        sb.append('/');
        sb.append(subType);
        return sb.toString();
    }

    public void setCharset(String charset) {
        setParameter("charset", charset);
    }

    public String getCharset() {
        return getParameter("charset");
    }

}
