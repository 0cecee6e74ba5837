/*
 * Holds the ordered child parts of a multipart body together with its boundary and preamble. parse
 * fills the list from a buffer by searching for the dash-prefixed boundary and handing each
 * section to Part.parse. writeTo serialises the preamble and each child between boundary
 * delimiters, and toString decodes that output as US-ASCII. The boundary must be set by parse,
 * setBoundary or generateBoundary before writeTo can run.
 */
package jaltara.mime;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import jaltara.lang.ByteArray;
import jaltara.tools.GUID;
import jaltara.tools.StringTools;
import jaltara.util.ByteBoyerMooreSearch;

/**
 * The object model of a MIME multi-part content.
 */
public class Multipart
 implements Serializable
   {
   static final long serialVersionUID=1;
   
   /**
    * Written in place of the preamble when none has been set.
    */
   private static byte[] DEFAULT_PREAMBLE=StringTools.stringToAscii("");
   public static String NORMAL_PREAMBLE="This is a multi-part message in MIME format.\r\n";
   
   
   private byte[] preamble=null;
   private ArrayList<Part> parts=new ArrayList<Part>();

   /**
    * Back-reference set through setParent; nothing in this class reads it.
    */
   private Part parent=null;
   private ContentType contentType=null;
   private String boundary=null;
   
   public Multipart(ContentType contentType)
      {
      this.contentType=contentType;
      }
   
   public Multipart(String contentType)
      {
      this.contentType=new ContentType(contentType);
      }
   
   public Multipart()
      {
      this.contentType=new ContentType(MULTIPART_MIXED);
      }
   
   public ContentType getContentType()
      {
      return this.contentType;
      }
   
   
   public int getCount()
      {
      return parts.size();
      }
   
   public Part getPart(int index)
      {
      return parts.get(index);
      }
   
   public Part removePart(int index)
      {
      return parts.remove(index);
      }
   
   public void addPart(int index,Part part)
      {
      parts.add(index,part);
      }
   
   public void addPart(Part part)
      {
      parts.add(part);
      }
   
   /*
      Parse Preamble
      Until "--"+boundary+"\r\n"   
         Part(boundary)
      Until "\r\n"+"--"+boundary+"--"
         Part(boundary)
   */
   @SuppressWarnings("unused")
   public void parse(ByteBuffer in,String boundary,boolean unfoldHeaders,boolean minimizeMemory)
      {
      this.boundary=boundary;
      
      // Every delimiter is the boundary with two leading dashes, so that is the search pattern.
      // The first chunk extracted is the preamble, which is thrown away and not kept in the
      // preamble field.
      ByteBoyerMooreSearch bms=new ByteBoyerMooreSearch(StringTools.stringToAscii("--"+boundary));
      Tools.ByteBufferContent chunk=Tools.extractMultipartContent(in,bms); // ignore preamble
      // The do-while adds at least one part after the preamble, even when the buffer is already
      // exhausted; the loop stops at the chunk flagged as last or when the buffer runs out.
      do
         {
         chunk=Tools.extractMultipartContent(in,bms);
         Part part=new Part();
         part.parse(chunk.getContent(),unfoldHeaders,minimizeMemory);
         parts.add(part);
         }
         while (!chunk.isLastChunk() && in.hasRemaining());
      }
   
   public String generateBoundary()
      {
      // Overwrites any stored boundary and returns the new value.
      this.boundary="----=_NextPart_"+GUID.generateGUIDString();
      return this.boundary;
      }
   
   public String getBoundary()
      {
      return this.boundary;
      }
   
   public void setBoundary(String boundary)
      {
      this.boundary=boundary;
      }
   
   public void setPreamble(String preamble)
      {
      // Null brings back the default preamble at write time; other strings are stored as ASCII
      // bytes.
      this.preamble=preamble==null?null:StringTools.stringToAscii(preamble);
      }
   
   public void writeTo(ByteArray output)
      {
      if (this.boundary==null)
         throw new IllegalStateException("Boundary is null! Please define boundary first.");
      if (this.preamble==null)
         output.add(DEFAULT_PREAMBLE);
      else
         output.add(this.preamble);
      int n=getCount();
      // Each part is preceded by CRLFDASHDASH, the boundary and CRLF. With boundary b and two
      // parts the output is the preamble, delimiter b, part 1, delimiter b, part 2, then
      // CRLFDASHDASH, b and DASHDASHCRLFCRLF as the close. Parts are written with false for
      // newMultipartBoundary.
      for (int i=0;i<n;i++)
         {
         output.add(Constants.CRLFDASHDASH);
         output.add(this.boundary);
         output.add(Constants.CRLF);
         Part part=getPart(i);
         part.writeTo(output,false);
         }
      output.add(Constants.CRLFDASHDASH);
      output.add(this.boundary);
      output.add(Constants.DASHDASHCRLFCRLF);
      }
   
   public String toString()
      {
      ByteArray ba=new ByteArray();
      writeTo(ba);
      try
         {
         // US-ASCII matches the ASCII bytes written for the boundaries and the preamble; the catch
         // falls back to the platform charset.
         return new String(ba.getData(),0,ba.length(),"US-ASCII");
         }
      catch (UnsupportedEncodingException ex)
         {
         return new String(ba.getData(),0,ba.length());
         }
      }
   
   public Part getParent()
      {
      return this.parent;
      }
   
   public void setParent(Part parent)
      {
      this.parent=parent;
      }
   
   public static final String MULTIPART_MIXED="multipart/mixed";
   public static final String MULTIPART_ALTERNATIVE="multipart/alternative";
   public static final String MULTIPART_RELATED="multipart/related";
      
   }
