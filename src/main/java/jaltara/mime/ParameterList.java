/*
 * Parses and rebuilds the parameter section of a MIME header, such as the charset or boundary
 * after a content type. Parsing reads HeaderTokenizer tokens as name, separator and value groups
 * split by ';', and names are lower-cased for storage and lookup, which makes access
 * case-insensitive. toString writes the stored pairs back out, quoting the values and folding long
 * lines.
 */
package jaltara.mime;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final public class ParameterList
 implements Serializable
   {
   static final long serialVersionUID=1;
   
   /**
    * A parameter without a value keeps a null entry, a repeated name keeps its last value, and
    * iteration follows HashMap order, not the input order.
    */
   private HashMap<String,String> map=new HashMap<String,String>();
   
   public ParameterList() { }
   
   public ParameterList(String parameters) throws ParseException
      {
      this(parameters,"()<>@,;:\\\"\t []/?=",true); 
      }
   
   public ParameterList(String parameters,boolean strict) throws ParseException
      {
      this(parameters,"()<>@,;:\\\"\t []/?=",strict); 
      }
   
   public ParameterList(String parameters,String delimiters,boolean strict) throws ParseException
      {
      HeaderTokenizer h=new HeaderTokenizer(parameters,delimiters,false,strict);
      while (true)
         {
         HeaderTokenizer.Token name=h.next();
         if (name==null)
            break;
         else if (name.getType()==';') // skip ';'
            continue;
         else if (strict && name.getType()!=HeaderTokenizer.Token.ATOM)
            throw new ParseException("Expecting ATOM type");
         // The token after the name is taken as the separator without checking that it is '='. For
         // "a; b=c" the name a meets ';' and is stored with null, then b gets c.
         HeaderTokenizer.Token t=h.next(); // get '='
         if (t==null || t.getType()==';') // no value
            {map.put(name.getValue().toLowerCase(),null);continue;} // insert parameter with null value
         t=h.next(); // get value
         if (t==null || t.getType()==';') // no value after '='
            {map.put(name.getValue().toLowerCase(),null);continue;} // insert parameter with null value
         // get ';' and loop again
         HeaderTokenizer.Token end=h.next(); 
         // If a value is followed by anything other than ';' or the end, nothing is stored and
         // that token is read as the next name.
         if (end==null || end.getType()==';')
            {map.put(name.getValue().toLowerCase(),t.getValue());continue;} // ok single parameter
         // anything other than ';' after the value: the parameter is skipped
         }
      }
   
   public void set(String name,String value)
      {
      map.put(name.toLowerCase(),value);
      }
   
   public String get(String name)
      {
      return map.get(name.toLowerCase());
      }
   
   public void remove(String name)
      {
      map.remove(name.toLowerCase());
      }
   
   public Iterator<String> getNames()
      {
      return map.keySet().iterator();
      }
   
   public int size()
      {
      return map.size();
      }
   
   public String toString(int usedChars)
      {
      return toString(usedChars,true);
      }
   
   public String toString(int usedChars,boolean parameterPerRow)
      {
      StringBuilder sb=new StringBuilder();
      // col tracks the output column, starting from usedChars, and a fold restarts it at 8 to
      // count the tab. Example: usedChars 70, not one per row, charset=utf-8: "; " brings col to
      // 72, then 7+1+5=13 would reach 85, past 76, so the line folds and col ends at 21.
      int col=usedChars;
      for (Iterator<Map.Entry<String,String>> it=map.entrySet().iterator();it.hasNext();)
         {
         if (parameterPerRow)
            {sb.append(";\r\n\t");col=8;}
         else
            {sb.append("; ");col+=2;}
         Map.Entry<String,String> entry=it.next();
         String key=entry.getKey();
         String value=entry.getValue();
         if (value==null)
            {int addlen=key.length();
            if (col+addlen>76) {sb.append("\r\n\t");col=8;}
            sb.append(key);col+=addlen;continue;}
         // Values are quoted against the tspecials plus '-'.
         value=HeaderTokenizer.quote(value,"()<>@,;:\\\"\t []/?=-");
         int addlen=key.length()+1+value.length();
         if (col+addlen>76) {sb.append("\r\n\t");col=8;}
         sb.append(key).append('=').append(value);col+=addlen;
         }
      return sb.toString();
      }
   
   /**
    * Starts at column 0 with one parameter per row.
    */
   public String toString()
      {
      return toString(0);
      }
   
   }
