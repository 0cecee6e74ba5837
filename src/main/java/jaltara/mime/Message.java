/*
 * Specialises Part as a top-level message: most members forward to the Headers object from
 * getHeaders(), reading or writing fields such as Message-ID, subject, addresses, sent date and
 * priority. Its only behaviour of its own is in writeTo, which stamps the standard preamble onto
 * multipart content before the inherited serialisation runs.
 */
package jaltara.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import jaltara.lang.ByteArray;
import jaltara.tools.GUID;
import jaltara.tools.StringTools;

public class Message extends Part
   {
   static final long serialVersionUID=1;
   
   /**
    * Builds an ID by appending the hex form of a freshly allocated object's hash code to a GUID
    * hex string; it does not store the ID anywhere, so a caller passes it to setMessageID.
    */
   public static String generateMessageID()
      {
      return GUID.generateGUIDHexString()+StringTools.int2hex(new Object().hashCode());
      }
   
   /**
    * Integer priority codes ordered from low (0) to high (2), with -1 as the one value meaning
    * undefined.
    */
   public static final int PRIORITY_UNDEFINED=-1;
   public static final int PRIORITY_LOW=0;
   public static final int PRIORITY_NORMAL=1;
   public static final int PRIORITY_HIGH=2;
   
   public Message() {}
   
   public Message(Headers headers)
      {
      super(headers);
      }
   
   public Message(InputStream in,boolean unfoldHeaders,boolean minimizeMemory) throws IOException
      {
      super(in,unfoldHeaders,minimizeMemory);
      }
   
   public Message(String in,boolean unfoldHeaders,boolean minimizeMemory) throws IOException
      {
      super(in,unfoldHeaders,minimizeMemory);
      }
   
   /**
    * Shortcut that always unfolds headers and minimizes memory, as if both flags of the
    * three-argument constructor were true.
    */
   public Message(InputStream in) throws IOException
      {
      super(in,true,true);
      }
   
   public Message(String in) throws IOException
      {
      super(in,true,true);
      }
   
   /**
    * When several Message-ID headers exist, only the first is returned.
    */
   public String getMessageID()
      {
      return getFirstHeader("Message-ID");
      }
   
   public void setMessageID(String id)
      {
      setHeader("Message-ID",id);
      }
   
   public void setSubject(String subject)
      {
      getHeaders().setSubject(subject);
      }
   
   public String getSubject()
      {
      return getHeaders().getSubject();
      }
   
   /**
    * Unlike setSubject, the text goes through header encoding with the given charset and encoding
    * character, which is why an unknown charset can make it throw.
    */
   public void setEncodeSubject(String subject,String mimeCharset,char encoding) throws UnsupportedEncodingException
      {
      getHeaders().setEncodeSubject(subject,mimeCharset,encoding);
      }
   
   public void setEncodeSubject(String subject) throws UnsupportedEncodingException
      {
      getHeaders().setEncodeSubject(subject);
      }
   
   public String getDecodedSubject()
      {
      return getHeaders().getDecodedSubject();
      }
   
   public Address[] getFrom()
      {
      return getHeaders().getFrom();
      }
   
   public Address[] getTo()
      {
      return getHeaders().getTo();
      }
   
   public Address[] getCc()
      {
      return getHeaders().getCc();
      }
   
   public Address[] getBcc()
      {
      return getHeaders().getBcc();
      }
   
   public void setFrom(Address address)
      {
      getHeaders().setFrom(address);
      }
   
   public void setTo(Address[] addresses)
      {
      getHeaders().setTo(addresses);
      }
   
   public void setCc(Address[] addresses)
      {
      getHeaders().setCc(addresses);
      }
   
   public void setBcc(Address[] addresses)
      {
      getHeaders().setBcc(addresses);
      }
   
   public Address getSender()
      {
      return getHeaders().getSender();
      }
   
   public Date getSentDate()
      {
      return getHeaders().getSentDate();
      }
   
   public void setSentDate(Date date)
      {
      getHeaders().setSentDate(date);
      }
   
   public int getPriority()
      {
      return getHeaders().getPriority();
      }
   
   public void setPriority(int priority,boolean nonstandard)
      {
      getHeaders().setPriority(priority,nonstandard);
      }
      
   /**
    * Forces the standard preamble onto multipart content on every write, replacing any preamble
    * set earlier on that Multipart, then lets Part write headers and body. The cast relies on
    * getContent returning a Multipart whenever isMultipart is true.
    */
   public void writeTo(ByteArray output,boolean newMultipartBoundary)
      {
      if (isMultipart())
         {
         Multipart mp=(Multipart)getContent();
         mp.setPreamble(Multipart.NORMAL_PREAMBLE);
         }
      super.writeTo(output,newMultipartBoundary);
      }
   
   }
