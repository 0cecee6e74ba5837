/*
 * Holds a disposition value such as inline or attachment together with a ParameterList, built from
 * parts or by parsing a header value with HeaderTokenizer and the MIME delimiter set. Parsing
 * reads one ATOM as the lowercased disposition and passes the rest of the string to ParameterList.
 * On a parse error it logs and keeps an empty list. The parameter and filename accessors all
 * delegate to that list.
 */
package jaltara.mime;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ContentDisposition implements Serializable {

	/** Version. */
	private static final long serialVersionUID = 1L;

    public static final String DISPOSITION_INLINE = "inline";

    public static final String DISPOSITION_ATTACHMENT = "attachment";

    /** Logger */
    private static Log logger = LogFactory.getLog(ContentDisposition.class);

    /**
     * Stays null after the no-argument constructor; toString then reports inline, both is* tests
     * return false, and setFileName turns it into attachment.
     */
    private String disposition;

    private ParameterList parameterList;

    public ContentDisposition() {
        this.disposition = null;
        parameterList = new ParameterList();
    }

    public ContentDisposition(String disposition, ParameterList list) {
        this.disposition = disposition;
        this.parameterList = list;
    }

    public ContentDisposition(String header) {
        // Starts as inline with no list; every path below assigns a list, so a null or blank
        // header gives inline with an empty list.
        this.disposition = DISPOSITION_INLINE;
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
                throw new ParseException("Invalid content type. Expecting ATOM.");
            // For 'Attachment; filename=a.txt' this stores attachment and passes ';
            // filename=a.txt' on to ParameterList.
            disposition = tk.getValue().toLowerCase();
            parameterList = new ParameterList(h.getRemainder(), false);
        } catch (ParseException ex) {
            // A header that starts with a quoted string ends up here, and the default inline
            // disposition is kept.
            logger.error("ContentDisposition cannot parse : " + header, ex);
            this.parameterList = new ParameterList(); 
        }
    }

    /**
     * @return the parameterList
     */
    public ParameterList getParameterList() {
        return parameterList;
    }

    /**
     * @return the disposition
     */
    public String getDisposition() {
        return disposition;
    }

    /**
     * @param list
     *            the parameterList to set
     */
    public void setParameterList(ParameterList list) {
        this.parameterList = list;
    }

    /**
     * @param disposition
     *            the disposition to set
     */
    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public boolean isAttachment() {
        if (disposition == null)
            return false;
        return DISPOSITION_ATTACHMENT.equalsIgnoreCase(this.disposition);
    }

    public boolean isInline() {
        if (disposition == null)
            return false;
        return DISPOSITION_INLINE.equalsIgnoreCase(this.disposition);
    }

    public void setParameter(String name, String value) {
        this.parameterList.set(name, value);
    }

    public String getParameter(String name) {
        return this.parameterList.get(name);
    }

    public String getFileName() {
        return this.parameterList.get("filename");
    }

    public void setFileName(String filename) {
        // Giving a file name makes a disposition-less instance an attachment; an existing inline
        // value is left as it is.
        if (this.disposition == null) {
            this.disposition = DISPOSITION_ATTACHMENT;
        }
        this.parameterList.set("filename", filename);
    }

    @Override
    public String toString() {
        if (this.disposition == null) {
            return DISPOSITION_INLINE;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(disposition);
        if (parameterList.size() != 0) {
            // ParameterList receives the text length so far plus 20; for attachment that is
            // 10+20=30.
            String paramString = parameterList.toString(sb.length() + 20);
            sb.append(paramString);
        }
        return sb.toString();
    }

}
