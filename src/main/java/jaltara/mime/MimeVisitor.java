/*
 * Walks a parsed MIME tree depth-first so that a Visitor subclass can inspect or alter parts.
 * visit dispatches on the runtime type, visitMessage and visitPart descend into multipart content,
 * and visitMultipart loops over the children, calling visitPart on each. Every method returns
 * whether something below it changed, and one VisitResult is shared by the whole walk so a
 * subclass can record data or ask for an abort. The flags bitmask combines FLAG_PROCESSEML, which
 * opens embedded message/rfc822 parts, and FLAG_SAVECHANGES, which writes changes back into the
 * tree.
 */
package jaltara.mime;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MimeVisitor
   {
   private static Log logger=LogFactory.getLog(MimeVisitor.class);
   
   /**
    * Mutable state carried through a single traversal; the traversal methods here read only the
    * abort flag, and the other fields are left for the subclass and its caller.
    */
   public static class VisitResult
      {
      private boolean _changed=false;
      private boolean _abort=false;
      private Object _data=null;
      
      public void setChanged(boolean changed)
         {
         _changed=changed;
         }
      
      public boolean isChanged()
         {
         return _changed;
         }
      
      public void setAbort(boolean abort)
         {
         _abort=abort;
         }
      
      public boolean isAbort()
         {
         return _abort;
         }
      
      public void setData(Object data)
         {
         _data=data;
         }
      
      public Object getData()
         {
         return _data;
         }
      }
   
   public static class Visitor
      {
      public boolean visitPart(Part bp,int flags,VisitResult res)
         {
         // Multipart parts recurse; any other part is a leaf unless it is an embedded message and
         // FLAG_PROCESSEML is set, and a leaf yields false unless a subclass overrides this
         // method.
         if (bp.isMimeType("multipart/*"))
            {
            Multipart mp=(Multipart)bp.getContent();
            return visitMultipart(mp,flags,res);
            }
         else if ((flags&FLAG_PROCESSEML)!=0 && bp.isMimeType("message/rfc822"))
            {
            // process an embedded EML message
            try
               {
               // The embedded message is parsed into a separate copy. Its changes reach the part
               // only when it is serialised back under the same content type, but they are
               // reported either way. An IOException is logged and the part counts as unchanged.
               Message msg=new Message(bp.getInputStream());
               boolean changed=visitMessage(msg,flags,res);
               if (changed && (flags&FLAG_SAVECHANGES)!=0)
                  {
                  msg.updateHeaders();
                  bp.setContent(msg.toString(),bp.getContentType());
                  }
               return changed;
               }
            catch (IOException ex)
               {logger.error("Failed to process embedded EML message",ex);}
            }
         return false;
         }
      
      public boolean visitMultipart(Multipart mp,int flags,VisitResult res)
         {
         boolean changeFlag=false;
         int n=mp.getCount();
         // The count is read once before the loop, so a change in the number of parts during the
         // visit is not picked up.
         for (int i=0;i<n;i++)
            {
            Part bp=mp.getPart(i);
            boolean changed=visitPart(bp,flags,res);
            if (changed)
               {
               // The part is taken out and put back at the same index, so the order and count of
               // parts stay the same.
               if ((flags&FLAG_SAVECHANGES)!=0)
                  {
                  mp.removePart(i);
                  mp.addPart(i,bp);
                  }
               changeFlag=true;
               }
            // Abort is checked after the part has been visited and saved, so the aborting part's
            // change still counts; the later siblings are skipped.
            if (res.isAbort())
               break;
            }
         return changeFlag;
         }
      
      public boolean visitMessage(Message msg,int flags,VisitResult res)
         {
         ContentType ct=msg.getContentType();
         // Only multipart messages are descended into; a single-part message returns false without
         // its body being visited, and a missing content type is treated the same way.
         if (ct!=null && ct.match("multipart/*"))
            {
            Multipart mp=(Multipart)msg.getContent();
            if (visitMultipart(mp,flags,res))
               {
               if ((flags&FLAG_SAVECHANGES)!=0)
                  {
                  // Only with FLAG_SAVECHANGES is the multipart set again under the same type and
                  // the headers refreshed; without the flag, true is still returned.
                  msg.setContent(mp,ct);
                  msg.updateHeaders();
                  }
               return true;
               }
            }
         return false;
         }
      }
   
   /**
    * Bit flags combined with |; for example 3 both opens embedded messages and saves changes.
    */
   public static final int FLAG_PROCESSEML=1;
   public static final int FLAG_SAVECHANGES=2;
   
   public static boolean visit(Object obj,Visitor visitor,int flags,VisitResult res)
      {
      // Message is tested before Part because it extends Part, so otherwise a message would take
      // the visitPart path. Any other type returns false.
      if (obj instanceof Message)
         return visitor.visitMessage((Message)obj,flags,res);
      else if (obj instanceof Multipart)
         return visitor.visitMultipart((Multipart)obj,flags,res);
      else if (obj instanceof Part)
         return visitor.visitPart((Part)obj,flags,res);
      else 
         return false;
      }
   
   }
